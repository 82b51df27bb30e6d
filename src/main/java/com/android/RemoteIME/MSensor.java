package com.android.RemoteIME;

/**
 * One accelerometer reading for the service: the x, y and z axes and the reading's accuracy.
 */
public class MSensor {
	private Service mService = null;
	private float mX = 0;
	private float mY = 0;
	private float mZ = 0;
	private int mAccuracy = 0;

	/**
	 * The axes are sent as their float bits, so the server reads back the same values; accuracy
	 * goes as a plain int.
	 */
	public MSensor(Service service, float x, float y, float z, int accuracy) {
		mService = service;
		mX = x;
		mY = y;
		mZ = z;
		mAccuracy = accuracy;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public float getZ() {
		return mZ;
	}

	public int getAccuracy() {
		return mAccuracy;
	}
}
