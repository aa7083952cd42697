package com.elrinex.app.taiji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.app.zlsdk.widget.LabelView;
import com.facebook.drawee.view.DraweeView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * Runs the app on Robolectric against a fresh stand-in server on the port R.string.host names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(8080);
        // the user allows what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The screen the app started last, taken off the queue; its class is checked unless null. */
    protected static Intent started(Class<? extends Activity> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (screen != null) {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    /** Opens the screen the app started last, as Android would. */
    protected static <T extends Activity> T next(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** Lets the main looper's clock run on. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list up at its end, as a finger would. */
    protected static void pullUp(Activity screen) {
        idle(100);
        View refresh = screen.findViewById(R.id.refresh_view_srl);
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 150, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 50, 0));
    }

    /** Types into a LabelView's field. */
    protected static void type(Activity screen, int labelId, String text) {
        ((LabelView) screen.findViewById(labelId)).setText(text);
    }

    /** The list under a view once it shows that many rows after its header; lists load 500 ms after they open. */
    protected ListView rows(View screen, int count) throws Exception {
        idle(500);
        ListView rows = (ListView) screen.findViewById(android.R.id.list);
        waitFor(() -> rows.getCount() == count + 1);
        idle(100);
        return rows;
    }

    protected ListView rows(Activity screen, int count) throws Exception {
        return rows(screen.getWindow().getDecorView(), count);
    }

    /** A row of a list as its adapter draws it, its buttons live. */
    protected static View row(ListView rows, int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    /** What a Fresco image view was last set to show: its controller names the picture's URL, if any. */
    protected static String picture(View image) {
        return String.valueOf(((DraweeView<?>) image).getController());
    }

    /** The message of the alert an action brings up. */
    protected String alertAfter(Runnable action) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return alertText();
    }

    protected static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Some values of a server record, e.g. "[a, b]". */
    protected static String values(JsonObject record, String... keys) {
        List<String> values = new ArrayList<String>();
        for (String key : keys) {
            values.add(record.get(key).getAsString());
        }
        return values.toString();
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
