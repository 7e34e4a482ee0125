/*
 * Opens ShareActivity with five serialized users and checks its two layouts, the JPEG it writes on
 * share, the send chooser, swipe toggling and the storage permission request. setUp builds the
 * intent the way the visitors list does and launches the screen once for both tests. Swipes are
 * made from raw touch events on the content view.
 */
package com.fenvafen.admires;

import android.Manifest;
import android.content.Intent;
import android.models.User;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share top five. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private ShareActivity screen;

    @Before
    public void setUp() {
        Host.reset();
        // the five users as VisitorsFragment puts them in the intent
        Intent intent = new Intent(Host.app(), ShareActivity.class);
        for (int i = 1; i <= 5; i++) {
            User user = new User();
            user.setUsername("fan" + i);
            user.setLikes(10 * i);
            user.setComments(i);
            user.setFree(true);
            // fan1 to fan5 get likes 10·i and comments i, so fan4 shows 40 and 4 and fan5 shows 50
            // and 5.
            intent.putExtra("user" + i, user.serialize().toString());
        }
        screen = Host.launch(ShareActivity.class, intent);
        Host.waitFor("layout", 2000, () -> true);
    }

    @Test
    public void fiveUsersInTwoLayoutsSharedAsJpeg() throws Exception {
        View layout1 = screen.findViewById(R.id.layout_version_1);
        View layout2 = screen.findViewById(R.id.layout_version_2);
        assertEquals(View.VISIBLE, layout1.getVisibility());
        assertEquals(View.GONE, layout2.getVisibility());
        assertEquals("fan4", text(R.id.tv_name_4));
        assertEquals("40", text(R.id.tv_like_4));
        assertEquals("4", text(R.id.tv_comment4));

        // The indicator switches from layout 1 to layout 2.
        screen.findViewById(R.id.btn_indicator).performClick();
        assertEquals(View.GONE, layout1.getVisibility());
        assertEquals(View.VISIBLE, layout2.getVisibility());
        assertEquals("fan5", text(R.id.tv_name2_5));
        assertEquals("50", text(R.id.tv_like2_5));
        assertEquals("5", text(R.id.tv_comment2_5));

        // Sharing while layout 2 is shown writes visitors_share_2.jpg.
        screen.findViewById(R.id.btn_share).performClick();
        File jpeg = new File(Environment.getExternalStorageDirectory(), "visitors/visitors_share_2.jpg");
        assertJpeg(jpeg);
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        // The stream is the file just written, as a file: URI.
        assertEquals(Uri.fromFile(jpeg), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // a horizontal swipe either way toggles back; a vertical one changes nothing
        swipe(300, 200, 100, 200);
        assertEquals(View.VISIBLE, layout1.getVisibility());
        swipe(100, 200, 300, 200);
        assertEquals(View.VISIBLE, layout2.getVisibility());
        // A 250 px vertical drag with no horizontal movement leaves layout 2 shown.
        swipe(150, 100, 150, 350);
        assertEquals(View.VISIBLE, layout2.getVisibility());
        // Back to layout 1, so the next share writes visitors_share_1.jpg.
        swipe(300, 200, 100, 200);
        screen.findViewById(R.id.btn_share).performClick();
        assertJpeg(new File(Environment.getExternalStorageDirectory(), "visitors/visitors_share_1.jpg"));
    }

    @Test
    public void asksToWriteStorageAndAsksAgainAfterADenial() {
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The request was already made by the launch in setUp.
        assertArrayEquals(write, shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        // denied once: the next start explains why, then asks again
        shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(write[0], true);
        // Relaunched with the same five-user intent. This time a toast explains the reason before
        // the permission is asked for again.
        ShareActivity again = Host.launch(ShareActivity.class, screen.getIntent());
        assertEquals(Host.app().getString(R.string.permission_info), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(write, shadowOf(again).getLastRequestedPermission().requestedPermissions);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A JPEG starts with the bytes FF D8. The stream is closed in finally even when an assertion
     * fails.
     */
    private static void assertJpeg(File file) throws Exception {
        assertTrue(file.getPath(), file.isFile());
        FileInputStream in = new FileInputStream(file);
        try {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        } finally {
            in.close();
        }
    }

    /** A quick drag over the screen, as a finger makes it. */
    private void swipe(float x1, float y1, float x2, float y2) {
        View root = screen.findViewById(android.R.id.content);
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int step = 1; step <= 5; step++) {
            float f = step / 5f;
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * step, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
