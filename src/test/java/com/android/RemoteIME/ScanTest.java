package com.android.RemoteIME;

import static com.android.RemoteIME.Phone.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.ConnectToRemote.RemoteIME.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.RemoteServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Expected row text is address, state label and image name; TABLE holds the same rows as
     * stored, sorted.
     */
    private static final List<String> ROWS = asList("127.0.0.5 service_idle item_img_unsel", "127.0.0.7 service_idle item_img_unsel");
    private static final List<String> TABLE = asList("127.0.0.5 idle false", "127.0.0.7 idle false");
    private RemoteServer five;
    private RemoteServer seven;

    @Before
    public void setUp() throws Exception {
        onLoopbackWifi();
        // Each server binds UDP and TCP on its own address at RemoteServer.PORT, so both can run
        // at once, and it answers a probe with "resolution idle" while it has no session.
        five = new RemoteServer("127.0.0.5", "1280x720").start();
        seven = new RemoteServer("127.0.0.7", "1920x1080").start();
    }

    @After
    public void tearDown() {
        // Closing the sockets frees the address and port for the next test's bind.
        five.stop();
        seven.stop();
    }

    /**
     * Sorted because rows are saved in answer order, which depends on the timing of the two
     * servers.
     */
    private static List<String> sortedTable() {
        return table().stream().sorted().collect(Collectors.toList());
    }

    @Test
    public void scanListsTheAnsweringServersAndScanAgainRefillsThem() throws Exception {
        ActivityController<RemoteIME> controller = Robolectric.buildActivity(RemoteIME.class).setup();
        RemoteIME list = controller.get();
        // The progress dialog is already up once setup returns, so scanning starts with the
        // activity when no rows are saved.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertEquals(app().getString(R.string.searching), String.valueOf(shadowOf(progress).getTitle()));
        assertTrue(await(() -> rows(list).equals(ROWS), 5000));
        assertFalse(progress.isShowing());
        assertEquals(TABLE, sortedTable());
        // The stored resolution comes from the server's probe answer.
        assertEquals("1920x1080", new DataBases(app()).getData("127.0.0.7").getResolution());

        // No server listens on .9; the resume shows it from the database, giving three rows
        // without a scan.
        stored("127.0.0.9", "1280x720", "idle", "false");
        controller.pause().resume();
        assertEquals(3, rows(list).size());
        // The list empties at once, and the refill drops .9 from both screen and table because
        // nothing answers there.
        list.findViewById(R.id.btn_scan).performClick();
        assertEquals(List.of(), rows(list));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(await(() -> rows(list).equals(ROWS) && sortedTable().equals(TABLE), 5000));
    }
}
