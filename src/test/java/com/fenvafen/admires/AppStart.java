package com.fenvafen.admires;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.backend.BackendStandIn;
import stubs.instagram.InstagramStandIn;

/**
 * The README's start command: starts the Instagram and backend stand-ins on this machine, points the
 * app at them, launches the manifest's launcher activity and does the host's part for whatever the
 * app starts next. Each screen's texts are printed and a PNG of it is written to target/screens/.
 * With -Dlogin=... -Dpassword=... it also signs in and waits for today's visitors.
 * Not part of the test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        InstagramStandIn instagram = Host.startInstagram();
        BackendStandIn backend = Host.startBackend();
        try {
            Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
            Activity screen = follow(Host.launch(MainScreen.class, launch));
            String login = System.getProperty("login");
            if (login != null && screen instanceof WellcomeScreen) {
                ((EditText) screen.findViewById(R.id.etLogin)).setText(login);
                ((EditText) screen.findViewById(R.id.etPass)).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.btn_signin).performClick();
                final Activity signIn = screen;
                Host.waitFor("the sign-in answer", 20000, () -> signIn.isFinishing()
                        || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
                String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
                if (toast != null) {
                    System.out.println("Toast: " + toast);
                }
                screen = follow(screen);
            }
            if (screen instanceof MainScreen) {
                final View list = screen.findViewById(R.id.listView);
                Host.waitFor("today's visitors", 60000, () -> {
                    Service service = Host.startNextService();
                    return service == null && list != null && list.getVisibility() == View.VISIBLE;
                });
                show(screen);
            }
        } finally {
            Host.stop(instagram, backend);
        }
    }

    /** Shows the screen, then creates the activities it started, showing each in turn. */
    private Activity follow(Activity screen) throws Exception {
        while (true) {
            while (Host.startNextService() != null) {
                // the host starts each service the app asked for
            }
            if (!screen.isFinishing()) {
                show(screen);
            }
            Activity next = Host.launchNextStarted();
            if (next == null) {
                return screen;
            }
            screen = next;
        }
    }

    private void show(Activity screen) throws Exception {
        Host.waitFor("the screen", 2000, () -> true);
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : Host.texts(root)) {
            System.out.println("  " + text);
        }
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  [dialog] " + Host.texts(dialog.getWindow().getDecorView()));
            }
        }
        File png = Host.screenshot(root, new File("target/screens/" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("  screenshot: " + png.getPath());
    }
}
