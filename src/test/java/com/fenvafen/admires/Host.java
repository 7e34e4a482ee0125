package com.fenvafen.admires;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.BackendStandIn;
import stubs.instagram.InstagramStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Android host's part that Robolectric leaves to the caller: it creates the activities and
 * services that the app starts, lets the main looper run while background work finishes, and reads
 * what a screen shows.
 */
public final class Host {

    private Host() {
    }

    /**
     * Drops the app's process-wide singletons, which a phone loses when the process ends: each test
     * starts like a new process on a new device.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(android.inconnection.ConnectionManager.class, "manager", null);
        ReflectionHelpers.setStaticField(com.fenvafen.admires.gcm.GCManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.fenvafen.instaapi.SettingsManager.class, "manager", null);
        ReflectionHelpers.setStaticField(com.fenvafen.CoinsManager.class, "instance", null);
    }

    /** Starts the Instagram stand-in on a free loopback port and points the app at it. */
    public static InstagramStandIn startInstagram() throws Exception {
        InstagramStandIn server = InstagramStandIn.start(0);
        System.setProperty("instagram.url", server.baseUrl());
        return server;
    }

    /** Starts the Instagram stand-in on the given data in place of its data file, and points the app at it. */
    public static InstagramStandIn startInstagram(JSONObject data) throws Exception {
        File file = File.createTempFile("instagram", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("instagram.data", file.getPath());
        try {
            return startInstagram();
        } finally {
            System.clearProperty("instagram.data");
        }
    }

    /** Starts the backend stand-in on a free loopback port and points the app at it. */
    public static BackendStandIn startBackend() throws Exception {
        BackendStandIn server = BackendStandIn.start(0);
        System.setProperty("backend.url", server.baseUrl());
        return server;
    }

    public static void stop(InstagramStandIn instagram, BackendStandIn backend) {
        if (instagram != null) {
            instagram.stop();
        }
        if (backend != null) {
            backend.stop();
        }
        System.clearProperty("instagram.url");
        System.clearProperty("backend.url");
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(String what, long timeoutMillis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Creates the activity as the host does: an activity that finishes in onCreate is not started. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** Creates the activity the app started last, with the intent it recorded. */
    @SuppressWarnings("unchecked")
    public static Activity launchNextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates and starts the next service the app started, with the intent it recorded. */
    @SuppressWarnings("unchecked")
    public static Service startNextService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
            return controller.create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen's fragment of the given type. */
    public static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the row as a finger does: the list itself decides whether the row takes the tap. */
    public static void tapRow(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        while (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.scrollListBy(position < list.getFirstVisiblePosition() ? -list.getHeight() / 2 : list.getHeight() / 2);
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts of the visible TextViews (buttons and fields included), top to bottom. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            if (text.length() == 0 && textView.getHint() != null) {
                text = textView.getHint().toString();
            }
            if (text.trim().length() > 0) {
                texts.add(text.trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the view into a PNG file. */
    public static File screenshot(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
