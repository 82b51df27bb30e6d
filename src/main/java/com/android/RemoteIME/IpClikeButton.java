/*
 * Maps an on-screen key's view id and the current lock mode to a numeric key code, plus a flag
 * saying whether that code must be sent wrapped in shift. GetSendValue does all the work in one
 * switch and stores the code in _keyCode, which the caller reads back through get_keyCode. The two
 * calls must therefore run in that order on the same instance. The clik argument is KeyBoard's
 * lock mode: 0 for no lock, 1 after the caps area is tapped and 2 after the num area is tapped.
 */
package com.android.RemoteIME;

import android.util.Log;

import com.ConnectToRemote.RemoteIME.R;

public class IpClikeButton {


	static int caps_witdh = 97;
	static int caps_heigth = 149;
	
	static int num_witdh = 174;
	static int num_heigth = 150;
	
	
	// key code
	int _keyCode;

	// returns true when the key has to be sent together with shift
	public boolean GetSendValue(int id, int clik){
		
		// b stays false unless a branch asks for shift, so fixed keys and any unlisted id return
		// false.
		boolean b = false;
		
		Log.d("KEY_PROBLEM_SOLVING", "ID= "+id);
		Log.d("KEY_PROBLEM_SOLVING", "clik= "+clik);
		
		Log.d("ID ---  "+Integer.toString(id),"clik  ---- "+Integer.toString(clik));
		// If id matches no case, or clik is outside 0 to 2 on a mode-dependent key, _keyCode keeps
		// the previous call's value and that older code is stored again below.
		switch (id) {
			
		// The keys from here through key_at ignore clik: each always gives one fixed code and
		// never asks for shift.
		case R.id.key_enter:
				_keyCode = 68;
			break;
			
			
		case R.id.key_del:
			_keyCode = 69;
		
			break;

		
		case R.id.key_tab:
			_keyCode = 63;
		
			break;
			
		case R.id.keyalt:
			_keyCode = 60;
		
			break;
		case R.id.key_alt:
			_keyCode = 59;
			
			
			break;
		// Both shift buttons give 61, the same code KeyBoard sends around shifted keys. KeyBoard
		// tracks the held shift from the view id, not from the flag returned here.
		case R.id.keyshift:
			_keyCode = 61;
			
			
			break;
			
			
		case R.id.key_shift:
			_keyCode = 61;
			
			
			break;
		case R.id.key_space:
			_keyCode = 64;
			
			
			break;
			
		case R.id.key_at: 
			_keyCode = 79;
			
			
			break;
			
	
		// On the num layer comma and period both give 76, differing only in the flag: comma gives
		// 76 plain and period gives 76 with shift. These match key_semicolon's two results.
		case R.id.key_comma:
			Log.d("iddddddddddd  - -- 2131296315", Integer.toString(clik));
			if (clik == 0 || clik == 1) {

				_keyCode = 57;

			} else if (clik == 2) {

				_keyCode = 76;

			}

			break;
			
		case R.id.key_period: 
			Log.d("iddddddddddd  - -- 2131296316", Integer.toString(clik));
			if (clik == 0 || clik == 1) {

				_keyCode = 58;

			} else if (clik == 2) {

				b = true;
				_keyCode = 76;

			}

			break;

		
		case R.id.key_star:
			_keyCode = 29;
		
			break;
			
		case R.id.key_pound:
			_keyCode = 30;
		
			break;

		// Digit keys keep one code in every mode and ask for shift only on the num layer, while
		// caps leaves them unshifted. For example, key_3 gives 22 for clik 0 or 1 and 22 with
		// shift for clik 2.
		case R.id.key_0:
			
			
			if(clik == 0 || clik == 1){
				_keyCode = 19;
				
			}else if(clik == 2)
			{
				b = true;
				_keyCode = 19;
				
			}
			
			
		
			break;
			
		case R.id.key_1:
			if (clik == 0 || clik == 1) {

				_keyCode = 20;

			} else if (clik == 2) {

				b = true;
				_keyCode = 20;

			}
			break;
			
		case R.id.key_2:
			
			if (clik == 0 || clik == 1) {

				_keyCode = 21;

			} else if (clik == 2) {

				b = true;
				_keyCode = 21;

			}
			
			break;
			
		case R.id.key_3:
			
			
			if (clik == 0 || clik == 1) {

				_keyCode = 22;

			} else if (clik == 2) {

				b = true;
				_keyCode = 22;

			}
			
			
			break;
			
		case R.id.key_4:
			
			if (clik == 0 || clik == 1) {

				_keyCode = 23;

			} else if (clik == 2) {

				b = true;
				_keyCode = 23;

			}

			break;
			
		case R.id.key_5:
			
			if (clik == 0 || clik == 1) {

				_keyCode = 24;

			} else if (clik == 2) {

				b = true;
				_keyCode = 24;

			}
			
			break;
			
		case R.id.key_6:
			
			
			if (clik == 0 || clik == 1) {

				_keyCode = 25;

			} else if (clik == 2) {

				b = true;
				_keyCode = 25;

			}
			
			break;
			
		case R.id.key_7:
			
			if (clik == 0 || clik == 1) {

				_keyCode = 26;

			} else if (clik == 2) {

				b = true;
				_keyCode = 26;

			}
			
			break;
			
		case R.id.key_8:
			
			if (clik == 0 || clik == 1) {

				_keyCode = 27;

			} else if (clik == 2) {

				b = true;
				_keyCode = 27;

			}

			break;
			
		case R.id.key_9:
			
			if (clik == 0 || clik == 1) {

				_keyCode = 28;

			} else if (clik == 2) {

				b = true;
				_keyCode = 28;

			}

			break;


		// Letter keys send their code plain for clik 0 and the same code with shift for clik 1.
		// For clik 2 they switch to another key's code, with or without shift. For example, key_Y
		// gives 55, then 55 with shift, then 24 with shift, which is exactly what key_5 yields on
		// the num layer.
		case R.id.key_Z:
			
			if(clik == 0){
				_keyCode = 56;
				
			}else  if(clik == 1)
			{
				_keyCode = 56;
				b = true;
			
				
			}
			else if( clik == 2){
				// Z on the num layer gives 26 unshifted, the same code key_7 gives with no lock.
				_keyCode = 26;
				
			}
			
			
			break;
			
		case R.id.key_Y:
			
			
			if(clik == 0){
				_keyCode = 55;
				
			}else  if(clik == 1)
			{
				_keyCode = 55;
				b = true;
			
				
			}else if( clik == 2){
				b = true;
				_keyCode = 24;
				
			
				
			}
			
			break;
		
		case R.id.key_X:
			

			if(clik == 0){
				_keyCode = 54;
				
			}else  if(clik == 1)
			{
				_keyCode = 54;
				b = true;
				
			}else if( clik == 2){
				_keyCode = 27;
				
			}
			
			
			break;
			
		case R.id.key_W:
			

			if(clik == 0){
				_keyCode = 53;
				
			}else  if(clik == 1)
			{
				_keyCode = 53;
				b = true;
				
				
			}else if( clik == 2){
				_keyCode = 20;
			}

			
			break;
			
		case R.id.key_V:
		

			if(clik == 0){
				_keyCode = 52;
				
			}else  if(clik == 1)
			{
				_keyCode = 52;
				b = true;
				
			}else if( clik == 2){
				// V on the num layer gives 72, the same code key_equals always gives.
				_keyCode = 72;
			
				
			}

			
			break;
			
		case R.id.key_U:

			if(clik == 0){
				_keyCode = 51;
				
			}else  if(clik == 1)
			{
				_keyCode = 51;
				b = true;
				
			}else if( clik == 2){
				b = true;
				_keyCode = 26;
				
			}
			
			break;
			
		case R.id.key_T:
			
			if(clik == 0){
				_keyCode = 50;
				
			}else  if(clik == 1)
			{
				_keyCode = 50;
				b = true;
			}else if( clik == 2){
				// T on the num layer gives 83, the same code key_plus always gives.
				_keyCode = 83;
			}

									
			break;
			
		case R.id.key_S:
			
			if(clik == 0){
				_keyCode = 49;
				
			}else  if(clik == 1)
			{
				_keyCode = 49;
				b = true;
			}else if( clik == 2){
				_keyCode = 23;
			}

						
			break;
			
		case R.id.key_R:
			
			if(clik == 0){
				_keyCode = 48;
				
			}else  if(clik == 1)
			{
				_keyCode = 48;
				b = true;
			}else if( clik == 2){
				_keyCode = 28;
			}

			
			break;
			
		case R.id.key_Q:
			
			if(clik == 0){
				_keyCode = 47;
				
			}else  if(clik == 1)
			{
				_keyCode = 47;
				b = true;
				
			}else if( clik == 2){
				b = true;
				_keyCode = 27;
				
			}
			
			break;
			
		case R.id.key_P:
			
			if(clik == 0){
				_keyCode = 46;
			}else  if(clik == 1)
			{
				_keyCode = 46;
				b = true;
				
			}else if( clik == 2){
				b = true;
				_keyCode = 19;
				
			}

			
			break;
			
		case R.id.key_O:
			
			if(clik == 0){
				_keyCode = 45;
				
			}else  if(clik == 1)
			{
				_keyCode = 45;
				b = true;
				
			}else if( clik == 2){
				b = true;
				_keyCode = 28;
				
			}
			
			break;
			
		case R.id.key_N:
			
			
			if(clik == 0){
				_keyCode = 44;
				
			}else  if(clik == 1)
			{
				_keyCode = 44;
				b = true;
				
				
			}else if( clik == 2){
				b = true;
				// N on the num layer gives 58 with shift, the code key_period uses outside the num
				// layer.
				_keyCode = 58;
				
			}

			
			break;
			
			
		case R.id.key_M:
			
			if(clik == 0){
				_keyCode = 43;
				
			}else  if(clik == 1)
			{
				_keyCode = 43;
				b = true;
				
				
			}else if( clik == 2){
				b = true;
				_keyCode = 20;
				
			}
					
			break;
			
		
		case R.id.key_L:
			
			if(clik == 0){
				_keyCode = 42;
				
			}else  if(clik == 1)
			{
				_keyCode = 42;
				b = true;
				
				
			}else if( clik == 2){
				_keyCode = 77;
				
			}

			
			break;
			
		case R.id.key_K:
			

			if(clik == 0){
				_keyCode = 41;
			
				
			}else  if(clik == 1)
			{
				_keyCode = 41;
				b = true;
				
				
			}else if( clik == 2){
				b = true;
				_keyCode = 77;
				
			}

			
			break;
			
		case R.id.key_J:
			

			if(clik == 0){
				_keyCode = 40;
				
				
			}else  if(clik == 1)
			{
				_keyCode = 40;
				b = true;
				
			}else if( clik == 2){
				_keyCode = 74;
				
			}
						
			break;
			
			
		case R.id.key_I:
		

			if(clik == 0){
				_keyCode = 39;
				
			}else  if(clik == 1)
			{
				_keyCode = 39;
				b = true;
				
				
			}else if( clik == 2){
				b = true;
				_keyCode = 23;
				
			}

			
			break;
		
		case R.id.key_H:

			if(clik == 0){
				_keyCode = 38;
				
			}else  if(clik == 1)
			{
				_keyCode = 38;
				b = true;
				
			}else if( clik == 2){
				_keyCode = 73;
				
			}
			
			
			break;
			
		case R.id.key_G:
	
			if(clik == 0){
				_keyCode = 37;
				
				
			}else  if(clik == 1)
			{
				_keyCode = 37;
				b = true;
				
				
			}else if( clik == 2){
				_keyCode = 71;
				
			}

			
			break;
			
		case R.id.key_F:
			
			if(clik == 0){
				_keyCode = 36;
				
				
			}else  if(clik == 1)
			{
				_keyCode = 36;
				b = true;
				
			}else if( clik == 2){
				_keyCode = 25;
				
			}

			
			break;
			
		case R.id.key_E:

			if(clik == 0){
				
				_keyCode = 35;
				
			}else  if(clik == 1)
			{
				_keyCode = 35;
				b = true;
				
				
			}else if( clik == 2){
				_keyCode = 21;
				
			}
			
			
			
			break;
		case R.id.key_D:
			
			if(clik == 0){
				_keyCode = 34;
				
				
			}else  if(clik == 1)
			{
				_keyCode = 34;
				b = true;
				
				
			}else if( clik == 2){
				_keyCode = 24;
				
			}

		
			break;
			
		case R.id.key_C:
			
	
			if(clik == 0){
				_keyCode = 33;
				
			}else  if(clik == 1)
			{
				_keyCode = 33;
				b = true;
				
				
			}else if( clik == 2){
				_keyCode = 28;
				
			}

			
			break;
	
		case R.id.key_B:
			
			if(clik == 0){
				_keyCode = 32;
				
				
			}else  if(clik == 1)
			{
				_keyCode = 32;
				b = true;
				
				
			}else if( clik == 2){
				b = true;
				_keyCode = 57;
				
				
			}

	
			break;
			
		case R.id.key_A:

			if(clik == 0){
				_keyCode = 31;
				
				
				
			}else  if(clik == 1)
			{
				_keyCode = 31;
				b = true;
				
				
			}else if( clik == 2){
				b = true;
				_keyCode = 22;
				
			}
			
			
			break;

		// key_equals and key_plus ignore clik and never ask for shift.
		case R.id.key_equals:
			_keyCode = 72;
			break;
			
		// From here to the end, punctuation keys follow the digit pattern: one code in every mode,
		// shifted only when clik is 2.
		case R.id.key_apostrophe: 

			
			if(clik == 0 ||clik == 1){
				_keyCode = 77;
				
				
			}else  if(clik == 2)
			{
				_keyCode = 77;
				b = true;
				
			}
			
		
			break;
			

		case R.id.key_plus:
		
			_keyCode = 83;
							
			break;
			
		case R.id.key_minus:

			
			
			if(clik == 0 || clik == 1){
				_keyCode = 71;
			}
			else  if(clik == 2){
				b = true;
				_keyCode = 71;
						
			}
			break;
			
		case R.id.key_semicolon:
			
			
			
			if( clik == 0 || clik == 1){
				
				_keyCode = 76;
			}
			else if(clik == 2){
				
				_keyCode = 76;
				b = true;
			}
			break;
					
		case R.id.key_slash:
		
			if( clik == 0 || clik == 1){
				_keyCode = 78;
			}
			else if(clik == 2){
				
				b = true;
				_keyCode = 78;
			}


			break;

		case R.id.key_grave: 

			if( clik == 0 || clik == 1){
				_keyCode = 70;
			}
			else if(clik == 2){
				
				b = true;
				_keyCode = 70;
			}

			break;	
				
		case R.id.key_backslash:	

			if( clik == 0 || clik == 1){
				_keyCode = 75;
			}
			else if(clik == 2){
				
				b = true;
				_keyCode = 75;
			}

			break;
			
		case R.id.key_left_bracket: 
			

			if( clik == 0 || clik == 1){
				_keyCode = 73;
			}
			else if(clik == 2){
				
				b = true;
				_keyCode = 73;
			}
			break;	

		case R.id.key_right_bracket: 
			
			if( clik == 0 || clik == 1){
				_keyCode = 74;
			}
			else if(clik == 2){
				
				b = true;
				_keyCode = 74;
			}
			
			
			break;	

		}
		
		// The field already holds the value, so this call only re-stores it through the logging
		// setter.
		this.set_keyCode(_keyCode);
		
		if(b){
			Log.d("boollllll ---  ","trueeeeeeeeeeeeeeeeeeeeee");
		}else
		{
			Log.d("boollllll ---  ","falseeeeeeeeeeeeeeeeeeeeeeeee");
		}
		
		Log.d("_keyCode ----------  ",Integer.toString(this.get_keyCode()));
		

		// Only the shift flag is returned; the code itself must be read with get_keyCode
		// afterwards.
		return b;
	}
	

	/**
	 * Returns whatever GetSendValue or set_keyCode stored last. On a fresh instance this is 0, the
	 * int default.
	 */
	public int get_keyCode() {
		
		Log.d("KEY_PROBLEM_SOLVING", "_keyCode= "+_keyCode);
		return _keyCode;
	}

	/**
	 * Sets the value the next get_keyCode returns; KeyBoard builds its Key objects from that
	 * value.
	 */
	public void set_keyCode(int _keyCode) {
		this._keyCode = _keyCode;
		
		Log.d("KEY_PROBLEM_SOLVING", "set_keyCode _keyCode= "+_keyCode);
	}

}
