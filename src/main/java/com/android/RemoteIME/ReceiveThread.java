/*
 * Runs one background receive loop per process, started on first access. While RemoteClient
 * reports a connection, each received buffer whose first byte is 6 is announced as
 * CMD_SEND_GET_PICTURE; any failed receive disconnects and announces CMD_DISCONNECT. Results go to
 * whichever handler set() installed last.
 */
package com.android.RemoteIME;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class ReceiveThread extends Thread {
	
	private static final String TAG = "ReceiveThread";

	private static ReceiveThread mRecvThread = null;
	private Handler mSendResultHandler = null;
	private SendThread mSendThread = null;
	
	/**
	 * The thread is created and started on the first call; later calls return the same running
	 * instance.
	 */
	public static ReceiveThread getInstance() {
		if (mRecvThread == null) {
			mRecvThread = new ReceiveThread();
			mRecvThread.start();
		}
		return mRecvThread;
	}
	
	public synchronized void set(Handler handler, SendThread thread) {
		mSendResultHandler= handler;
		mSendThread = thread;
		
	}
	
	public void run() {
		RemoteClient mRemoteClient = RemoteClient.getinstance();
		byte[] buff = null;
		while (true) {
			if (mRemoteClient.getState()) {
				int bCon = mRemoteClient.TcpReceiveData();
				// Any result other than 1 counts as a lost connection.
				if (bCon != 1) {
					mRemoteClient.Disconnect();
					sendResultMessage(SendThread.CMD_DISCONNECT, 0, 0, 0);
					continue;
				}
				buff = mRemoteClient.getIn_stream();
				if (buff != null) {
					if (6 == buff[0]) { // picture ack
						sendResultMessage(SendThread.CMD_SEND_GET_PICTURE, 0, 0, 0);
					}
				}
			}
			else {
				try {
					// While disconnected, the state is polled every 500 ms; an interrupt only
					// restores the interrupt flag, and the loop keeps running.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				Log.d(TAG, "server is not connected!");
			}
		}
		
	}
	
	private void sendResultMessage(int what, int arg1, int arg2, Object obj) {
		// Synchronizes on this thread object, as set() does, so a handler change cannot race with
		// this check.
		synchronized(this) {
			// Results produced before any handler is set are dropped and only logged.
			if (mSendResultHandler != null) {
				Message msg = Message.obtain();
	            msg.what = what;
	            msg.arg1 = arg1;
	            msg.arg2 = arg2;
	            msg.obj  = obj;
	            mSendResultHandler.sendMessage(msg);
			}
			else {
				Log.d(TAG, "mSendResultHandler is null!");
			}
		}
	}
}
