/*
 * Holds a Service together with a requested width and height; all three are set in the constructor
 * and only read later.
 */
package com.android.RemoteIME;

public class Picture {
	private Service mService = null;
	private int mWidth = 0;
	private int mHeight = 0;
	
	public Picture(Service service, int width, int height) {
		mService = service;
		mWidth = width;
		mHeight = height;
	}

	public Service getService() {
		return mService;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
}
