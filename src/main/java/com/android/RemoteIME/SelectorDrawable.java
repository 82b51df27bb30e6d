/*
 * Builds a StateListDrawable from three drawable ids: pressed, then focused, then any other state.
 * States match in the order added, so pressed wins over focused.
 */
package com.android.RemoteIME;

import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;

public class SelectorDrawable {
	private Resources resources = null;
	
	public SelectorDrawable(Resources res){
		
		resources = res;
	}
	
	public StateListDrawable drawable(int focus, int select, int normal){
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed},resources.getDrawable(focus));
		drawable.addState(new int[]{android.R.attr.state_focused},resources.getDrawable(select));
		drawable.addState(new int[]{},resources.getDrawable(normal));
		return drawable;
	}
}
