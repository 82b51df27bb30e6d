/*
 * Main screen of the remote client: it lists servers found on the local network, keeps them in a
 * DataBases table, and lets the user scan, add one by address, mark and delete rows, and connect.
 * In onCreate, with a network present, a ScanReceived thread starts and runs for the life of the
 * process. It saves each reply to the table and posts SCAN_SERVICES_FINISH to myMessageHandler,
 * which reloads mServices from the table and rebuilds the list. A click sends CMD_CONNECT to the
 * SendThread handler taken in onResume. The reply comes back to myMessageHandler, which updates
 * the rows and, on success, opens KeyView. mServices holds one map per server, with a Service
 * under "service", and is reloaded from the table before display.
 */
package com.android.RemoteIME;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.ToggleButton;

import com.ConnectToRemote.RemoteIME.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onCreate builds the list, the buttons and the database only when a network is active; mNetOpen
 * records whether that happened.
 */
public class RemoteIME extends Activity{
	private static final String TAG = "RemoteIME";
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_SORT_ID          	 = 5;
	private static final int DIALOG_EDIT_ID          	 = 4;
	private static final int DIALOG_SERVER_CONNECT_FAIL  = 3;
	private static final int DIALOG_SERVER_USED          = 2;
    private static final int DIALOG_NO_WIFI              = 1;
    /**
     * Also used as a message code in myMessageHandler, so its value must differ from
     * SCAN_SERVICES_FINISH and SendThread.CMD_CONNECT there.
     */
    static final int DIALOG_IP_NOEXIST_ID                = 10;
    private static final int DIALOG_SAME_IP_ID           = 9;
    private static final int DIALOG_INPUTIP_ERROR_ID     = 8;
    private static final int DIALOG_INPUTIP_ID        	 = 7;
    private static final int DIALOG_HELP_ID            	 = 6;
    /**
     * The two dialogs are kept in fields so onPrepareDialog and the button listeners can reach
     * their views; input_ip is the address dialog's text field.
     */
    private AlertDialog edit_dialog 	= null;
    private AlertDialog inputip_dialog 	= null;
    private EditText input_ip       	= null;
    
    /**
     * Non-null only while the scan progress dialog is up. It is cleared by whichever comes first:
     * the first scan reply, the 8000 ms timer or the back key.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Message code that ScanReceived posts after every reply it gets; it is public so that thread
     * can use it.
     */
    public static final int SCAN_SERVICES_FINISH  = 263;
   
    /**
     * mRemoteClient and mIP stay null when onCreate found no network.
     */
    private RemoteClient mRemoteClient = null;
    private IP mIP                     = null;
    /**
     * Set once in onCreate; public and static, so it can be reached without this activity
     * instance.
     */
    public static DataBases db         = null;
    /**
     * Obtained from SendThread in onResume; it is null before that, and sendCmdMessage then sends
     * nothing.
     */
    private Handler mSendCmdHandler = null;
    private SendThread mSendThread = null;
    private List<Map<String, Object>> mServices = null;
    
    private ListView mListView = null;
    private Button btn_scan  = null;
    private ToggleButton btn_mode = null;
    private Button btn_sort  = null;
    private Button btn_edit  = null;
    private Button btn_help  = null;
    private Button btn_close = null;
    /**
     * The service the latest connect request was made for, set by connectService.
     */
    public static Service mService = null;
    /**
     * Set first in onCreate, before the network check, so it holds this activity even when nothing
     * else is set up.
     */
    public static Context context = null;
    /**
     * onPause and onDestroy test this before they touch btn_mode or the database, since both are
     * null when onCreate found no network.
     */
    private boolean mNetOpen = false;
    /**
     * Time of the back press that armed exit; a second press within 2000 ms of it closes the app.
     */
    private long exitTime = 0;

    /**
     * Keys of the display rows built by getData. TYPE, CONNECTED and SEL hold drawable ids and
     * NAME holds the IP string, and the click handler reads state back by comparing those ids.
     * MAP_ITEM_SERVICE names the same "service" key that mServices rows are written and read with
     * literally.
     */
    public static final String MAP_ITEM_TYPE      = "item_type";
    public static final String MAP_ITEM_NAME      = "item_name";
    public static final String MAP_ITEM_RESOLUTION = "item_resolution";
    public static final String MAP_ITEM_CONNECTED = "item_connected";
    public static final String MAP_ITEM_SEL       = "item_sel";
    public static final String MAP_ITEM_SERVICE   = "service";
       
