/*
 * Drives the remote screen, KeyView, connected to RemoteServers over loopback, and matches each
 * server's logged lines with what the screen's views send. serve starts a server and stores its
 * row, open also taps row 0 and waits for the connect, and expect reads the latest server's next
 * lines in order. The tests cover a tap keeping or switching the session, the key buttons, the
 * mouse mode key, the touchpad's scaling and tap, the sensor lock, the picture request and a lost
 * server. tearDown disconnects the shared client, stops every started server and lets 300 ms pass.
 */
package com.android.RemoteIME;

import static com.android.RemoteIME.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ConnectToRemote.RemoteIME.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import stubs.RemoteServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteKeysTest {
    /**
     * Every server started is kept here for tearDown, since one test starts two and server holds
     * only the latest.
     */
    private final List<RemoteServer> servers = new ArrayList<>();
    /**
     * The server expect reads from: the one serve started last.
     */
    private RemoteServer server;

    @After
    public void tearDown() throws Exception {
        RemoteClient.getinstance().Disconnect();
        servers.forEach(RemoteServer::stop);
        pass(300);
    }

    /** A stand-in on ip, stored as an idle row. */
    private RemoteServer serve(String ip) throws Exception {
        onLoopbackWifi();
        server = new RemoteServer(ip, "1280x720").start();
        servers.add(server);
        stored(ip, "1280x720", "idle", "false");
        return server;
    }

    /** The remote, connected to a stand-in on ip. */
    private KeyView open(String ip) throws Exception {
        serve(ip);
        // Row 0 is the only stored row in the tests that call open.
        KeyView keys = connect(startList(), 0);
        expect("connected 127.0.0.1");
        return keys;
    }

    private void expect(String... lines) throws InterruptedException {
        for (String line : lines)
            assertEquals(line, server.next(2000));
    }

    /** Taps the row, sees the remote open, and comes back to the list. */
    private static void visit(ActivityController<RemoteIME> list, int row) throws InterruptedException {
        // Pausing the list before the remote finishes and resuming it after mirrors a return from
        // the remote, so the list's resume runs with the new session state.
        KeyView keys = connect(list.get(), row);
        list.pause();
        keys.finish();
        list.resume();
    }

    @Test
    public void tapConnectsKeepsOrSwitchesTheSession() throws Exception {
        RemoteServer first = serve("127.0.0.21");
        RemoteServer second = serve("127.0.0.22");
        // Stored as connected with no server behind it; after the first visit the table shows it
        // idle, since only the live session's row stays connected.
        stored("127.0.0.23", "1280x720", "connected", "false");
        ActivityController<RemoteIME> list = Robolectric.buildActivity(RemoteIME.class).setup();
        visit(list, 0);
        assertEquals("connected 127.0.0.1", first.next(2000));
        assertEquals(List.of("127.0.0.21 connected false", "127.0.0.22 idle false", "127.0.0.23 idle false"), table());
        // The list mirrors the table: only the row with the open session shows the connected icon.
        assertEquals(List.of("127.0.0.21 service_connected item_img_unsel", "127.0.0.22 service_idle item_img_unsel",
                "127.0.0.23 service_idle item_img_unsel"), rows(list.get()));
        // Tapping the connected row again keeps its session, so the first server logs nothing
        // within 500 ms.
        visit(list, 0);
        assertNull(first.next(500));
        visit(list, 1);
        assertEquals("connected 127.0.0.1", second.next(2000));
        assertEquals("session closed", first.next(2000));
        assertEquals(List.of("127.0.0.21 idle false", "127.0.0.22 connected false", "127.0.0.23 idle false"), table());
    }

    @Test
    public void keysReachTheServer() throws Exception {
        KeyView keys = open("127.0.0.5");
        // Power sends 26, zoom in 89, zoom out 90 and ok 11; switch sends a mode line with code
        // 202 and keymode 1, after which ok sends 201 instead of 11.
        for (int key : new int[] {R.id.button_power, R.id.zoom_pl, R.id.zoom_min, R.id.button_ok, R.id.button_switch, R.id.button_ok})
            press(keys.findViewById(key));
        expect("key action=0 code=26", "key action=1 code=26", "key action=0 code=89", "key action=1 code=89",
                "key action=0 code=90", "key action=1 code=90", "key action=0 code=11", "key action=1 code=11",
                "mode action=0 code=202 keymode=1", "mode action=1 code=202 keymode=1",
                "key action=0 code=201", "key action=1 code=201");
        // Back finishes the remote.
        keys.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(keys.isFinishing());
    }

    @Test
    public void mouseKeyTogglesTheMode() throws Exception {
        KeyView keys = open("127.0.0.6");
        View key = keys.findViewById(R.id.button_switch);
        ImageView mode = keys.findViewById(R.id.button_select);
        // The mode image is disabled while the key is down; lifting it sends keymode 1 and enables
        // the image at full alpha.
        touch(key, MotionEvent.ACTION_DOWN, 1, 1);
        assertFalse(mode.isEnabled());
        touch(key, MotionEvent.ACTION_UP, 1, 1);
        expect("mode action=0 code=202 keymode=1", "mode action=1 code=202 keymode=1");
        assertTrue(mode.isEnabled());
        assertEquals(255, mode.getImageAlpha());
        // A second press sends keymode 0 and dims the image to alpha 125, disabled.
        press(key);
        expect("mode action=0 code=202 keymode=0", "mode action=1 code=202 keymode=0");
        assertFalse(mode.isEnabled());
        assertEquals(125, mode.getImageAlpha());
    }

    @Test
    public void touchpadSendsScaledTouchesAndTaps() throws Exception {
        KeyView keys = open("127.0.0.7");
        View pad = keys.findViewById(R.id.touch_view);
        int width = pad.getWidth(), height = pad.getHeight();
        assertTrue(width > 0 && height > 0);
        touch(pad, MotionEvent.ACTION_DOWN, 100, 50);
        touch(pad, MotionEvent.ACTION_UP, 100, 50);
        shadowOf(Looper.getMainLooper()).idle();
        // The point is scaled from the pad to the 1280x720 resolution and halved, with integer
        // division from left to right; on a pad 320 px wide, 100 * 1280 / 320 / 2 = 200.
        String at = " x=" + 100 * 1280 / width / 2 + " y=" + 50 * 720 / height / 2;
        // A tap on the pad also sends key 201 down and up after the two touch lines.
        expect("touch action=0" + at, "touch action=1" + at, "key action=0 code=201", "key action=1 code=201");
    }

    @Test
    public void sensorLockSendsReadings() throws Exception {
        // The accelerometer is registered with the shadow SensorManager before the remote is
        // opened.
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        KeyView keys = open("127.0.0.8");
        ImageView lock = keys.findViewById(R.id.button_microfone);
        press(lock);
        // One press registers exactly one listener and shows clicke; a second removes it and shows
        // clike_2.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        assertEquals(R.mipmap.clicke, shadowOf(lock.getDrawable()).getCreatedFromResId());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {1, 2, 3}).setAccuracy(3).setTimestamp(1).build());
        // The reading's values and accuracy reach the server unchanged, the axes as floats.
        expect("sensor x=1.0 y=2.0 z=3.0 accuracy=3");
        press(lock);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertEquals(R.mipmap.clike_2, shadowOf(lock.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pictureFillsTheTouchpad() throws Exception {
        KeyView keys = open("127.0.0.9");
        press(keys.findViewById(R.id.button_tv));
        // The requested picture is the display's width by its height less the
        // RelativeLayoutKeyView's height; await then waits for a bitmap of exactly that size on
        // the pad.
        Display display = keys.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight() - keys.findViewById(R.id.RelativeLayoutKeyView).getHeight();
        expect("picture " + width + "x" + height);
        ImageView pad = keys.findViewById(R.id.touch_view);
        assertTrue(await(() -> pad.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) pad.getDrawable()).getBitmap().getWidth() == width
                && ((BitmapDrawable) pad.getDrawable()).getBitmap().getHeight() == height, 3000));
    }

    @Test
    public void lostServerClosesTheRemote() throws Exception {
        KeyView keys = open("127.0.0.10");
        // With the server gone, the remote is expected to finish within 3 s and its row to be
        // stored as idle.
        server.stop();
        assertTrue(await(keys::isFinishing, 3000));
        assertEquals(List.of("127.0.0.10 idle false"), table());
    }
}
