package com.android.RemoteIME;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.ConnectToRemote.RemoteIME.R;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The app's start under Robolectric, its host here (the README's start; the normal test run
 * skips it): the phone's Wi-Fi address is 127.0.0.1, the launcher opens First, the splash runs
 * its 3 s and opens RemoteIME, the scan runs, and the server list's rows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteIMEStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        First first = Robolectric.buildActivity(First.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(first).getNextStartedActivity();
        Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity list = Robolectric.buildActivity(started, next).setup().get();

        // The scan's answers arrive on other threads; the clock runs as the main looper idles.
        while (ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        ListView rows = list.findViewById(R.id.listview);
        System.out.println("servers: " + rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) rows.getItemAtPosition(i);
            String state = app.getResources().getResourceEntryName((Integer) row.get(RemoteIME.MAP_ITEM_CONNECTED));
            System.out.println(row.get(RemoteIME.MAP_ITEM_NAME) + " " + state.replace("service_", ""));
        }
    }
}
