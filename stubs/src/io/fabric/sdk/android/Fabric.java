/*
 * Stand-in for the Fabric SDK's entry point (io.fabric.sdk.android.Fabric): not served here; it only
 * logs which kits were started with android.util.Log. Nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";

    private final Context context;
    private final Kit[] builtKits;
    private final boolean debuggable;

    Fabric(Context context, Kit[] kits, boolean debuggable) {
        this.context = context;
        this.builtKits = kits;
        this.debuggable = debuggable;
    }

    public static Fabric with(Context context, Kit... kits) {
        return with(new Builder(context).kits(kits).build());
    }

    /**
     * Starts the kits of the given instance: they are only logged.
     */
    public static Fabric with(Fabric fabric) {
        List<String> names = new ArrayList<String>();
        for (Kit kit : fabric.builtKits) {
            names.add(kit.getClass().getSimpleName());
        }
        Log.d(TAG, "kits " + names + " for " + fabric.context.getPackageName()
                + (fabric.debuggable ? " (debuggable)" : ""));
        return fabric;
    }

    public static class Builder {

        private final Context context;
        private Kit[] kits = new Kit[0];
        private boolean debuggable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, kits, debuggable);
        }
    }
}
