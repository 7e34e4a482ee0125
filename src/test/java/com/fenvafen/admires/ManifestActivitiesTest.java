/*
 * Opens every activity declared in the manifest under com.fenvafen. and checks that each gets a
 * window.
 */
package com.fenvafen.admires;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOfTheManifestCanBeCreated() throws Exception {
        ActivityInfo[] activities = Host.app().getPackageManager()
                .getPackageInfo(Host.app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Expects at least 13 activities, so an empty or shortened activity list in the manifest
        // cannot pass.
        assertTrue(activities.length >= 13);
        for (ActivityInfo info : activities) {
            // Activities that libraries add to the manifest are skipped.
            if (!info.name.startsWith("com.fenvafen.")) {
                continue;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Intent intent = new Intent(Host.app(), type);
            // The same five user extras go to every activity; ShareActivity needs them, and the
            // other activities are given them too.
            for (int i = 1; i <= 5; i++) {
                // ShareActivity is only started with the five users of the top-five row.
                intent.putExtra("user" + i, "{\"username\":\"user" + i + "\"}");
            }
            Activity activity = Host.launch(type, intent);
            assertNotNull(info.name, activity.getWindow().getDecorView());
        }
    }
}
