/*
 * Checks that the launcher opens MainScreen, which, with no stored login, finishes at once and
 * starts the sign-in screen with its login, password and sign-in fields.
 */
package com.fenvafen.admires;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithoutStoredLoginOpensSignInScreen() {
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        assertEquals(MainScreen.class.getName(), launch.getComponent().getClassName());

        MainScreen main = Host.launch(MainScreen.class, launch);
        // No signIn is stored in this test, so MainScreen finishes straight away.
        assertTrue(main.isFinishing());

        // Launches the activity that MainScreen started.
        Activity next = Host.launchNextStarted();
        assertTrue(next instanceof WellcomeScreen);
        assertTrue(next.findViewById(R.id.etLogin) instanceof MaterialEditText);
        assertTrue(next.findViewById(R.id.etPass) instanceof MaterialEditText);
        assertTrue(next.findViewById(R.id.btn_signin) instanceof Button);
    }
}
