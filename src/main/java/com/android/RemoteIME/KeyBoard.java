/*
 * A full-screen activity that turns touches on on-screen keys into key messages for the send
 * thread. sendKey asks IpClikeButton for a code and a shift flag, using the lock mode that onClick
 * toggles through the caps and num areas. It then posts Key objects built on RemoteIME.mService to
 * the SendThread handler through sendCmdMessage. Both the send and receive threads are given
 * myMessageHandler, which ends the activity once a disconnect command arrives. The Back key
 * switches to KeyView.
 */
package com.android.RemoteIME;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ConnectToRemote.RemoteIME.R;

public class KeyBoard extends Activity implements View.OnClickListener {

    LinearLayout capsLockLayout;
    LinearLayout numLockLayout;
    private static final String TAG = "KeyBoard";

    /**
     * The send thread's command handler is fetched in onCreate. While it is null, sendCmdMessage
     * drops its message and fetches it again.
     */
    private Handler mSendCmdHandler = null;

    private SendThread mSendThread = null;
    private ReceiveThread mReceiveThread = null;

    //图片
    ImageView capseactivView;
    ImageView numactivView;


    /**
     * Holds the flag from the last GetSendValue call, which runs only on ACTION_DOWN. An ACTION_UP
     * with no prior press therefore uses the initial true or a stale value.
     */
    boolean withShift = true;

    /**
     * True from a shift key's press until its release; clicking either lock area also clears it.
     */
    boolean shifted = false;

    /**
     * Lock mode passed to GetSendValue as clik: 0 for no lock, 1 for caps, 2 for num.
     */
    int curentLock = 0;

