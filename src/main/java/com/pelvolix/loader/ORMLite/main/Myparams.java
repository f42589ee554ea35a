/*
 * Stores the screen size passed to Dpw and turns screen fractions into RelativeLayout parameters;
 * Dpw must be called first.
 */
package com.pelvolix.loader.ORMLite.main;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class Myparams extends Activity {
	 private int displayWidth;
	 private int displayHeight;
	
	// Size and left/top margin given as fractions of the screen size
	public ViewGroup.LayoutParams  Params(float w,float h,float x,float y){
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 1920
		// * 0.022 = 42.24 becomes 42.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				(int)(displayWidth * w + 0.5f), (int)(displayHeight * h + 0.5f));
			rp.setMargins(
				(int)(displayWidth * x + 0.5f),
				(int)(displayHeight * y + 0.5f), 0, 0);
			return rp;
		
	}
	public ViewGroup.LayoutParams  Params02(float x,float y){
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rp.setMargins(
				(int)(displayWidth * x + 0.5f),
				(int)(displayHeight * y + 0.5f), 0, 0);
			return rp;
		
	}
	
	public void  Dpw(int displayWidth,int displayHeight){
		this.displayWidth=displayWidth;
		this.displayHeight=displayHeight;
		
	}
}
