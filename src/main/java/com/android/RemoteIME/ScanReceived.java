package com.android.RemoteIME;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs forever, collecting UDP replies. Each new IP is kept once, in order, and saved to the
 * database whenever the database does not hold it.
 */
public class ScanReceived extends Thread {
	private static final String TAG = "RemoteClient";
	
	private RemoteClient client = null;
	private IP ip = null;
	private DataBases db = null;
	private List<Map<String, Object>> services = null;
	private Handler mSendResultHandler = null;
	
	public ScanReceived(RemoteClient mClient, IP mIP, DataBases mDB, Handler handler){
		client = mClient;
		ip = mIP;
		db = mDB;
		mSendResultHandler = handler;
		
		// Copy-on-write: the UI thread reads the posted list while later replies add to it.
		services = new CopyOnWriteArrayList<Map<String, Object>>();
	}
	
	@Override
	public void run(){
		List<String> ips = new ArrayList<String>();  
		// There is no exit condition; the loop lasts as long as the process.
		for(;;)
		{
			Service mService = client.UdpIpRecv();
			if(mService != null){
				Log.d("TESTING", "mService.getIp()= " + mService.getIp());
				String serviceName = mService.getIp();
				if(!ips.contains(serviceName))
				{
					ips.add(serviceName);
					Log.d("TESTING", "serviceName= " + serviceName);
					Map<String, Object> servicesMap = new HashMap<String, Object>();
					servicesMap.put("service", mService);
					services.add(servicesMap);
				}
				// A scan empties the table, so a reply is saved whenever the table lacks its IP.
				if(db.getData(serviceName) == null)
					db.save(mService);
				// Repeated replies still post the list, so the screen refreshes on every reply
				// received.
				sendResultMessage(RemoteIME.SCAN_SERVICES_FINISH,0,0,services);
			}
		}
	}
	
	 /**
     * 向RemoteIME发送扫描结果
     * 
     */
    private void sendResultMessage(int what, int arg1, int arg2, Object obj) {
        Log.d(TAG, "sendResultMessage");
    	if(mSendResultHandler != null){
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            mSendResultHandler.sendMessage(msg);
        }else
        	Log.d(TAG, "mSendResultHandler is null!");	
    }
    
    public List<Map<String, Object>> getServices(){
    	return services;
    }

}
