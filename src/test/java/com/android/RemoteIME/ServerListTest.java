/*
 * Exercises the splash screen and the server list: the delayed start of the list, the no-network
 * dialog, the order of saved rows, mark mode with deletion of marked rows, a failed connection,
 * and the reset of row states on leaving. Rows are seeded with stored before the activity starts,
 * and screen rows and table rows are compared separately. The Activity shadow swap sends dialogs
 * through the framework's own showDialog so their titles and views exist to check.
 */
package com.android.RemoteIME;

import static com.android.RemoteIME.Phone.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ConnectToRemote.RemoteIME.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerListTest.RealShowDialog.class)
public class ServerListTest {
    /** Android's own showDialog (create, then prepare on every show): Robolectric's prepares once, uncreated. */
    @Implements(Activity.class)
    public static class RealShowDialog extends ShadowActivity {
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // The reflector call goes to realActivity's framework method, not to this shadow
            // method again.
            return reflector(Real.class, realActivity).showDialog(id, args);
        }

        /**
         * direct = true is what makes the call bypass the shadow; without it showDialog would
         * recurse into itself.
         */
        @ForType(value = Activity.class, direct = true)
        interface Real {
            boolean showDialog(int id, Bundle args);
        }
    }

    /**
     * Suffix of a row that is idle and not marked.
     */
    private static final String IDLE = " service_idle item_img_unsel";

    @Before
    public void setUp() throws Exception {
        onLoopbackWifi();
    }

    private static String title(int id) {
        return app().getString(id);
    }

    @Test
    public void splashOpensTheListAfterThreeSeconds() throws Exception {
        // Starting from the package's launch intent also checks that First is the launcher entry.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        First first = Robolectric.buildActivity(First.class, launcher).setup().get();
        TextView splash = (TextView) ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(title(R.string.app_name), splash.getText().toString());
        // Nothing starts at 2900 ms; after 100 ms more, 3000 ms in all, RemoteIME starts and the
        // splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(first).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(RemoteIME.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
    }

    @Test
    public void noNetworkShowsItsDialog() throws Exception {
        // With no active network the activity shows the not-ready dialog.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(RemoteIME.class).setup();
        assertEquals(title(R.string.network_not_ready), String.valueOf(dialogTitle()));
    }

    @Test
    public void savedRowsShowSortedWithoutScan() throws Exception {
        // Stored out of order: the screen lists them by address, the table keeps insertion order,
        // and saved rows mean no scan dialog.
        stored("127.0.0.7", "1920x1080", "used", "false");
        stored("127.0.0.5", "1280x720", "idle", "false");
        stored("127.0.0.6", "1280x720", "idle", "false");
        RemoteIME list = startList();
        assertEquals(asList("127.0.0.5" + IDLE, "127.0.0.6" + IDLE, "127.0.0.7 service_used item_img_unsel"), rows(list));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(asList("127.0.0.7 used false", "127.0.0.5 idle false", "127.0.0.6 idle false"), table());
    }

    @Test
    public void markedRowsAreDeletedAndModeOffClearsMarks() throws Exception {
        for (String ip : asList("127.0.0.5", "127.0.0.6", "127.0.0.7"))
            stored(ip, "1280x720", "idle", "false");
        RemoteIME list = startList();
        // In mark mode a tap toggles the row's mark on screen and in the table; row 0 is tapped
        // twice, so only .6 ends marked.
        list.findViewById(R.id.butn_mode).performClick();
        tapRow(list, 0);
        assertEquals("127.0.0.5 service_idle item_img_sel", rows(list).get(0));
        assertEquals("127.0.0.5 idle true", table().get(0));
        tapRow(list, 1);
        tapRow(list, 0);
        assertEquals(asList("127.0.0.5" + IDLE, "127.0.0.6 service_idle item_img_sel", "127.0.0.7" + IDLE), rows(list));
        assertEquals(asList("127.0.0.5 idle false", "127.0.0.6 idle true", "127.0.0.7 idle false"), table());

        // Choosing the edit dialog's second item removes the marked .6 row and leaves the others
        // unmarked.
        list.findViewById(R.id.btn_edit).performClick();
        ListView edit = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.edit_listview);
        edit.performItemClick(null, 1, 1);
        assertEquals(asList("127.0.0.5" + IDLE, "127.0.0.7" + IDLE), rows(list));
        assertEquals(asList("127.0.0.5 idle false", "127.0.0.7 idle false"), table());

        // Marks .5, then leaving mark mode clears it on screen and in the table.
        tapRow(list, 0);
        list.findViewById(R.id.butn_mode).performClick();
        assertEquals(asList("127.0.0.5" + IDLE, "127.0.0.7" + IDLE), rows(list));
        assertEquals(asList("127.0.0.5 idle false", "127.0.0.7 idle false"), table());
    }

    @Test
    public void failedConnectShowsServerNotReady() throws Exception {
        // No server listens on .9, so the tap's connection fails and the dialog appears within
        // 5000 ms, with the row still idle and no activity started.
        stored("127.0.0.9", "1280x720", "idle", "false");
        RemoteIME list = startList();
        tapRow(list, 0);
        assertTrue(await(() -> title(R.string.server_not_ready).equals(String.valueOf(dialogTitle())), 5000));
        assertEquals(asList("127.0.0.9" + IDLE), rows(list));
        assertEquals(asList("127.0.0.9 idle false"), table());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void leavingSetsEveryRowIdle() throws Exception {
        // Taking the activity through pause, stop and destroy sets the connected row back to idle.
        stored("127.0.0.5", "1280x720", "connected", "false");
        stored("127.0.0.6", "1280x720", "idle", "false");
        Robolectric.buildActivity(RemoteIME.class).setup().pause().stop().destroy();
        assertEquals(asList("127.0.0.5 idle false", "127.0.0.6 idle false"), table());
    }
}
