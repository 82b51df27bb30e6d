package com.android.RemoteIME;

import static com.android.RemoteIME.Phone.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, its host here (the README's start; the normal test run
 * skips it): the phone's Wi-Fi address is 127.0.0.1, the launcher opens First, the splash runs
 * its 3 s and opens the activity it asks for, the scan runs, and the server list's rows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteIMEStart {

    @Test
    public void start() throws Exception {
        onLoopbackWifi();
        // Starts the app the way the launcher does, from the package's launch intent.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        First first = Robolectric.buildActivity(First.class, launcher).setup().get();
        // Moves the looper's clock past the splash's 3 s, so the splash opens its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(first).getNextStartedActivity();
        // Built from whatever activity the splash asked for, not a fixed class.
        Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity list = Robolectric.buildActivity(started, next).setup().get();

        // The progress dialog closes on the first answer or after 8 s; later answers may follow.
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog && dialog.isShowing());
        }, 9000);
        // Half a second more for answers that arrive after the first.
        pass(500);

        List<String> rows = rows(list);
        System.out.println("servers: " + rows.size());
        for (String row : rows) {
            // Rows come as "ip state mark"; only the ip and the state, without its "service_"
            // prefix, are printed.
            String[] parts = row.split(" ");
            System.out.println(parts[0] + " " + parts[1].replace("service_", ""));
        }
    }
}
