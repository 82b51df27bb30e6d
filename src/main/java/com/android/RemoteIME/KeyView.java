/*
 * Runs a full-screen remote-control screen whose key views call back into this activity by method
 * name on each touch. Handlers turn touches into Key, SwitchKeyMode, Touch, Picture and MSensor
 * objects and post them through sendCmdMessage to SendThread's handler. In onResume the activity
 * passes myMessageHandler to SendThread and ReceiveThread, and that handler closes the screen on
 * disconnect or shows a received picture. The accelerometer listener is registered only while the
 * sensor lock key is on and is removed again in onPause.
 */
package com.android.RemoteIME;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ConnectToRemote.RemoteIME.R;

public class KeyView extends Activity implements View.OnClickListener {
	
	private Handler mSendCmdHandler = null;
	private SendThread mSendThread = null;
	private ReceiveThread mReceiveThread = null;
	private Context context;
	/**
	 * True only while mSensorEventListener is registered; toggled by the sensor lock key and
	 * cleared in onPause.
	 */
	private boolean lock = false;
	/**
	 * Mouse-mode state, kept in step with mouse_mode's enabled state; static, so it is shared by
	 * every instance, and onCreate resets it to false.
	 */
	private static boolean flag = false;
	private Picture picture = null;
	private Resources resources = null;
	private DisplayMetrics metrics = new DisplayMetrics();
	private KeyImageView power = null;
	private KeyImageView menyu = null;
	private KeyImageView info = null;
	private KeyImageView back = null;
	private KeyImageView volume_mute = null;
	private KeyImageView mouse_mode = null;
	private KeyImageView touch_view = null;
	private KeyImageView media_fast_back = null;
	private KeyImageView media_fast_forward = null;
	private KeyImageView media_low_back = null;
	private KeyImageView media_low_forward = null;
	private KeyImageView media_play_stop_button = null;
	private KeyImageView media_record_button = null;
	private KeyImageView zoom_min_button = null;
	private KeyImageView zoom_pl_button = null;
	private KeyImageView microfone_button = null;
	private KeyImageView tv_boutton = null;
	private KeyImageView up_button = null;
	private KeyImageView left_button = null;
	private KeyImageView right_button = null;
	private KeyImageView down_button = null;
	private KeyImageView ok_button = null;
	private KeyImageView vol_pl = null;
	private KeyImageView vol_min = null;
	private KeyImageView chanel_up = null;
	private KeyImageView chanel_down = null;
	private KeyImageView keyboard_view = null;
	private KeyImageView button_number_0 = null;
	private KeyImageView button_number_1 = null;
	private KeyImageView button_number_2 = null;
	private KeyImageView button_number_3 = null;
	private KeyImageView button_number_4 = null;
	private KeyImageView button_number_5 = null;
	private KeyImageView button_number_6 = null;
	private KeyImageView button_number_7 = null;
	private KeyImageView button_number_8 = null;
	private KeyImageView button_number_9 = null;
	private KeyImageView home_button = null;
	private KeyImageView delete_button = null;
	private KeyImageView apersand_button = null;
	private KeyImageView search_button = null;
	private KeyImageView b_button = null;
	private KeyImageView y_button = null;
	private KeyImageView g_button = null;
	private KeyImageView r_button = null;
	private KeyImageView button_switch = null;
	private SensorManager mSensorManager = null;
	private Sensor mSensor = null;
	private SensorEventListenerImpl mSensorEventListener;
	private int orientation = 0;
	private int mRate = 0;
	private static final String TAG = "KeyView";
	private static int code = 202;
	private boolean deleteSetted;
	int i = 220;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// A window feature must be requested before setContentView, and the layout must be set
		// before createAllbutton can find any views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		orientation = this.getResources().getConfiguration().orientation;
		resources = context.getResources();
		createAllbutton();
		// Starts in touch mode to match flag = false; sendKey reads mouse_mode.isEnabled() to
		// remap key value 11.
		mouse_mode.setEnabled(false);
		flag = false;
		
		mSensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
		mRate = SensorManager.SENSOR_DELAY_NORMAL;
		// The sensor is only fetched here; nothing is registered until the sensor lock key is
		// pressed.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		mSensorEventListener = new SensorEventListenerImpl();
	}

	public void onPause() {
		super.onPause();
		// Unregistering on pause stops sensor data from being sent while the screen is hidden; the
		// key must then be pressed again to re-register.
		if (lock) {
			Log.d(TAG, "unlock");
			mSensorManager.unregisterListener(mSensorEventListener);
			lock = false;
		}
	}
	
	public void onResume() {
		super.onResume();
		// Both threads are process-wide singletons; handing them myMessageHandler makes their
		// results arrive on this activity's main thread.
		mSendThread = SendThread.getInstance();
		mSendThread.set(myMessageHandler);
		// May still be null if the send thread has no handler yet; sendCmdMessage fetches it again
		// when that happens.
		mSendCmdHandler = mSendThread.getHandler();
		mReceiveThread = ReceiveThread.getInstance();
		mReceiveThread.set(myMessageHandler, mSendThread);
		lock = false;
	}

	class SensorEventListenerImpl implements SensorEventListener{

		@Override
		public void onAccuracyChanged(Sensor sensor, int arg1) {
		}

		/**
		 * Wraps the three accelerometer axes and the accuracy in an MSensor and sends it for every
		 * reading, at the SENSOR_DELAY_NORMAL rate.
		 */
		public void onSensorChanged(SensorEvent event) {
			Log.d("TESTING", "SensorEventListenerImpl");
			float valuesX = event.values[0];
			float valuesY = event.values[1];
			float valuesZ = event.values[2];
			int accuracy = event.accuracy;
			MSensor mSensor = new MSensor(RemoteIME.mService, valuesX, valuesY, valuesZ, accuracy);
			sendCmdMessage(SendThread.CMD_SEND_SENSOR, 0, 0, mSensor);// sensor data
		}
	}
	
	private void createAllbutton() {
		//Button
		touch_view = (KeyImageView) findViewById(R.id.touch_view);
		touch_view.setOnClickListener(this);
		power = (KeyImageView) findViewById(R.id.button_power);
		menyu = (KeyImageView) findViewById(R.id.button_menu);
		info = (KeyImageView) findViewById(R.id.button_info);
		back = (KeyImageView) findViewById(R.id.button_back);
		volume_mute = (KeyImageView) findViewById(R.id.button_mute);
		mouse_mode = (KeyImageView) findViewById(R.id.button_select);
		media_fast_back = (KeyImageView) findViewById(R.id.fast_back);
		media_fast_forward = (KeyImageView) findViewById(R.id.fast_forward);
		media_record_button = (KeyImageView) findViewById(R.id.media_record);
		media_play_stop_button = (KeyImageView) findViewById(R.id.media_playe_pouse);
		media_low_back = (KeyImageView) findViewById(R.id.media_low_back);
		media_low_forward = (KeyImageView) findViewById(R.id.media_low_forward);
		zoom_min_button = (KeyImageView) findViewById(R.id.zoom_min);
		zoom_pl_button = (KeyImageView) findViewById(R.id.zoom_pl);
		vol_min= (KeyImageView) findViewById(R.id.button_vol_minus);
		vol_pl = (KeyImageView) findViewById(R.id.button_vol_plus);
		right_button = (KeyImageView) findViewById(R.id.button_right);
		left_button = (KeyImageView) findViewById(R.id.button_left);
		// Returning false leaves key events on this view to default handling.
		left_button.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		up_button = (KeyImageView) findViewById(R.id.button_up);
		down_button = (KeyImageView) findViewById(R.id.button_down);
		ok_button = (KeyImageView) findViewById(R.id.button_ok);
		home_button = (KeyImageView) findViewById(R.id.button_home);
		chanel_up = (KeyImageView) findViewById(R.id.button_chanel_pl);
		chanel_down = (KeyImageView) findViewById(R.id.button_chanel_min);
		button_number_0 = (KeyImageView) findViewById(R.id.button_0);
		button_number_1 = (KeyImageView) findViewById(R.id.button_1);
		button_number_2 = (KeyImageView) findViewById(R.id.button_2);
		button_number_3 = (KeyImageView) findViewById(R.id.button_3);
		button_number_4 = (KeyImageView) findViewById(R.id.button_4);
		button_number_5 = (KeyImageView) findViewById(R.id.button_5);
		button_number_6 = (KeyImageView) findViewById(R.id.button_6);
		button_number_7 = (KeyImageView) findViewById(R.id.button_7);
		button_number_8 = (KeyImageView) findViewById(R.id.button_8);
		button_number_9 = (KeyImageView) findViewById(R.id.button_9);
		keyboard_view = (KeyImageView) findViewById(R.id.button_keyboard);
		search_button = (KeyImageView) findViewById(R.id.button_search);
		tv_boutton = (KeyImageView) findViewById(R.id.button_tv);
		microfone_button = (KeyImageView) findViewById(R.id.button_microfone);
		delete_button = (KeyImageView) findViewById(R.id.button_delete);
		apersand_button = (KeyImageView) findViewById(R.id.button_apersand);
		r_button = (KeyImageView) findViewById(R.id.button_R);
		g_button = (KeyImageView) findViewById(R.id.button_G);
		y_button = (KeyImageView) findViewById(R.id.button_Y);
		b_button = (KeyImageView) findViewById(R.id.button_B);
		button_switch = (KeyImageView) findViewById(R.id.button_switch);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("TESTING_KEY", "onKeyDown keyCode= " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		Log.d("TESTING_KEY", "onKeyLongPress keyCode= " + keyCode);
		return super.onKeyLongPress(keyCode, event);
	}
	
	/**
	 * The mouse-switch key changes mode only on ACTION_UP; ACTION_DOWN just sends the mode about
	 * to be set. Starting in touch mode (flag false): DOWN sends mode 1, then UP enables
	 * mouse_mode, makes it opaque, sets flag and sends 1 again. Other keys forward only DOWN and
	 * UP, so MOVE and CANCEL are dropped. Send values 168 and 169 go out as 89 and 90, and 11 goes
	 * out as 201 while mouse mode is on; all others are sent unchanged.
	 */
	public void sendKey(View view, MotionEvent event) {
		
		KeyImageView mKey = (KeyImageView) view;
		int actionKey = event.getAction();
		
		if (mKey.getSendValue().equals(getResources()
				.getInteger(R.integer.keycode_mouse_switch))) {
			if (!flag) {
				if (event.getAction()==MotionEvent.ACTION_UP) {
					mouse_mode.setEnabled(true);
					Log.d(TAG, "clicke <---");
					// ImageView alpha runs from 0 to 255: 255 is fully opaque in mouse mode, and
					// 125 below dims the key to about half in touch mode.
					mouse_mode.setAlpha(255);
					Log.d(TAG, "Change to MOUSE Mode");
					flag = true;
					sendCmdMessage(SendThread.CMD_SEND_KEY_MODE, 0, 0,
							new SwitchKeyMode(RemoteIME.mService, event.getAction(), mKey.getSendValue(), 1));
				}
				else if (event.getAction()==MotionEvent.ACTION_DOWN) {
					sendCmdMessage(SendThread.CMD_SEND_KEY_MODE, 0, 0,
							new SwitchKeyMode(RemoteIME.mService, event.getAction(), mKey.getSendValue(), 1));
				}
			}
			else {
				if (event.getAction()==MotionEvent.ACTION_UP) {
					mouse_mode.setEnabled(false);
					mouse_mode.setAlpha(125);
					Log.d(TAG, "Change to TOUCH Mode");
					flag = false;
					sendCmdMessage(SendThread.CMD_SEND_KEY_MODE, 0, 0,
							new SwitchKeyMode(RemoteIME.mService, event.getAction(), mKey.getSendValue(), 0));
				}
				else if (event.getAction()==MotionEvent.ACTION_DOWN) {
					sendCmdMessage(SendThread.CMD_SEND_KEY_MODE, 0, 0,
							new SwitchKeyMode(RemoteIME.mService, event.getAction(), mKey.getSendValue(), 0));
				}	
			}
		}
		else {
			switch (actionKey) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				Key myKey;
					if (mKey.getSendValue().intValue() == 168) {
						myKey = new Key(RemoteIME.mService, event.getAction(), 89);
					} else if (mKey.getSendValue().intValue() == 169) {
						myKey = new Key(RemoteIME.mService, event.getAction(), 90);
					} else if (mKey.getSendValue().intValue() == 11 && mouse_mode.isEnabled()) {
						myKey = new Key(RemoteIME.mService, event.getAction(), 201);
					} else {
						myKey = new Key(RemoteIME.mService, event.getAction(), mKey.getSendValue());
					}
					Log.d("TESTING", "---> Touch mKey.getAction()= " + myKey.getAction() + " mKey.getKeyCode()= " + myKey.getKeyCode());
					sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, myKey);
			}
		}
	}
	
    /**
     * Acts only on ACTION_UP and chooses the action by the key's description text.
     */
    public void openButton(View view, MotionEvent event) {
    	KeyImageView mKey = (KeyImageView) view;
    	if (event.getAction() == MotionEvent.ACTION_UP) {
    		if (mKey.getKeyDescription().equals("sensor lock")) {
    			if (!lock) {
    				Log.d(TAG, "lock");
    				mKey.setImageResource(R.mipmap.clicke);
    				// Registration and the lock flag change together, so onPause knows whether
    				// there is a listener to remove.
    				mSensorManager.registerListener(mSensorEventListener, mSensor, mRate);
    				lock = true;
    			}
    			else {
    				Log.d(TAG, "unlock");
    				mKey.setImageResource(R.mipmap.clike_2);
    				mSensorManager.unregisterListener(mSensorEventListener);
    				lock = false;
    			}
    		} else if (mKey.getKeyDescription().equals("keyboard")) {
            	Intent browse =  new Intent(KeyView.this,KeyBoard.class);
        		this.startActivity(browse);
        		// Finishing this activity leaves only the keyboard screen on the back stack.
        		finish();
            }
    	}
    }
    
    
	/**
	 * Scales the touch point from view size to the remote size, then halves it. For example, a
	 * view 540 wide, a remote width of 1080 and x = 270 give 270 * 1080 / 540 = 540, which is sent
	 * as 270.
	 */
	public void onTouch(View view, MotionEvent event) {
		KeyImageView mview = (KeyImageView) view;
		int width = mview.getWidth();
		int height = mview.getHeight();
		Log.d(TAG, "onTouch:" + width + " " + height + " " + RemoteIME.mService.getWidth() + " " + RemoteIME.mService.getHeigt());
		int x_Map = switchTouchXY((int)event.getX(), width, RemoteIME.mService.getWidth());
		int y_Map = switchTouchXY((int)event.getY(), height, RemoteIME.mService.getHeigt());
		sendCmdMessage(SendThread.CMD_SEND_TOUCH, 0, 0, 
				new Touch(RemoteIME.mService,event.getAction(), x_Map / 2, y_Map /2));
	}
	
	public void getPicture(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			sgetPicCmd();
		}
	}
	
    /**
     * The requested height is the display height minus the root layout's height; a 1920 display
     * with a 1200 layout asks for 720.
     */
    public void sgetPicCmd() {
    	Display display = getWindowManager().getDefaultDisplay(); 
    	int width = display.getWidth();  
    	int height = display.getHeight(); 
        RelativeLayout layoutRoot = (RelativeLayout) findViewById(R.id.RelativeLayoutKeyView);
    	height = height - layoutRoot.getHeight();
    	picture = new Picture(RemoteIME.mService, width, height);
    	sendCmdMessage(SendThread.CMD_SEND_GET_PICTURE, 0, 0, picture);
    }
    
    // maps a coordinate from the view size to the remote screen size
    public int switchTouchXY(int xy, int view, int mobile) {
    	return xy * mobile / view;
    }
    
    /**
     * When no send handler exists, the message is dropped, and the handler is fetched again so
     * that later calls can be delivered.
     */
    private void sendCmdMessage(int what, int arg1, int arg2, Object obj) {
    	if (mSendCmdHandler != null) {
    		Message msg = Message.obtain();
    		Log.d("TESTING", "what= " + what);
    		Log.d("TESTING", "arg1= " + arg1);
    		Log.d("TESTING", "arg2= " + arg2);
    		Log.d("TESTING", "obj= " + obj);
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj  = obj;
            mSendCmdHandler.sendMessage(msg);
    	} 
    	else {
    		mSendCmdHandler = mSendThread.getHandler();
       		Log.d(TAG, "mSendCmdHandler is null!");
    	}
    }

    public void showFrame(byte[] stream) {//show remote picture
    	if (stream != null) {
    		// Byte 0 is the reply's command byte, so decoding starts at offset 1 and covers the
    		// remaining length - 1 bytes.
    		Bitmap bitmap = BitmapFactory.decodeByteArray(stream, 1, stream.length - 1);
    		KeyImageView mbutton = (KeyImageView) findViewById(R.id.touch_view);
    		mbutton.setImageBitmap(bitmap);
    	}
    }
    
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * it is bound to the main Looper and may touch views.
	 */
	Handler myMessageHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                
            case SendThread.CMD_DISCONNECT:
        		// Marks the service idle and stores that through RemoteIME.db before closing the
        		// screen.
        		RemoteIME.mService.setConnected("idle");
        		RemoteIME.db.update(RemoteIME.mService);
            	KeyView.this.finish();
            	break;
            	
            case SendThread.CMD_SEND_GET_PICTURE:
            	// ReceiveThread posts this message with no payload, so the picture is read from
            	// RemoteClient's current input buffer.
            	byte[] b = RemoteClient.getinstance().getIn_stream(); //data received from the server
            	if (b != null) {
	            	// A wrong command byte is only logged; the buffer is still passed to
	            	// showFrame.
	            	if (6 != b[0]) {
	            		Log.d(TAG, "server send ack cmd error, cmd:" + b[0]);
	            	}
	            	showFrame(b);
            	}
            	break;
            	
            default:
            	break;
            }
            super.handleMessage(msg);
        }
    };
    
	@Override
	public void onClick(View v) {
		// A click on the touch area is sent as a DOWN then an UP of key 201, the same code sendKey
		// uses for key 11 in mouse mode.
		if (v.getId() == R.id.touch_view) {
			Key myKey = new Key(RemoteIME.mService, MotionEvent.ACTION_DOWN, 201);
			Key myKey2 = new Key(RemoteIME.mService, MotionEvent.ACTION_UP, 201);
			Log.d("TESTING", "---> Click mKey.getAction()= " + myKey.getAction() + " mKey.getKeyCode()= " + myKey.getKeyCode());
			Log.d("TESTING", "---> Click mKey.getAction()= " + myKey2.getAction() + " mKey.getKeyCode()= " + myKey2.getKeyCode());
			sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, myKey);
			sendCmdMessage(SendThread.CMD_SEND_KEY, 0, 0, myKey2);
		}
		
	}
}
