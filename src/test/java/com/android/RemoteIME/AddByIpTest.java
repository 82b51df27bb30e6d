package com.android.RemoteIME;

import static com.android.RemoteIME.Phone.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ConnectToRemote.RemoteIME.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.RemoteServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerListTest.RealShowDialog.class)
public class AddByIpTest {
    /**
     * Started before each test and stopped after it by tearDown.
     */
    private RemoteServer seven;

    @Before
    public void setUp() throws Exception {
        onLoopbackWifi();
        stored("127.0.0.5", "1280x720", "idle", "false");
        seven = new RemoteServer("127.0.0.7", "1920x1080").start();
    }

    @After
    public void tearDown() {
        seven.stop();
    }

    private static String title() {
        return String.valueOf(dialogTitle());
    }

    private static String text(int id) {
        return app().getString(id);
    }

    /**
     * Idling the main looper after the click runs the work the click posted, so the next title
     * read sees the dialog it opened.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enter(String ip) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputip)).setText(ip);
        confirm();
    }

    @Test
    public void addByIpChecksTheAddressAndAddsAnAnsweringServer() throws Exception {
        RemoteIME list = startList();
        list.findViewById(R.id.btn_edit).performClick();
        ListView edit = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.edit_listview);
        // Item 0 of the edit list opens the address input, as the next assertion checks.
        edit.performItemClick(null, 0, 0);
        assertEquals(text(R.string.input), title());
        // Three parts is not an address, so the error title is expected; confirming it returns to
        // the input dialog.
        enter("1.2.3");
        assertEquals(text(R.string.input_ip_error), title());
        confirm();
        assertEquals(text(R.string.input), title());
        enter("127.0.0.5");
        assertEquals(text(R.string.same_ip), title());
        confirm();
        enter("127.0.1.9");
        assertTrue(await(() -> text(R.string.ip_no_exist).equals(title()), 3500));
        confirm();
        // An answering server adds a second idle, unmarked row to both the list and the stored
        // table.
        enter("127.0.0.7");
        assertTrue(await(() -> rows(list).equals(asList("127.0.0.5 service_idle item_img_unsel",
                "127.0.0.7 service_idle item_img_unsel")), 3000));
        assertEquals(asList("127.0.0.5 idle false", "127.0.0.7 idle false"), table());
        // After 3.2 s of real time, no dialog is left showing.
        pass(3200);
        assertNull(dialogTitle());
        // The typed addresses leave the segment a scan probes: the phone's.
        list.findViewById(R.id.btn_scan).performClick();
        assertTrue(await(() -> rows(list).equals(asList("127.0.0.7 service_idle item_img_unsel")), 5000));
    }
}
