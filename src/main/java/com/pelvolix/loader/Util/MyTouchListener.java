/*
 * Gives pressed-state feedback to the tuning, effect, next and duet buttons. On a finger down it
 * swaps the background drawable of a static button field on AlreadyActivity, and on a finger up it
 * swaps it back. The touched view's id selects which static field is repainted, and that field has
 * a different name from the id (control_volume022 repaints control_volume02). AlreadyActivity must
 * have assigned those static fields before any touch arrives.
 */
package com.pelvolix.loader.Util;

import android.view.MotionEvent;
import android.view.View;

import com.pelvolix.loader.ORMLite.main.AlreadyActivity;
import com.pelvolix.loader.R;

public class MyTouchListener  implements View.OnTouchListener  {
		@Override  
	    public boolean onTouch(View v, MotionEvent event) {  
	           // Only DOWN and UP are handled. MOVE, CANCEL and every other action fall to default
	           // and leave the background as it is.
	           switch (event.getAction()) {  
	           // Pressed images: each "…022" tuning button gets control_tuning04 and each "…011"
	           // button gets control_tuning03. Each effect button gets its "02" drawable, and next
	           // and duet get their "02" variants.
	           case MotionEvent.ACTION_DOWN:						//按下 
	        	   switch (v.getId()) {
						case R.id.control_volume022:
							AlreadyActivity.control_volume02.setBackgroundResource(R.drawable.control_tuning04);
							break;
						case R.id.control_volume011:
							AlreadyActivity.control_volume01.setBackgroundResource(R.drawable.control_tuning03);
							break;
							
						case R.id.control_melody022:
							AlreadyActivity.control_melody02.setBackgroundResource(R.drawable.control_tuning04);
							break;
						case R.id.control_melody011:
							AlreadyActivity.control_melody01.setBackgroundResource(R.drawable.control_tuning03);
							break;
							
						case R.id.control_tempo022:
							AlreadyActivity.control_tempo02.setBackgroundResource(R.drawable.control_tuning04);
							break;
						case R.id.control_tempo011:
							AlreadyActivity.control_tempo01.setBackgroundResource(R.drawable.control_tuning03);
							break;
							
						case R.id.control_key022:
							AlreadyActivity.control_key02.setBackgroundResource(R.drawable.control_tuning04);
							break;
						case R.id.control_key011:
							AlreadyActivity.control_key01.setBackgroundResource(R.drawable.control_tuning03);
							break;
							
						case R.id.effect_applause2:
							AlreadyActivity.effect_applause.setBackgroundResource(R.drawable.applause02);
							break;
						case R.id.effect_whistle2:
							AlreadyActivity.effect_whistle.setBackgroundResource(R.drawable.whistle02);
							break;
						case R.id.effect_drums2:
							AlreadyActivity.effect_drums.setBackgroundResource(R.drawable.drums02);
							break;
						case R.id.effect_trumpet2:
							AlreadyActivity.effect_trumpet.setBackgroundResource(R.drawable.trumpet02);
							break;
							
						case R.id.control_next2:
							AlreadyActivity.ibNext.setBackgroundResource(R.drawable.control_next02);
							break;
						case R.id.control_duet2:
							AlreadyActivity.ibDuet.setBackgroundResource(R.drawable.control_duet02);
							break;

						default:
							break;
						}
						break;
	           // Release restores the resting images: control_tuning02 for the "…022" buttons and
	           // control_tuning01 for the "…011" buttons. The effect, next and duet buttons get
	           // their base drawables.
	           case MotionEvent.ACTION_UP:							//抬起
	        	   switch (v.getId()) {
						case R.id.control_volume022:
							AlreadyActivity.control_volume02.setBackgroundResource(R.drawable.control_tuning02);
							break;
						case R.id.control_volume011:
							AlreadyActivity.control_volume01.setBackgroundResource(R.drawable.control_tuning01);
							break;
							
						case R.id.control_melody022:
							AlreadyActivity.control_melody02.setBackgroundResource(R.drawable.control_tuning02);
							break;
						case R.id.control_melody011:
							AlreadyActivity.control_melody01.setBackgroundResource(R.drawable.control_tuning01);
							break;
							
						case R.id.control_tempo022:
							AlreadyActivity.control_tempo02.setBackgroundResource(R.drawable.control_tuning02);
							break;
						case R.id.control_tempo011:
							AlreadyActivity.control_tempo01.setBackgroundResource(R.drawable.control_tuning01);
							break;
							
						case R.id.control_key022:
							AlreadyActivity.control_key02.setBackgroundResource(R.drawable.control_tuning02);
							break;
						case R.id.control_key011:
							AlreadyActivity.control_key01.setBackgroundResource(R.drawable.control_tuning01);
							break;
							
						case R.id.effect_applause2:
							AlreadyActivity.effect_applause.setBackgroundResource(R.drawable.applause);
							break;
						case R.id.effect_whistle2:
							AlreadyActivity.effect_whistle.setBackgroundResource(R.drawable.whistle);
							break;
						case R.id.effect_drums2:
							AlreadyActivity.effect_drums.setBackgroundResource(R.drawable.drums);
							break;
						case R.id.effect_trumpet2:
							AlreadyActivity.effect_trumpet.setBackgroundResource(R.drawable.trumpet);
							break;
							
						// Releasing next also resets the duet button's background, as well as its
						// own.
						case R.id.control_next2:
							AlreadyActivity.ibNext.setBackgroundResource(R.drawable.control_next);
							AlreadyActivity.ibDuet.setBackgroundResource(R.drawable.control_duet);
							break;
						case R.id.control_duet2:
							AlreadyActivity.ibDuet.setBackgroundResource(R.drawable.control_duet);
							break;

						default:
							break;
						}
	        	   break;  
	           default:  
	               break;  
	           }  
	     
	           // Returning false leaves the event unconsumed, so the view's own touch and click
	           // handling still runs after the background swap.
	           return false;  
	    }  

}
