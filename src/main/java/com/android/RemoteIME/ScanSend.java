/*
 * Sends a UDP probe, through RemoteClient.UdpIpsend, to each address in the list from
 * mIP.getSegmentIps(), on its own thread.
 */
package com.android.RemoteIME;

import android.util.Log;

import java.util.List;

public class ScanSend extends Thread {
	private static String TAG = "ScanSend";
	private RemoteClient client = null;
	private List<String> ips = null;
	/**
	 * Static, so all instances share it. A new scan resets it to 0 only once an earlier one has
	 * reached count.
	 */
	private static int current = 0;
	private int count = 0;
	
	public ScanSend(RemoteClient mClient, IP mIP){
		if(mClient == null || mIP == null)
			Log.d(TAG, "client object is null or ip object is null!");
		client = mClient;
		ips = mIP == null ? null : mIP.getSegmentIps();
		if(ips == null)
			Log.d(TAG, "the ip of same segment is not find!");
		count = ips == null ? 0 : ips.size();
	}
	
	@Override
	public void run(){
		Log.d(TAG, "current:"+current+" count"+count);
		if(current >= count)
			current = 0;
		while(current < count){
			String ip = ips.get(current);
			if(ip != null)
				client.UdpIpsend(ip);
			current++;
		}
	}

}