	//Activity初始化
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		//set Activity Feature
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
        // getActiveNetworkInfo returns null when no network is connected. Any active network
        // passes, not Wi-Fi only. Without one only the dialog is shown, every field stays null and
        // mNetOpen stays false.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) 
        	showDialog(DIALOG_NO_WIFI);
        else{
        	mRemoteClient = RemoteClient.getinstance();
        	String ipStr = mRemoteClient.getLocalIpAddress();
        	// mIP, built from the phone's local address, is the object ScanSend takes its address
        	// list from.
        	mIP = new IP(ipStr);
        	db = new DataBases(this);
        	// UdpInit runs before the receiver starts, because the receiver calls UdpIpRecv in a
        	// loop from its first step.
        	mRemoteClient.UdpInit();
        	ScanReceived scanReceived = new ScanReceived(mRemoteClient, mIP, db, myMessageHandler);
        	scanReceived.start();
        	// Rows saved in earlier sessions are shown at once; only an empty table starts a scan
        	// by itself. initScanView runs while mListView is still null, so its displayListView
        	// does nothing, and initListView then builds the adapter from the emptied list.
        	mServices = db.getDatas();
        	if(mServices.size() <= 0)
        		initScanView();
        	
        	
        	
        	// initListView sets the content view, so it must precede initTopBar, whose
        	// findViewById calls would otherwise return null.
        	initListView();
    		initTopBar();
    		mNetOpen = true;
        }
	}
	
	
	/*
	 * 恢复主界面时，重新获取发送线程并刷新列表
	 */
	@Override
	public void onResume(){
		super.onResume();
		// SendThread is a shared instance that is handed this activity's handler on every resume.
		// Connect replies therefore come back to myMessageHandler as CMD_CONNECT.
		mSendThread = SendThread.getInstance();
		mSendThread.set(myMessageHandler);
		mSendCmdHandler = mSendThread.getHandler();
		// db is null when no network was found; mServices then stays null, and displayListView
		// does nothing because mListView is null too.
		if(db != null)
        	mServices = db.getDatas();
        displayListView();
	}
	
	/*
	 * 暂停时，退出选择模式并清除标记
	 */
	@Override
	public void onPause(){
		super.onPause();
		// Leaving the screen also leaves select mode and unmarks every row in the table. The list
		// is not redrawn here; onResume reloads and redraws it.
		if(mNetOpen){
			btn_mode.setChecked(false);
			clearMark();
		}
	}
	/*
	 * 销毁时，关闭UDP并清除连接状态
	 */
	@Override
	public void	onDestroy(){
		super.onDestroy();
		if(mRemoteClient != null)
			mRemoteClient.UdpClose();
		// Rows still "connected" are written back as idle and unmarked, so the next start shows
		// none connected.
		if(mNetOpen){
			clearConnected();
		}
	}
	
	/**
	 * Keydown Event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down action of the back key is taken. Returning true keeps the default back
		// handling, which would finish the activity, from running.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// Back also closes the scan progress dialog. Nulling the field makes the 8000 ms timer
			// and the scan message skip it.
			if(mProgressDialog != null){
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
			// exitTime starts at 0, so the first press always just arms. Example: presses at 10000
			// and 11500 ms differ by 1500, which is not above 2000, so the app exits. A press at
			// 12500 instead re-arms. System.exit ends the process, and with it the endless
			// ScanReceived thread.
			if((System.currentTimeMillis()-exitTime) > 2000){
				exitTime = System.currentTimeMillis();
			}else{
					finish();
		            System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//显示对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this once per id and caches the dialog; later showDialog calls reuse it,
		// after onPrepareDialog.
		switch (id) {
		// Confirm ends the process, since without a network no field of this activity is set up.
		case DIALOG_NO_WIFI:
			return new AlertDialog.Builder(this).setTitle(R.string.network_not_ready).setPositiveButton(R.string.confirm,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        finish();
	                        System.exit(0);
	                    }
	            }).create();
		case DIALOG_SERVER_USED:
			return new AlertDialog.Builder(this).setTitle(R.string.server_used).setPositiveButton(R.string.confirm,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	
	                    }
	            }).create();
		// Shown by myMessageHandler when a connect reply's state is anything but "connected".
		case DIALOG_SERVER_CONNECT_FAIL:
			return new AlertDialog.Builder(this).setTitle(R.string.server_not_ready).setPositiveButton(R.string.confirm,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	
	                    }
	            }).create();
		case DIALOG_EDIT_ID:
		{
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
			// The edit dialog has no builder buttons; its list and close button are wired in
			// onPrepareDialog each time it is shown.
			View layout = inflater.inflate(R.layout.edit_dialog_layout,(ViewGroup) findViewById(R.id.layout_root_edit));
			edit_dialog = new AlertDialog.Builder(this).setView(layout).create();
			return edit_dialog;
		}
		case DIALOG_INPUTIP_ID:
		{
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.inputip_dialog_layout,(ViewGroup) findViewById(R.id.layout_root_inputip));
			// Kept in a field so the confirm listener below can read what was typed.
			input_ip = (EditText)layout.findViewById(R.id.inputip);
			inputip_dialog = new AlertDialog.Builder(this).setTitle(R.string.input).setView(layout)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String ipString = input_ip.getText().toString();
					inputip_dialog.dismiss();
					if(ipString == null)
						showDialog(DIALOG_INPUTIP_ERROR_ID);
					else{
						// Checked on an IP of its own: CheckIPAddress keeps the parts it reads, and
						// mIP's parts are the phone's segment that a scan probes.
						if(new IP(ipString).getIp() == null)
							showDialog(DIALOG_INPUTIP_ERROR_ID);
						else{
							// Any address already in the table counts as a duplicate, whether it
							// was found by a scan or added here.
							if(db.getData(ipString) != null)
								showDialog(DIALOG_SAME_IP_ID);
							else{
								// The same single-address probe a scan sends. A reply goes through
								// ScanReceived, which stores it and triggers the list refresh.
								mRemoteClient.UdpIpsend(ipString);
								// An answer is stored by ScanReceived; still unstored after
								// 3000 ms, the address does not exist.
								myMessageHandler.postDelayed(new Runnable() {
									public void run() {
										if(db.getData(ipString) == null)
											myMessageHandler.sendEmptyMessage(DIALOG_IP_NOEXIST_ID);
									}
								}, 3000);
							}
						}
					}
					inputip_dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				// No action; the dialog closes by itself on either button.
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.create();
			return inputip_dialog;
		}
		case DIALOG_INPUTIP_ERROR_ID:
		{
			// Confirm reopens the address dialog; that dialog is reused, and nothing here clears
			// input_ip, so the old text is still there.
			return new AlertDialog.Builder(this).setTitle(R.string.input_ip_error).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDialog(DIALOG_INPUTIP_ID);
					}
				})
				.create();
		}
		case DIALOG_SAME_IP_ID:
		{
			return new AlertDialog.Builder(this).setTitle(R.string.same_ip).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDialog(DIALOG_INPUTIP_ID);
					}
				})
				.create();
		}
		case DIALOG_IP_NOEXIST_ID:
		{
			return new AlertDialog.Builder(this).setTitle(R.string.ip_no_exist).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDialog(DIALOG_INPUTIP_ID);
					}
				})
				.create();
		}
		default:
			break;
		}
		return null;
	}
	
	//创建对话框后，执行的工作
	@Override
	protected void onPrepareDialog(int id,Dialog dialog){
		// Runs on every showDialog of the edit dialog, after onCreateDialog has set edit_dialog,
		// so the adapter and listeners are rebuilt each time.
		switch(id){
		case DIALOG_EDIT_ID:
		{
			ListView listview = (ListView)edit_dialog.getWindow().findViewById(R.id.edit_listview);
			listview.setAdapter(getDialogListAdapter(DIALOG_EDIT_ID));
			listview.setOnItemClickListener(new OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent,View view, int position,long id) 
	            {
	            	// Positions follow the row order of getDialogListData: 0 is add, 1 is delete.
	            	switch(position)
	            	{
		            	case 0:
		            	{
		            		showDialog(DIALOG_INPUTIP_ID);
		            		break;
		            	}	
		            	case 1:
		            	{
		            		// Delete acts only in select mode. Each marked row is removed from the
		            		// table by IP, and the list is reloaded only if at least one was
		            		// removed; the toggle stays on afterward.
		            		if(btn_mode.isChecked()){
		            			List<Service> markArray = db.getMarkDatas();
		            			for(Service ser: markArray){
		            				db.delete("ip", ser.getIp());
		            			}
		            			if(markArray.size() > 0){
		            				mServices = db.getDatas();
		            				displayListView();
		            			}
		            		}
		            		break;
		            	}
	            	}
	                // The dialog closes after any choice, even a delete outside select mode that
	                // changed nothing.
	                edit_dialog.dismiss();
	            }
	        });
	        // A local variable, not the activity field of the same name.
	        Button btn_close = (Button)(edit_dialog.getWindow().findViewById(R.id.edit_btn_close));
	        btn_close.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            	edit_dialog.dismiss();
	            }
	        });
		}
	}
    }

	
	/*
	 * Button初始化，
	 */
	private void initTopBar() {
    	btn_scan = (Button)findViewById(R.id.btn_scan);
    	btn_scan.setOnClickListener(new OnClickListener()
    	{

			public void onClick(View v) {
				// Unmarks every row before the rescan; initScanView then empties the table anyway.
				btn_mode.setChecked(false);
				clearMark();
				initScanView();
			}
    	});
    	btn_mode = (ToggleButton)findViewById(R.id.butn_mode);
    	btn_mode.setChecked(false);
    	// Turning select mode off unmarks every row in the table and rebuilds the list so the mark
    	// images go away. Turning it on changes nothing until rows are clicked.
    	btn_mode.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	            	btn_mode.setChecked(isChecked);
	            	if(!btn_mode.isChecked()){
	            		clearMark();
	            		displayListView();
	            	}
	            }
        });
    	btn_edit = (Button)findViewById(R.id.btn_edit);
    	btn_edit.setOnClickListener(new OnClickListener()
    	{

			public void onClick(View v) {
				// Opens the add/delete menu built in onPrepareDialog.
				showDialog(DIALOG_EDIT_ID);
			}
    	});
	}
    
	
	
	
	
	/*
	 * 初始化listview
	 */
	private void initListView(){
        // Views exist only after this call; before it, findViewById for the list or buttons
        // returns null.
        setContentView(R.layout.browser_list);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(getAdapter(mServices));
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            	// Items are display rows from getData, so state is read back from their drawable
            	// ids. For example, MAP_ITEM_CONNECTED equal to service_used yields "used".
            	Map<String, Object> item = (Map<String, Object>)parent.getItemAtPosition(position);
    			boolean isMark = item.get(MAP_ITEM_SEL).equals(R.drawable.item_img_sel);
    			String serviceName = (String)item.get(MAP_ITEM_NAME);
    			String serviceResolution = (String)item.get(MAP_ITEM_RESOLUTION);
				// MAP_ITEM_NAME holds the server's IP, so this is the IP check the log message
				// names.
				if (serviceName == null) {
					Log.e(TAG, "ip is null!");
					return;
				}
				String serviceConnected = null;
				if (item.get(MAP_ITEM_CONNECTED).equals(R.drawable.service_connected)) {
					serviceConnected = "connected";
				} else if (item.get(MAP_ITEM_CONNECTED).equals(R.drawable.service_used)) {
					serviceConnected = "used";
				} else {
					serviceConnected = "idle";
				}
    			// Outside select mode, every connection state, including "connected" and "used",
    			// sends a connect request.
    			if(!btn_mode.isChecked()){
    				Service service = new Service(serviceName, serviceResolution, serviceConnected, isMark?"true":"false");
	        		Log.d(TAG, "connect State:" + service.getConnected());
	        		if(serviceConnected.equals("connected")){
	        			connectService(service);
	        		}else if(serviceConnected.equals("idle")){
	        			connectService(service);
	        		}else if(serviceConnected.equals("used")){
	        			connectService(service);
	        		}
    			}else{
    				Service service = null;
    				// In select mode the row's mark image flips in place, and the mark is written
    				// to the table through handleServicesMark. Only a notify is needed, because
    				// the changed map is the adapter's own row.
    				if(isMark){
    					item.put(MAP_ITEM_SEL, R.drawable.item_img_unsel);
    					service = new Service(serviceName, serviceResolution, serviceConnected, "false");
    				}else{
    					item.put(MAP_ITEM_SEL, R.drawable.item_img_sel);
    					service = new Service(serviceName, serviceResolution, serviceConnected, "true");
    				}
    				handleServicesMark(service);
    				updateListView();
    			}
            }
        });
	}
	
	/*
	 * 手机连接上WIFI后，进行scan操作
	 * 
	 */
	private void initScanView(){
		// Both the in-memory list and the table are emptied before probing, so only hosts that
		// answer this scan appear. ScanReceived saves each reply whose IP the table lacks.
		mServices.clear();
		db.deleteAll();
		displayListView();
		// Shown only if no progress dialog is up. It cannot be cancelled by touch; the first
		// reply, the timer or the back key closes it.
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(RemoteIME.this);
			mProgressDialog.setTitle(getResources().getString(R.string.searching));
			mProgressDialog.setMessage(getResources().getString(R.string.pleasewait));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		// Probes go out on the ScanSend thread; replies arrive on the ScanReceived thread started
		// in onCreate.
		ScanSend send = new ScanSend(mRemoteClient, mIP);
    	send.start();
    	
    	// Closes the progress dialog after 8000 ms when no reply has closed it already.
    	myMessageHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(mProgressDialog != null){
					mProgressDialog.cancel();
					mProgressDialog = null;
				}
				myMessageHandler.removeCallbacks(this);
			}
			
		}, 8000);
	}
	
	/**
	 * Built by a field initializer while the activity is constructed on the main thread, so the
	 * no-argument Handler binds to the main looper. Messages from ScanReceived, SendThread and the
	 * delayed address check are therefore handled on the UI thread.
	 */
	Handler myMessageHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SCAN_SERVICES_FINISH:
			{
				
				// Only the first reply finds the dialog open; each later reply just reloads and
				// redraws the list.
				if(mProgressDialog != null){
					mProgressDialog.cancel();
					mProgressDialog = null;
				}
				// The receiver thread's own list lacks the rows stored before it started, and keeps
				// rows that a later scan no longer finds; the table, where it saves each reply
				// first, holds the rows to show.
				mServices = db.getDatas();
				displayListView();
				break;
			}
			case SendThread.CMD_CONNECT:
			{
				//连接结果
				Service serv = (Service)msg.obj;
		        // handleServicesConnect updates mServices and the table first. Success opens
		        // KeyView without a redraw, since onResume redraws on return. Failure redraws from
		        // the updated mServices and shows the fail dialog.
		        handleServicesConnect(serv);
	        	if(serv.getConnected().equals("connected"))
	        		gotoKeyView();
	        	else{
	        		displayListView();
	        		showDialog(DIALOG_SERVER_CONNECT_FAIL);
	        	}
				break;
			}
			// Posted by the delayed check in the address dialog, so the dialog is shown from the
			// UI thread.
			case DIALOG_IP_NOEXIST_ID:
			{
				//该IP不存在
				showDialog(DIALOG_IP_NOEXIST_ID);
				break;
			}
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	/*
	 * 点击列表项后，向SendThread发送连接请求
	 * 
	 */
	private void connectService(Service serv){
		// The request object is also kept in the static mService.
		mService = serv;
		sendCmdMessage(SendThread.CMD_CONNECT,0,0,mService);
	}


	/*
	 * 切换到按键界面
	 * 
	 */
	private void gotoKeyView(){
       	// KeyView opens on top of this activity. This screen's onPause clears marks, and its
       	// onResume reloads the list on return.
       	Intent intent = new Intent(RemoteIME.this, KeyView.class);
       	startActivity(intent);
	}
	
	/*
	 * 更新或者显示ListView
	 * 
	 */
	private void displayListView(){
		// Builds a new adapter from mServices, sorted again, on every call; it does nothing before
		// initListView.
		if(mListView != null){
			mListView.setAdapter(getAdapter(mServices));
		}
	}
	private void updateListView(){
		if(mListView != null){
			// notifyDataSetChanged redraws from the adapter's current rows without rebuilding them
			// from mServices. The cast holds because getAdapter always installs a SimpleAdapter, a
			// BaseAdapter subclass.
			BaseAdapter bs =(BaseAdapter)mListView.getAdapter();
		        //接着就是调用adapter的notifyDataSetChanged()来刷新listview
			bs.notifyDataSetChanged();
		}
	}
	
	/**
     * 获取关联Listview适配器
     * @param serList
     * @return
     */
    private SimpleAdapter getAdapter(List<Map<String, Object>> serList) {
        // Each key in the from array is bound to the view id at the same index: icon, IP text,
        // state image and mark image. Resolution is stored in the row but not shown.
        SimpleAdapter adapter = new SimpleAdapter(this,getData(serList),
                R.layout.list_item, new String[] {MAP_ITEM_TYPE, MAP_ITEM_NAME, MAP_ITEM_CONNECTED, MAP_ITEM_SEL },
                new int[] { R.id.item_type, R.id.item_name, R.id.item_connected, R.id.item_sel});
        return adapter;
    }
    
    /**
     * 获取listview数据
     * @param serList
     * @return
     */
    private List<Map<String, Object>> getData(List<Map<String, Object>> serList) {
        // 存放列表项的数据
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        try {
            // Any exception, such as a row with no Service, ends the loop and returns the rows
            // built so far, unsorted.
            for (Map<String, Object> serMap : serList) {
                Service adev = (Service) serMap.get("service");
                Log.d(TAG, "get adapter date, ip:" + adev.getIp());
                Map<String, Object> infoMap = new HashMap<String, Object>();
                infoMap.put(MAP_ITEM_TYPE, R.drawable.comp_icon);
                infoMap.put(MAP_ITEM_NAME, adev.getIp());
                String str_Service_Connected  = adev.getConnected();
                // "connected" and "used" get their own images; any other state string shows as
                // idle.
                if(str_Service_Connected.equals("connected"))
                	infoMap.put(MAP_ITEM_CONNECTED, R.drawable.service_connected);
                else if(str_Service_Connected.equals("used"))
                	infoMap.put(MAP_ITEM_CONNECTED, R.drawable.service_used);
                else
                	infoMap.put(MAP_ITEM_CONNECTED, R.drawable.service_idle);
                infoMap.put(MAP_ITEM_RESOLUTION, adev.getResolution());
                if(adev.getMark()){
                    infoMap.put(MAP_ITEM_SEL, R.drawable.item_img_sel);
                }else{
                    infoMap.put(MAP_ITEM_SEL, R.drawable.item_img_unsel);
                }
                dataList.add(infoMap);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception when getDeviceListData(): ", e);
            return dataList;
        }
        if(!dataList.isEmpty()){
        	// IPs are compared as strings, not numbers. When the rest matches, a last part of 10
        	// sorts before 9, because '1' is less than '9'.
        	Collections.sort(dataList, new Comparator<Map<String, Object>>(){
        		public int compare(Map<String, Object> date1, Map<String, Object> date2){
        			return ((String)date1.get(MAP_ITEM_NAME)).compareTo(((String)date2.get(MAP_ITEM_NAME)));
        		}
        	});
        }
        return dataList;
    }

    private SimpleAdapter getDialogListAdapter(int id) {
        // Binds a dialog row's icon, text and mark-image keys to the dialog_item views at the same
        // index.
        SimpleAdapter adapter = new SimpleAdapter(this,getDialogListData(id),R.layout.dialog_item, new String[] { "item_type", "item_name", "item_sel" },
                new int[] { R.id.dialog_item_type, R.id.dialog_item_name, R.id.dialog_item_sel});
        return adapter;
    }

    private List<Map<String, Object>> getDialogListData(int id) {
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    	// Only the edit dialog gets rows, in the order add then delete, matching the positions
    	// onPrepareDialog switches on.
    	if(id == DIALOG_EDIT_ID){
        	Map<String, Object> infoMap = new HashMap<String, Object>();
            infoMap.put("item_type", R.drawable.dialog_item_type_add);
            infoMap.put("item_name", getText(R.string.edit_dialog_add_str));
            infoMap.put("item_sel", R.drawable.dialog_item_img_unsel);
            dataList.add(infoMap);
            Map<String, Object> infoMap1 = new HashMap<String, Object>();
            infoMap1.put("item_type", R.drawable.dialog_item_type_delete);
            infoMap1.put("item_name", getText(R.string.edit_dialog_delete_str));
            infoMap1.put("item_sel", R.drawable.dialog_item_img_unsel);
            dataList.add(infoMap1);
    	} 
        return dataList;
    }
    
    /*
     * 连接上service后，更新其他service的状态为idle；
     * 更新该连接service状态为connected,并更新数据库
     * name: handleServicesConnect and update this service status and DataBase
     */
    public void handleServicesConnect(Service serv){
    	// Rows whose IP matches take the reply's state. Any other row that was "connected" becomes
    	// "idle", so only the target can stay connected. Changed rows get a new Service, written
    	// to both the table and mServices. The mark is passed back as "true" or "false".
    	for (Map<String, Object> servObj : mServices){
			Service service = (Service) servObj.get("service");
			if(serv.getIp().equals(service.getIp())){
				service = new Service(service.getIp(), service.getResolution(), serv.getConnected(), service.getMark()?"true":"false");
				db.update(service);
				servObj.put("service", service);
			}
			else{
				if(service.getConnected().equals("connected")){
					service = new Service(service.getIp(), service.getResolution(), "idle", service.getMark()?"true":"false");
					db.update(service);
		    		servObj.put("service", service);
				}
			}
    	}
    }
    
    /**
     * Only the mark changes. It is written to the table because getMarkDatas, used by delete and
     * clearMark, reads it from there.
     */
    public void handleServicesMark(Service serv){
    	for (Map<String, Object> servObj : mServices){
			Service service = (Service) servObj.get("service");
			if(serv.getIp().equals(service.getIp())){
				service = new Service(service.getIp(), service.getResolution(), service.getConnected(), serv.getMark()?"true":"false");
				db.update(service);
				servObj.put("service", service);
			}
    	}
    }
	
	
	/*
     * 向“SendThread”发送消息
     * 
     */
    private void sendCmdMessage(int what, int arg1, int arg2, Object obj) {
        // Without the SendThread handler the message is not sent at all; the handler is fetched
        // again so a later call can succeed.
        if (mSendCmdHandler != null) {
        	Log.d(TAG, "send msg!");
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            mSendCmdHandler.sendMessage(msg);
        }else{
        	if(mSendThread != null)
        		mSendCmdHandler = mSendThread.getHandler();
        	Log.d(TAG, "mSendCmdHandler is null!");
        }
    }
    
    public void clearMark(){
    	Log.d(TAG, "clear mark!");
    	// Marked rows are written back unmarked; the other rows stay as they are.
    	List<Service> markService = db.getMarkDatas();
    	// mServices is reloaded to match the table, but nothing is redrawn here; callers redraw
    	// when they need to.
    	if(markService != null){
        	int size = markService.size();
    		for(int i=0; i<size; i++){
        		Service service = markService.get(i);
    			Service servi = new Service(service.getIp(), service.getResolution(), service.getConnected(), "false");
    			db.update(servi);
    		}
    	}
    	mServices = db.getDatas();
    }
    
    public void clearConnected(){
    	Log.d(TAG, "clear connected!");
    	// Only the table is changed: "connected" rows become idle and unmarked. The reloaded
    	// mServices maps keep their old Service objects.
    	mServices = db.getDatas();
    	for (Map<String, Object> servObj : mServices){
			Service service = (Service) servObj.get("service");
			if(service.getConnected().equals("connected")){
				service = new Service(service.getIp(), service.getResolution(), "idle", "false");
				db.update(service);
			}
    	}
    }
}
