/*
 * Stand-in for the Fabric SDK's entry point (io.fabric.sdk.android.Fabric): not served here; it only
 * records which kits were started and logs that with android.util.Log. Nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Fabric {

    private static final String TAG = "Fabric";

    /** The started kits of this process, one per kit class, first one kept. */
    private static final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<Class<? extends Kit>, Kit>();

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
     * Starts the kits of the given instance. A kit class that was started before keeps its first kit.
     */
    public static Fabric with(Fabric fabric) {
        List<String> names = new ArrayList<String>();
        synchronized (kits) {
            for (Kit kit : fabric.builtKits) {
                names.add(kit.getClass().getSimpleName());
                if (!kits.containsKey(kit.getClass())) {
                    kits.put(kit.getClass(), kit);
                }
            }
        }
        Log.d(TAG, "kits " + names + " for " + fabric.context.getPackageName()
                + (fabric.debuggable ? " (debuggable)" : ""));
        return fabric;
    }

    /**
     * Returns the started kit of the given class, or null when none was started.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        synchronized (kits) {
            return kitClass.cast(kits.get(kitClass));
        }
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
