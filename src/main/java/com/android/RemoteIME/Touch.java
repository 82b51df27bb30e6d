package com.android.RemoteIME;

/**
 * One touchpad event, already mapped to the service's screen: the touch action and its point.
 */
public class Touch {
	private Service mService = null;
	private int mAction = 0;
	private int mX = 0;
	private int mY = 0;

	/**
	 * x and y must already be in the service's screen pixels; they are sent unchanged as ints.
	 */
	public Touch(Service service, int action, int x, int y) {
		mService = service;
		mAction = action;
		mX = x;
		mY = y;
	}

	public int getAction() {
		return mAction;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}
}
