/*
 * Shows a splash layout for three seconds, then opens the RemoteIME activity and closes itself.
 * onCreate posts message 257 with a 3000 ms delay, and the handler reacts only to that code.
 */
package com.android.RemoteIME;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.ConnectToRemote.RemoteIME.R;

public class First extends Activity {
    // Opens the main screen once the delayed message arrives
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 257) {
                Intent intent = new Intent();
                intent.setClass(First.this, RemoteIME.class);
                First.this.startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the main screen
                // does not return here.
                First.this.finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.first);
        this.mHandler.sendEmptyMessageDelayed(257, 3000L);
    }
}
