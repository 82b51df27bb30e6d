/*
 * Declares a Button whose styled attributes give a key type, a description, a numeric send value
 * and, optionally, the name of a touch handler method. When a handler name is present, each touch
 * is forwarded by reflection to a public method of that name on the view's Context, taking (View,
 * MotionEvent). The three getters expose the attribute values to that handler.
 */
package com.android.RemoteIME;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.ConnectToRemote.RemoteIME.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KeyButton extends Button {
    
	private final String onTouchEvent;
	private final String keyType;
	private final String keyDescription;
	private final Integer sendValue;
	
	public KeyButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
    
    public KeyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The numeric arguments to getString and getInteger are positions in the
        // R.styleable.KeyButton array, not attribute ids, so they must follow that array's order.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyButton, defStyleAttr, 0);
        onTouchEvent = a.getString(1);
        keyType = a.getString(3);
        keyDescription = a.getString(0);
        // A missing send value comes back as -1.
        sendValue = a.getInteger(2, -1);

        if (onTouchEvent != null) {
        	this.setOnTouchListener(new OnTouchListener() {
                private Method mHandler;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
					// The Method is looked up once, on the first touch, and cached in this
					// listener; getMethod finds only public methods, including inherited ones.
					if (mHandler == null) {
						try {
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
									+ " on KeyButton " + KeyButton.this.getClass() + idText, e);
						}
					}

					try {
						mHandler.invoke(getContext(), new Object[] { v, event });
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(
								"Could not execute non "
								+ "public method of the activity", e);
					} catch (InvocationTargetException e) {
						throw new IllegalStateException(
								"Could not execute method of the activity", e);
					}
                	// Returning false leaves the touch unconsumed, so the Button's own touch
                	// handling (pressed state, click listeners) still runs after the reflected
                	// handler.
                	return false;
                }
        	});
        }
        
        // The TypedArray must be recycled after use; every value is copied into fields before
        // this, and the listener never reads the array.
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
