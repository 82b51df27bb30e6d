/*
 * Declares an image view with the same styled attributes and reflective touch dispatch as
 * KeyButton, plus debug logging of the parsed values and of each touch. A touch looks up, once, a
 * public (View, MotionEvent) method on the Context whose name comes from the attributes, then
 * invokes it with the view and event. The key type, description and send value stay readable
 * through getters, which is how the activity's handlers tell one key from another.
 */
package com.android.RemoteIME;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.ConnectToRemote.RemoteIME.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KeyImageView extends AppCompatImageView {
    
	private final String onTouchEvent;
	private final String keyType;
	private final String keyDescription;
	private final Integer sendValue;
	
	public KeyImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
    
    public KeyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the KeyButton styleable, so both classes accept the same XML attributes; the
        // numeric indexes are positions in that array, and a missing send value becomes -1.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyButton, defStyleAttr, 0);
        onTouchEvent = a.getString(1);
        keyType = a.getString(3);
        keyDescription = a.getString(0);
        sendValue = a.getInteger(2, -1);
        Log.d("TESTING", "keyType= " + keyType);
        Log.d("TESTING", "keyDescription= " + keyDescription);
        Log.d("TESTING", "sendValue= " + sendValue);
        
        if (onTouchEvent != null) {
        	this.setOnTouchListener(new OnTouchListener() {
                private Method mHandler;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                	Log.d("TESTING", "mHandler= " + mHandler);
                	Log.d("TESTING", "event= " + event);
                	Log.d("TESTING", "event.getAction()= " + event.getAction());
					// The lookup runs only while mHandler is null, so a failed lookup is retried
					// on the next touch after the exception propagates.
					if (mHandler == null) {
						try {
							// The handler must be public and declared on, or inherited by, the
							// Context's class; in KeyView the methods sendKey, openButton, onTouch
							// and getPicture have this signature.
							mHandler = getContext().getClass().getMethod(onTouchEvent,
									new Class[] { View.class, MotionEvent.class });
						} catch (NoSuchMethodException e) {
							int id = getId();
							String idText = id == NO_ID ? "" : " with id '"
									+ getContext().getResources().getResourceEntryName(
											id) + "'";
							throw new IllegalStateException("Could not find a method " +
									onTouchEvent + "(View) in the activity "
									+ getContext().getClass() + " for onTouch handler"
									+ " on KeyButton " + KeyImageView.this.getClass() + idText, e);
						}
					}

					try {
						// Exceptions thrown inside the handler arrive wrapped in
						// InvocationTargetException and are rethrown as IllegalStateException.
						mHandler.invoke(getContext(), new Object[] { v, event });
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(
								"Could not execute non "
								+ "public method of the activity", e);
					} catch (InvocationTargetException e) {
						throw new IllegalStateException(
								"Could not execute method of the activity", e);
					}
                	// False keeps the event unconsumed, so a click listener set on the same view,
                	// as KeyView does for touch_view, still receives the click.
                	return false;
                }
        	});
        }
        
        a.recycle();
    }

    public String getKeyType() {
        return keyType;
    }

    public String getKeyDescription() {
    	return keyDescription;
    }
    
    public Integer getSendValue() {
    	return sendValue;
    }
}
