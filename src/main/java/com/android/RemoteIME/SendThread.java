/*
 * Runs a single background thread with its own Looper that performs RemoteClient calls off the
 * caller's thread. Callers get the instance from getInstance, which starts the thread and waits
 * until its handler exists. They then post messages to getHandler(), with a CMD_* code in what and
 * the payload object in obj. The handler casts the payload by command, calls the matching
 * RemoteClient method, and reports connect results or lost connections to the handler given to
 * set().
 */
package com.android.RemoteIME;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class SendThread extends Thread {

    private static final String TAG = "SendThread";

    /**
     * commands that send to client.
     **/
    public static final int CMD_CONNECT = 0;
    public static final int CMD_SEND_KEY = 1;
    public static final int CMD_SEND_TOUCH = 2;
    public static final int CMD_SEND_SENSOR = 3;
    public static final int CMD_DISCONNECT = 4;
    public static final int CMD_SEND_GET_PICTURE = 5;
    public static final int CMD_SEND_KEY_MODE = 6;

    /**
     * Shared instance, created and started lazily by the first getInstance call.
     */
    private static SendThread mSendThread = null;
    /**
     * Assigned inside run on this thread, so it stays null until the Looper is prepared;
     * getInstance polls it to know when the thread is ready.
     */
    private Handler mSendThreadHandler = null;
    /**
     * Receives results on its own thread; while null, results are only logged and dropped.
     */
    private Handler mSendResultHandler = null;

    /**
     * Only the first call creates and starts the thread; later calls return the same object. If
     * the wait is interrupted, the returned thread's getHandler may still be null.
     */
    public static SendThread getInstance() {
        if (mSendThread == null) {
            mSendThread = new SendThread();
            mSendThread.start();

            // wait until thread's looper is ready.
            synchronized (mSendThread) {
                try {
                    // The check runs under the same lock that run uses to notify, so if run
                    // already notified before this point, the handler is non-null and no wait
                    // happens.
                    while (mSendThread.getHandler() == null) {
                        mSendThread.wait();
                    }
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }

        return mSendThread;
    }

    public void set(Handler handler) {
        mSendResultHandler = handler;
    }

    @Override
    public void run() {

        // A Handler built with no Looper argument binds to the current thread's Looper, so prepare
        // must come first or the constructor throws.
        Looper.prepare();

        mSendThreadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "SendThread, handleMessage, what:" + msg.what);

                switch (msg.what) {
                    case CMD_CONNECT: {
                        Service mService = (Service) msg.obj;
                        // The object returned by Connect is sent back under CMD_CONNECT for the
                        // result handler to inspect.
                        Service result = RemoteClient.getinstance().Connect(mService);

                        sendResultMessage(msg.what, 0, 0, result);

                        break;
                    }
                    case CMD_DISCONNECT: {

                        break;
                    }
                    case CMD_SEND_KEY: {
                        Key key = (Key) msg.obj;
                        Log.d(TAG, "CMD_SEND_KEY" + key.getKeyCode());
                        Log.d("TESTING", "mKey.getService()= " + key.getService());
                        Log.d("TESTING", "mKey.getAction()= " + key.getAction());
                        Log.d("TESTING", "mKey= " + key);
                        // A return of 0 from any RemoteClient send is treated as a lost connection
                        // and reported as CMD_DISCONNECT, with obj set to a boxed Integer 0.
                        if (0 == RemoteClient.getinstance().sendKeyVaule(key)) {
                            sendResultMessage(CMD_DISCONNECT, 0, 0, 0);
                        }

                        break;

                    }
                    case CMD_SEND_KEY_MODE: {
                        SwitchKeyMode key = (SwitchKeyMode) msg.obj;
                        Log.d(TAG, "CMD_SEND_KEY_MODE" + key.getKeymode());
                        if (0 == RemoteClient.getinstance().sendSwitchKeyVaule(key)) {
                            sendResultMessage(CMD_DISCONNECT, 0, 0, 0);
                        }
                        break;
                    }
                    case CMD_SEND_TOUCH: {
                        Touch touch = (Touch) msg.obj;
                        if (0 == RemoteClient.getinstance().sendTouchVaule(touch)) {
                            sendResultMessage(CMD_DISCONNECT, 0, 0, 0);
                        }

                        break;
                    }
                    case CMD_SEND_SENSOR: {
                        MSensor msensor = (MSensor) msg.obj;
                        if (0 == RemoteClient.getinstance().sendSensorXyzAccuarcy(msensor)) {
                            sendResultMessage(CMD_DISCONNECT, 0, 0, 0);
                        }
                        break;
                    }
                    case CMD_SEND_GET_PICTURE: {
                        Picture mPic = (Picture) msg.obj;
                        if (0 == RemoteClient.getinstance().sendGetPicture(mPic)) {
                            sendResultMessage(CMD_DISCONNECT, 0, 0, 0);
                        }
                        break;
                    }

                    // Unknown command codes are ignored.
                    default:
                        break;

                }

            }
        };

        // Must follow the handler assignment so that getInstance wakes and sees a non-null
        // handler.
        synchronized (this) {
            notifyAll();
        }

        // Blocks, dispatching messages to the handler, until the Looper is quit.
        Looper.loop();
    }

    /**
     * Fills a pooled Message; the result handler processes it on its own thread, not this one.
     */
    private void sendResultMessage(int what, int arg1, int arg2, Object object) {
        if (mSendResultHandler != null) {
            Message message = Message.obtain();

            message.what = what;
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = object;

            mSendResultHandler.sendMessage(message);
        } else {
            Log.d(TAG, "SendThread, mSendResultHandler is null!");
        }
    }

    public Handler getHandler() {
        return mSendThreadHandler;
    }
}
