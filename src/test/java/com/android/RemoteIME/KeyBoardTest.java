/*
 * Opens the on-screen keyboard from the remote connected to a RemoteServer, and matches the key
 * events the server logs. open goes from the list to KeyView to KeyBoard, checking each hand-off,
 * and type presses W and reads the server's next lines. keysFollowTheLock covers shift held by a
 * second finger, caps and num lock shown by the indicator images, and the back key;
 * lostServerClosesTheKeyboard covers a server that stops. tearDown disconnects the shared client
 * before stopping the server.
 */
package com.android.RemoteIME;

import static com.android.RemoteIME.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ConnectToRemote.RemoteIME.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.RemoteServer;

@RunWith(RobolectricTestRunner.class)
public class KeyBoardTest {
    private RemoteServer server;

    @After
    public void tearDown() throws Exception {
        // RemoteClient is a single instance for the process, so its session must be closed here or
        // it carries into the next test.
        RemoteClient.getinstance().Disconnect();
        server.stop();
        pass(300);
    }

    /** The keyboard, opened from the remote connected to a stand-in on ip. */
    private KeyBoard open(String ip) throws Exception {
        onLoopbackWifi();
        server = new RemoteServer(ip, "1280x720").start();
        stored(ip, "1280x720", "idle", "false");
        KeyView keys = connect(startList(), 0);
        assertEquals("connected 127.0.0.1", server.next(2000));
        press(keys.findViewById(R.id.button_keyboard));
        // The remote finishes itself when it starts the keyboard.
        assertTrue(keys.isFinishing());
        Intent next = shadowOf(keys).getNextStartedActivity();
        assertEquals(KeyBoard.class.getName(), next.getComponent().getClassName());
        // The keyboard is built from the exact intent the remote started, so whatever that intent
        // carries reaches it.
        return Robolectric.buildActivity(KeyBoard.class, next).setup().get();
    }

    private void type(KeyBoard board, String... lines) throws InterruptedException {
        press(board.findViewById(R.id.key_W));
        heard(lines);
    }

    private void heard(String... lines) throws InterruptedException {
        for (String line : lines)
            assertEquals(line, server.next(2000));
    }

    /** Fingers, one on each view, all down since the first; action's pointer index is in its high bits. */
    private static void fingers(int action, View... views) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[views.length];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[views.length];
        for (int i = 0; i < views.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            places[i] = new MotionEvent.PointerCoords();
            // Each finger lands 1 px inside its view's top-left corner in window coordinates,
            // because the root view picks the target view by position.
            int[] at = new int[2];
            views[i].getLocationInWindow(at);
            places[i].x = at[0] + 1;
            places[i].y = at[1] + 1;
        }
        // Down time and event time are equal; metaState, buttonState, deviceId, edgeFlags, source
        // and flags are all 0 and both precisions are 1.
        long now = SystemClock.uptimeMillis();
        views[0].getRootView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, action, views.length, ids, places, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The caps and num indicators, named by their images. */
    private static String lights(KeyBoard board) {
        // getCreatedFromResId yields each indicator's drawable resource id, and
        // getResourceEntryName turns it into the name compared below, such as "green greent".
        String lights = "";
        for (int id : new int[] {R.id.activsum, R.id.activi_num}) {
            View light = board.findViewById(id);
            lights += " " + app().getResources().getResourceEntryName(shadowOf(light.getBackground()).getCreatedFromResId());
        }
        return lights.trim();
    }

    @Test
    public void keysFollowTheLock() throws Exception {
        KeyBoard board = open("127.0.0.31");
        // Unshifted, W sends code 53 down and then up.
        type(board, "key action=0 code=53", "key action=1 code=53");
        String shift = "key action=0 code=61", unshift = "key action=1 code=61";
        // The exact eight lines for a shifted W: W's down is preceded by a shift down and followed
        // by a shift down and up, and W's up is framed the same way.
        String[] shiftedW = {shift, "key action=0 code=53", shift, unshift, shift, "key action=1 code=53", shift, unshift};
        View shiftKey = board.findViewById(R.id.key_shift), w = board.findViewById(R.id.key_W);
        // The shift finger going down alone may log lines of its own; the loop drains them until
        // 500 ms pass with none, so only W's lines are matched next.
        fingers(MotionEvent.ACTION_DOWN, shiftKey);
        while (server.next(500) != null)
            ;
        // The pointer-index bits set to 1 make this POINTER_DOWN, and the POINTER_UP after it,
        // refer to the second finger, on W, while finger 0 stays on shift.
        fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, shiftKey, w);
        fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, shiftKey, w);
        heard(shiftedW);
        fingers(MotionEvent.ACTION_UP, shiftKey);
        // Drains whatever lifting shift logs before the next unshifted W.
        while (server.next(500) != null)
            ;
        type(board, "key action=0 code=53", "key action=1 code=53");
        // Caps lock turns the first indicator green, and a lone W then sends the same shifted
        // sequence.
        board.findViewById(R.id.capse_layout).performClick();
        assertEquals("green greent", lights(board));
        type(board, shiftedW);
        // Num lock turns its light green and the caps light back to greent, and W then sends code
        // 20.
        board.findViewById(R.id.num_layout).performClick();
        assertEquals("greent green", lights(board));
        type(board, "key action=0 code=20", "key action=1 code=20");
        // A second tap turns num lock off, leaving both lights greent.
        board.findViewById(R.id.num_layout).performClick();
        assertEquals("greent greent", lights(board));
        // Back finishes the keyboard and starts KeyView again.
        board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(board.isFinishing());
        assertEquals(KeyView.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lostServerClosesTheKeyboard() throws Exception {
        KeyBoard board = open("127.0.0.32");
        // With the server gone, the keyboard is expected to finish within 3 s and the stored row
        // to read idle.
        server.stop();
        assertTrue(await(board::isFinishing, 3000));
        assertEquals(List.of("127.0.0.32 idle false"), table());
    }
}
