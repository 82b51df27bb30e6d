package com.android.RemoteIME;

import static com.android.RemoteIME.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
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
        assertTrue(keys.isFinishing());
        Intent next = shadowOf(keys).getNextStartedActivity();
        assertEquals(KeyBoard.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(KeyBoard.class, next).setup().get();
    }

    private void type(KeyBoard board, String... lines) throws InterruptedException {
        press(board.findViewById(R.id.key_W));
        for (String line : lines)
            assertEquals(line, server.next(2000));
    }

    /** The caps and num indicators, named by their images. */
    private static String lights(KeyBoard board) {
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
        type(board, "key action=0 code=53", "key action=1 code=53");
        board.findViewById(R.id.capse_layout).performClick();
        assertEquals("green greent", lights(board));
        String shift = "key action=0 code=61", unshift = "key action=1 code=61";
        type(board, shift, "key action=0 code=53", shift, unshift, shift, "key action=1 code=53", shift, unshift);
        board.findViewById(R.id.num_layout).performClick();
        assertEquals("greent green", lights(board));
        type(board, "key action=0 code=20", "key action=1 code=20");
        board.findViewById(R.id.num_layout).performClick();
        assertEquals("greent greent", lights(board));
        board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(board.isFinishing());
        assertEquals(KeyView.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lostServerClosesTheKeyboard() throws Exception {
        KeyBoard board = open("127.0.0.32");
        server.stop();
        assertTrue(await(board::isFinishing, 3000));
        assertEquals(List.of("127.0.0.32 idle false"), table());
    }
}
