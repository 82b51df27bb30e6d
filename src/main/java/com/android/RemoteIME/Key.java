package com.android.RemoteIME;

/**
 * One remote key press or release for the service: the touch action and the key code to send.
 */
public class Key {
	/**
	 * Kept with the key; RemoteClient sends only the action and the key code.
	 */
	private Service mService = null;
	private int mAction = 0;
	private int mKeyCode = 0;

	/**
	 * action and keyCode go out as two big-endian ints after the key command byte.
	 */
	public Key(Service service, int action, int keyCode) {
		mService = service;
		mAction = action;
		mKeyCode = keyCode;
	}

	public Service getService() {
		return mService;
	}

	public int getAction() {
		return mAction;
	}

	public int getKeyCode() {
		return mKeyCode;
	}
}
