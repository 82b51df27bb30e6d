package com.android.RemoteIME;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ConnectToRemote.RemoteIME.R;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's side of the tests: the phone's Wi-Fi address on loopback, its main looper run
 * against real time while the app's threads work, and a finger on the app's views.
 */
final class Phone {
    private Phone() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone's Wi-Fi address is 127.0.0.1, so a scan probes only 127.0.0.2 to 254. */
    static void onLoopbackWifi() throws Exception {
        // Robolectric's WifiManager hands out this info, so getLocalIpAddress reads 127.0.0.1.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** Idles the main looper until the condition holds, the clock following real time; false after millis. */
    static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each round runs queued work, sleeps 50 ms of real time so the app's threads can
        // progress, then advances the looper's clock by the same 50 ms.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition.getAsBoolean();
    }

    static void pass(long millis) throws InterruptedException {
        // The condition never holds, so this just runs the looper for millis of real time.
        await(() -> false, millis);
    }

    /** Stores a server row, as an earlier run of the app left it. */
    static void stored(String ip, String resolution, String state, String mark) {
        // Written through the app's own DataBases, so the list loads it like any saved row.
        new DataBases(app()).save(new Service(ip, resolution, state, mark));
    }

    static RemoteIME startList() {
        return Robolectric.buildActivity(RemoteIME.class).setup().get();
    }

    /** The list's rows as "ip state mark", state and mark named by their icons. */
    static List<String> rows(Activity list) {
        ListView view = list.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) view.getItemAtPosition(i);
            // Icons are named by their resource entries, for example "service_idle" and
            // "item_img_unsel".
            rows.add(row.get(RemoteIME.MAP_ITEM_NAME) + " " + icon(row.get(RemoteIME.MAP_ITEM_CONNECTED))
                    + " " + icon(row.get(RemoteIME.MAP_ITEM_SEL)));
        }
        return rows;
    }

    private static String icon(Object id) {
        return app().getResources().getResourceEntryName((Integer) id);
    }

    /** The stored rows as "ip state mark". */
    static List<String> table() {
        List<String> rows = new ArrayList<>();
        for (Map<String, Object> row : new DataBases(app()).getDatas()) {
            // Each stored row keeps its Service under the key "service".
            Service s = (Service) row.get("service");
            rows.add(s.getIp() + " " + s.getConnected() + " " + s.getMark());
        }
        return rows;
    }

    static void tapRow(Activity list, int position) {
        ListView view = list.findViewById(R.id.listview);
        // The row's child view and id go along, as a real tap would deliver them.
        view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
    }

    /** Taps a row out of mark mode and opens the screen it starts once the connect result is in. */
    static KeyView connect(Activity list, int position) throws InterruptedException {
        tapRow(list, position);
        // The tap connects on another thread, and the remote starts only once the answer is in, so
        // this waits up to 5 s.
        assertTrue(await(() -> shadowOf(list).peekNextStartedActivity() != null, 5000));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(KeyView.class.getName(), next.getComponent().getClassName());
        // Robolectric does not start the activity by itself; the test builds it from the intent.
        return Robolectric.buildActivity(KeyView.class, next).setup().get();
    }

    /** The title of the dialog shown last, or null when none is showing. */
    static CharSequence dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed counts as none.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle() : null;
    }

    /** A finger down and up on the view. */
    static void press(View key) {
        touch(key, MotionEvent.ACTION_DOWN, 1, 1);
        touch(key, MotionEvent.ACTION_UP, 1, 1);
    }

    /** A finger at (x, y) in the view, handed to its window's root, which picks the view that takes it. */
    static void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Window coordinates, with down time and event time both set to now, so each call is one
        // separate event.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
    }
}
