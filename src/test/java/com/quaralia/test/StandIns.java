package com.quaralia.test;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.store.ConfigManager;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.standin.OaServer;
import com.quaralia.suqian.activity.SQ_InitActivity;
import com.quaralia.suqian.activity.SQ_MainActivity;

import org.robolectric.Robolectric;

import java.net.BindException;

/**
 * Starts the OA stand-in once on the app's default address, and runs tasks to their callback.
 */
public class StandIns {
    private static OaServer oa;

    private static com.quaralia.standin.ImBroker broker;

    /** The main screen that mainScreen opened last, to pause and resume it as a user's return does. */
    public static org.robolectric.android.controller.ActivityController<SQ_MainActivity> mainController;

    /** The IM service (MQTT broker and HTTP API) on its ports, started once for the test run and emptied for each test. */
    public static synchronized com.quaralia.standin.ImBroker broker() throws Exception {
        if (broker == null) {
            broker = new com.quaralia.standin.ImBroker(com.quaralia.standin.ImBroker.DEFAULT_PORT);
        }
        broker.reset();
        return broker;
    }

    public static synchronized OaServer oa() throws Exception {
        if (oa == null) {
            try {
                oa = new OaServer(OaServer.DEFAULT_PORT);
            } catch (BindException e) {
                throw new IllegalStateException("port " + OaServer.DEFAULT_PORT + " is taken", e);
            }
        }
        return oa;
    }

    /**
     * The app's start for a user who logged in before (ID card, remembered), against the stand-in
     * as its data file has it: the splash logs in again and opens the main screen, which is
     * returned.
     */
    public static SQ_MainActivity mainScreen() throws Exception {
        oa().reset();
        // a new process: no IM client, handler or database held from an earlier test
        com.app.mqtt.MqttManager client = org.robolectric.util.ReflectionHelpers.getStaticField(com.app.mqtt.MqttManager.class, "instance");
        if (client != null) {
            // the earlier process's client ends with it, and does not come back
            client.disconnectAsync();
            try {
                client.close(true);
            } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
                e.printStackTrace();
            }
        }
        com.app.mqtt.MqttManager.clearInstance();
        com.quaralia.mobileim.action.IMMessageHandler.reset();
        com.app.im.db.ImDatabaseHelper.releaseInstance();
        com.quaralia.mobileim.action.ChatUtils.messageHandler = null;
        grantPermissions();
        ConfigManager.setConfigValue("MOA_KEY_ISLogin", "1");
        ConfigManager.setConfigValue("MOA_KEY_LoginType", "DY");
        ConfigManager.setConfigValue("MOA_KEY_LoginId", "320000199001010011");
        ConfigManager.setConfigValue("MOA_KEY_PSW", "123456");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        SQ_InitActivity splash = Robolectric.buildActivity(SQ_InitActivity.class).setup().get();
        idleUntil(splash::isFinishing);
        // the splash sets a handler that ends the process on any uncaught error
        Thread.setDefaultUncaughtExceptionHandler(handler);
        Intent next = shadowOf(splash).getNextStartedActivity();
        mainController = Robolectric.buildActivity(SQ_MainActivity.class, next).setup();
        SQ_MainActivity main = mainController.get();
        // the first start syncs the directory
        idleUntil(() -> !ConfigManager.getConfigValue("Key_Syn_Time").isEmpty());
        return main;
    }

    /** A tap as the UI thread handles it (ButterKnife's click handlers take the next tap only after it ran). */
    public static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's swipe to the left across the list's row at position (shown on the screen). */
    public static void swipe(android.widget.ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.9f;
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int step = 0; step < actions.length; step++) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + 50 * step, actions[step], x - step * x / 3, y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** What the splash asks for, granted as a user would. */
    public static void grantPermissions() {
        shadowOf((Application) AppUtil.getApplicationContext()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    /** The screen the activity started last, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but started " + intent);
        }
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Taps a file and returns the download manager the tap starts. The stand-in holds the file back
     * until that screen follows the download, as a phone shows it within the download's first second.
     */
    public static <T extends Activity> T downloadManager(Activity from, Runnable tap, Class<T> type) throws Exception {
        synchronized (oa()) {
            tap.run();
            return next(from, type);
        }
    }

    /**
     * Runs the steps while the named parts of the stand-in ("mail", "office", "disk", "todo") hold
     * back their answers, as a slow server does.
     */
    public static void beforeAnswers(Runnable steps, String... parts) throws Exception {
        if (parts.length == 0) {
            steps.run();
            return;
        }
        synchronized (org.robolectric.util.ReflectionHelpers.getField(oa(), parts[0])) {
            beforeAnswers(steps, java.util.Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    /** Starts the task and returns what its callback got, once the UI thread has run it. */
    public static Object run(BaseTask task) throws InterruptedException {
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        final BaseTask.RefreshCallback callback = task.callback;
        task.callback = new BaseTask.RefreshCallback() {
            @Override
            public void refresh(Object r) {
                result[0] = r;
                done[0] = true;
                if (callback != null) {
                    callback.refresh(r);
                }
            }
        };
        task.start();
        awaitUi(done);
        return result[0];
    }

    /** The text of the last toast (ToastUtil shows it in its own view); "" before any. */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        android.widget.TextView text = (android.widget.TextView) toast.getView()
                .findViewById(com.quaralia.frame.R.id.messageItem);
        return text.getText().toString();
    }

    /** Runs the UI thread until flag[0] is set, for 15 s at most. */
    public static void awaitUi(final boolean[] flag) throws InterruptedException {
        idleUntil(() -> flag[0]);
    }

    /** Runs the UI thread (its clock 50 ms a step) until the condition holds, for 15 s at most. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("no answer in time");
        }
    }

    /** Picks an item of the action sheet shown last. */
    public static void pickSheet(int index) {
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.junit.Assert.assertTrue(sheet instanceof com.actionsheet.widget.ActionSheetDialog);
        ((android.view.ViewGroup) ((android.view.ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(index).performClick();
    }
}