    IpClikeButton clikeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 全屏无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.keyboard_layout);

        capsLockLayout = (LinearLayout) findViewById(R.id.capse_layout);

        numLockLayout = (LinearLayout) findViewById(R.id.num_layout);


        capseactivView = (ImageView) findViewById(R.id.activsum);

        numactivView = (ImageView) findViewById(R.id.activi_num);

        capsLockLayout.setOnClickListener(this);
        numLockLayout.setOnClickListener(this);

        // The send thread receives this activity's handler before its command handler is read, and
        // the receive thread is given both the handler and the send thread.
        mSendThread = SendThread.getInstance();
        mSendThread.set(myMessageHandler);
        mSendCmdHandler = mSendThread.getHandler();
        clikeButton = new IpClikeButton();


        mReceiveThread = ReceiveThread.getInstance();

        mReceiveThread.set(myMessageHandler, mSendThread);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens KeyView and finishes this activity. Returning true for every key, Back
        // included, keeps the system from handling any of them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(KeyBoard.this, KeyView.class);
            startActivity(intent);
            finish();

        }
        return true;
    }

    public void sendKey(View sender, MotionEvent event) {

        Log.d("KEY_PROBLEM_SOLVING", "sendKey");

        // Only press and release send anything; other motion actions such as move or cancel fall
        // out of the switch without effect.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                Log.d("KEY_PROBLEM_SOLVING", "ACTION_DOWN");

                int id = sender.getId();

                // shifted is set before mapping, so the fall-through below already treats the
                // shift press as held.
                if (sender.getId() == R.id.keyshift || sender.getId() == R.id.key_shift) {
                    shifted = true;
                }

                // 获取键值
                withShift = clikeButton.GetSendValue(id, curentLock);

                Log.d("KEY_PROBLEM_SOLVING", "clikeButton= " + clikeButton);
                Log.d("KEY_PROBLEM_SOLVING", "withShift= " + withShift);
                Log.d("KEY_PROBLEM_SOLVING", "curentLock= " + curentLock);
                Log.d("KEY_PROBLEM_SOLVING", "id= " + id);
                // falls through: the key is also sent on ACTION_DOWN

            case MotionEvent.ACTION_UP:

                Log.d("KEY_PROBLEM_SOLVING", "ACTION_UP");


                // Releasing shift (or the fall-through on press) always emits a 61 down and a 61
                // up pair. Only the release clears shifted, so keys typed while shift is held
                // go shifted.
                if (sender.getId() == R.id.keyshift || sender.getId() == R.id.key_shift) {
                    Log.d("KEY_PROBLEM_SOLVING", "if 1");
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        shifted = false;
                    }

                    Key mKey = new Key(RemoteIME.mService, KeyEvent.ACTION_DOWN, 61);
                    // arg1 carries the motion action here (0 for down, 1 for up), while the other
                    // messages pass 0.
                    sendCmdMessage(SendThread.CMD_SEND_KEY, (event.getAction()), 0, mKey);

                    Key key1 = new Key(RemoteIME.mService, KeyEvent.ACTION_UP, 61);
                    sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, key1);
                }


                Log.d("111111111111111", "withShift = " + withShift + "   shifted = " + shifted);
                // The plain path sends the key with the touch's own action value, which matches
                // KeyEvent's 0 for down and 1 for up. For example, releasing a shift key clears
                // shifted above while withShift is still false from the press, so this path also
                // sends 61 with the up action.
                if (withShift == false && shifted == false) {
                    Log.d("KEY_PROBLEM_SOLVING", "if 2");
                    Log.d("clikeButton.getKeyCode() + false", Integer.toString(clikeButton.get_keyCode()));

                    Key mKey = new Key(RemoteIME.mService, (event.getAction()), clikeButton.get_keyCode());

                    Log.d("KEY_PROBLEM_SOLVING", "clikeButton.get_keyCode()= " + clikeButton.get_keyCode());
                    Log.d("KEY_PROBLEM_SOLVING", "mKey.getKeyCode()= " + mKey.getKeyCode());

                    sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, mKey);

                } else {
                    Log.d("KEY_PROBLEM_SOLVING", "else");
                    // While shift is held, each press and each release of a key sends four
                    // messages: 61 down, the key with the touch action, 61 down with the motion
                    // action in arg1, then 61 up.
                    if (shifted) {
                        Log.d("KEY_PROBLEM_SOLVING", "if 3");

                        Key mKey = new Key(RemoteIME.mService,
                                KeyEvent.ACTION_DOWN, 61);

                        sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, mKey);

                        Log.d("clikeButton.getKeyCode() + true", Integer.toString(clikeButton.get_keyCode()));
                        mKey = new Key(RemoteIME.mService,
                                (event.getAction()), clikeButton.get_keyCode());

                        sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, mKey);

                        mKey = new Key(RemoteIME.mService, KeyEvent.ACTION_DOWN, 61);

                        sendCmdMessage(SendThread.CMD_SEND_KEY, (event.getAction()), 0, mKey);

                        Key key1 = new Key(RemoteIME.mService, KeyEvent.ACTION_UP, 61);

                        sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, key1);

                    } else if (withShift) {
                        // A shift requested by the mapping, such as caps letters or num-layer
                        // symbols, uses the same four-message wrap. When both flags are true, the
                        // held-shift branch above runs instead, with identical output.
                        Log.d("KEY_PROBLEM_SOLVING", "if 4");

                        Key mKey = new Key(RemoteIME.mService,
                                KeyEvent.ACTION_DOWN, 61);

                        sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, mKey);

                        Log.d("clikeButton.getKeyCode() + true", Integer.toString(clikeButton.get_keyCode()));
                        mKey = new Key(RemoteIME.mService,
                                (event.getAction()), clikeButton.get_keyCode());

                        sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, mKey);

                        mKey = new Key(RemoteIME.mService, KeyEvent.ACTION_DOWN, 61);

                        sendCmdMessage(SendThread.CMD_SEND_KEY, (event.getAction()), 0, mKey);

                        Key key1 = new Key(RemoteIME.mService, KeyEvent.ACTION_UP, 61);

                        sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, key1);
                    }
                }

                return;

        }
    }


    /**
     * Posts one command to the send thread. When the handler is still null, this message is lost
     * and only later calls reach the thread.
     */
    private void sendCmdMessage(int cmd, int arg1, int arg2, Object obj) {

        if (mSendCmdHandler != null) {
            Message msg = Message.obtain();
            msg.what = cmd;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            mSendCmdHandler.sendMessage(msg);
        } else {
            mSendCmdHandler = mSendThread.getHandler();
            Log.d(TAG, "mSendCmdHandler is null!");
        }
    }

    /**
     * Tapping the active lock turns it off, while tapping the other lock switches to it directly,
     * so at most one mode is active. The active lock's image gets R.mipmap.green and the others
     * get greent. For example, mode 2 followed by a caps tap becomes 1.
     */
    private void chengeCurentLOck(int lockButtonID) {
        if (lockButtonID == capsLockLayout.getId()) {

            switch (curentLock) {
                case 0:
                case 2:
                    curentLock = 1;

                    capseactivView.setBackgroundResource(R.mipmap.green);
                    numactivView.setBackgroundResource(R.mipmap.greent);
                    break;

                case 1:
                    capseactivView.setBackgroundResource(R.mipmap.greent);
                    numactivView.setBackgroundResource(R.mipmap.greent);
                    curentLock = 0;
                    break;
            }

        } else if (lockButtonID == numLockLayout.getId()) {

            switch (curentLock) {

                case 0:
                case 1:
                    curentLock = 2;

                    capseactivView.setBackgroundResource(R.mipmap.greent);
                    numactivView.setBackgroundResource(R.mipmap.green);
                    break;

                case 2:
                    capseactivView.setBackgroundResource(R.mipmap.greent);
                    numactivView.setBackgroundResource(R.mipmap.greent);
                    curentLock = 0;
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {


        int id = v.getId();


        // onCreate registers this listener only on the two lock areas. Either click drops a held
        // shift before the mode changes.
        if (id == capsLockLayout.getId() || id == numLockLayout.getId()) {


            shifted = false;

            Log.d("getWidth", Integer.toString(v.getWidth()));
            Log.d("getHeight", Integer.toString(v.getHeight()));


            Log.d("onclike", "shifteeeeeeeeeeeeeeeeeeeeee");

            chengeCurentLOck(id);


        }


    }


    /**
     * Runs on the thread that created the activity. Of the commands it receives, only
     * CMD_DISCONNECT has an effect; the rest go straight to the base handler.
     */
    Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SendThread.CMD_DISCONNECT:
                    // The service is marked idle and saved through RemoteIME.db before the
                    // activity closes.
                    RemoteIME.mService.setConnected("idle");
                    RemoteIME.db.update(RemoteIME.mService);
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

}
