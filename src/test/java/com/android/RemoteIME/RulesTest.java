/*
 * Checks the app's plain rules without any screen: address checks and the list of neighbour
 * addresses, the Service size fallback, the key codes chosen for each shift-lock state, database
 * row operations, the browser settings file and touch coordinate scaling. Each test builds its own
 * objects and reads results through small helpers that join the values into one string, so a
 * failure shows every value at once. setUp and tearDown remove the settings file and any
 * directories created for it.
 */
package com.android.RemoteIME;

import static com.android.RemoteIME.Phone.*;
import static org.junit.Assert.*;

import com.ConnectToRemote.RemoteIME.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Absolute path the settings test reads and writes directly; the test expects BrowserOp to
     * keep its settings in this file.
     */
    private static final File CFG = new File("/data/data/com.android.RemoteIME/files/browser.cfg");
    /**
     * Directories that did not exist before the test, deepest first, so tearDown deletes each
     * child before its parent; File.delete fails on a directory that is not empty.
     */
    private final List<File> made = new ArrayList<>();

    @Before
    public void setUp() {
        // Walks upward and stops at the first existing ancestor, e.g. if only /data exists it
        // records files, com.android.RemoteIME and /data/data, in that order.
        for (File dir = CFG.getParentFile(); dir != null && !dir.exists(); dir = dir.getParentFile())
            made.add(dir);
        // Each test starts with no file, so a new BrowserOp has to write its defaults.
        CFG.delete();
    }

    @After
    public void tearDown() {
        // The file goes first because the directories holding it can only be deleted once empty.
        CFG.delete();
        for (File dir : made)
            dir.delete();
    }

    @Test
    public void ipRules() {
        // The accepted addresses shown span 0 to 253 in each part; 254, a negative part, and three
        // or five parts are all rejected.
        IP rule = new IP("127.0.0.1");
        assertTrue(rule.CheckIPAddress("0.0.0.0"));
        assertTrue(rule.CheckIPAddress("253.253.253.253"));
        assertFalse(rule.CheckIPAddress("127.0.0.254"));
        assertFalse(rule.CheckIPAddress("127.0.0.-1"));
        assertFalse(rule.CheckIPAddress("127.0.1"));
        assertFalse(rule.CheckIPAddress("127.0.0.1.1"));

        // The expected list runs from .2 to .254 in ascending order, 253 entries; with .1 as the
        // given address it simply falls outside that range, so the .5 case checks that the given
        // address is also dropped from inside it.
        List<String> own = new IP("127.0.0.1").getSegmentIps();
        assertEquals(253, own.size());
        assertEquals("127.0.0.2", own.get(0));
        assertEquals("127.0.0.254", own.get(252));
        assertFalse(own.contains("127.0.0.1"));
        List<String> five = new IP("127.0.0.5").getSegmentIps();
        assertFalse(five.contains("127.0.0.5"));
        assertTrue(five.contains("127.0.0.2") && five.contains("127.0.0.254"));
    }

    @Test
    public void serviceRules() {
        // A "WxH" string is kept as given; a string without that form, or a zero or negative width
        // or height, falls back to 800x600, and the last argument becomes the mark.
        assertEquals("720x400 720x400 true", size(new Service("127.0.0.5", "720x400", "idle", "true")));
        assertEquals("800x600 800x600 false", size(new Service("127.0.0.5", "720", "idle", "false")));
        assertEquals("1280x720 1280x720 true", size(new Service("127.0.0.5", 1280, 720, "idle", "true")));
        assertEquals("800x600 800x600 false", size(new Service("127.0.0.5", 0, 600, "idle", "false")));
        assertEquals("800x600 800x600 false", size(new Service("127.0.0.5", 720, -1, "idle", "false")));
    }

    /**
     * Width, height and resolution are read separately, so the assertions also check that they
     * stay consistent.
     */
    private static String size(Service s) {
        return s.getWidth() + "x" + s.getHeigt() + " " + s.getResolution() + " " + s.getMark();
    }

    @Test
    public void keyboardCodes() {
        IpClikeButton button = new IpClikeButton();
        // Each triple is lock 0, 1 and 2; a letter gets shift from lock 1, and at lock 2 key_A
        // maps to 22, a digit gains shift only at lock 2, the comma switches to 76 and enter never
        // changes.
        assertEquals("31 false, 31 true, 22 true", codes(button, R.id.key_A));
        assertEquals("20 false, 20 false, 20 true", codes(button, R.id.key_1));
        assertEquals("27 false, 27 false, 27 true", codes(button, R.id.key_8));
        assertEquals("28 false, 28 false, 28 true", codes(button, R.id.key_9));
        assertEquals("57 false, 57 false, 76 false", codes(button, R.id.key_comma));
        assertEquals("68 false, 68 false, 68 false", codes(button, R.id.key_enter));
        assertTrue(button.GetSendValue(R.id.key_A, 1));
        // An id that is no key returns false and leaves the code of the previous call, which is
        // why 31 is still read afterwards.
        assertFalse(button.GetSendValue(R.id.listview, 1));
        assertEquals(31, button.get_keyCode());
    }

    private static String codes(IpClikeButton button, int id) {
        List<String> codes = new ArrayList<>();
        for (int lock = 0; lock < 3; lock++) {
            boolean shift = button.GetSendValue(id, lock);
            codes.add(button.get_keyCode() + " " + shift);
        }
        return String.join(", ", codes);
    }

    @Test
    public void databaseRows() {
        DataBases db = new DataBases(app());
        db.save(new Service("127.0.0.5", "1280x720", "idle", "true"));
        db.save(new Service("127.0.0.6", "1920x1080", "used", "false"));
        assertEquals("127.0.0.6 1920x1080 used false", row(db.getData("127.0.0.6")));
        assertNull(db.getData("127.0.0.7"));
        // Only the .5 row was saved with mark "true", so it alone comes back.
        List<Service> marked = db.getMarkDatas();
        assertEquals(1, marked.size());
        assertEquals("127.0.0.5", marked.get(0).getIp());

        // Updating the existing .6 row replaces its resolution, state and mark; updating the
        // absent .7 adds no row.
        db.update(new Service("127.0.0.6", "800x480", "connected", "true"));
        db.update(new Service("127.0.0.7", "800x480", "idle", "false"));
        assertEquals("127.0.0.6 800x480 connected true", row(db.getData("127.0.0.6")));
        assertEquals(List.of("127.0.0.5 idle true", "127.0.0.6 connected true"), table());

        // An unknown column name deletes nothing; only the "ip" column removes .5.
        db.delete("bogus", "127.0.0.5");
        db.delete("ip", "127.0.0.5");
        assertEquals(List.of("127.0.0.6 connected true"), table());
        db.deleteAll();
        assertEquals(List.of(), table());
    }

    private static String row(Service s) {
        return s.getIp() + " " + s.getResolution() + " " + s.getConnected() + " " + s.getMark();
    }

    @Test
    public void settingsFile() throws Exception {
        // With no file, a fresh BrowserOp reports the defaults and writes both keys as
        // "key:value;".
        assertEquals("false by_name", settings(new BrowserOp()));
        assertEquals("is_checked:false;sort_mode:by_name;", Files.readString(CFG.toPath()));
        BrowserOp op = new BrowserOp();
        op.setData("is_checked", "true");
        op.setData("sort_mode", "by_time");
        // A new instance rereads the file, which shows that setData was written through.
        op = new BrowserOp();
        assertEquals("true by_time", settings(op));
        assertNull(op.getData("color"));

        // A file missing sort_mode keeps is_checked as stored and gets the default sort_mode
        // written back.
        Files.writeString(CFG.toPath(), "is_checked:true;");
        assertEquals("true by_name", settings(new BrowserOp()));
        assertEquals("is_checked:true;sort_mode:by_name;", Files.readString(CFG.toPath()));
    }

    private static String settings(BrowserOp op) {
        return op.getData("is_checked") + " " + op.getData("sort_mode");
    }

    @Test
    public void touchScaling() {
        KeyView keys = new KeyView();
        // Consistent with value × to ÷ from: 540 × 1920 ÷ 1080 = 960, and 0 stays 0.
        assertEquals(960, keys.switchTouchXY(540, 1080, 1920));
        assertEquals(0, keys.switchTouchXY(0, 1080, 1920));
    }
}
