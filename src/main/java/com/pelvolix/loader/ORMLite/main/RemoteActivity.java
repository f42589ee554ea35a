/*
 * Runs a full-screen remote-control panel whose buttons either send one fixed byte through the
 * shared MainActivity.tCimovNet or step tuning values kept as static fields on MainActivity.
 * onCreate calls setViews before setListeners, because the listeners and the initial label text
 * read the view fields that setViews fills. Views are placed by four-fraction calls to a Myparams
 * object that first receives the display size. A second panel, rlSecond, holds volume, key, tempo
 * and melody steppers: each step changes the MainActivity value, reports it through tCallBack and
 * refreshes a label. Static remoteAlive and the static value labels expose this screen's state to
 * the rest of the app.
 */
package com.pelvolix.loader.ORMLite.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvolix.loader.R;
import com.pelvolix.loader.Util.CimovCallBack;

public class RemoteActivity extends Activity {
	/**
	 * Pixel size of the default display, read once in setViews and passed to Myparams.
	 */
	private int displayWidth;
	private int displayHeight;
	private Myparams params;

	private ImageView ivCancel;

	private TextView tvTitle;
	private Button btPower;
	private Button btUsb;
	private Button btCenter;
	private Button btTop;
	private Button btBottom;
	private Button btLeft;
	private Button btRight;
	private Button btTitle;
	private Button btArtist;
	private Button btRecList;
	private Button btNumber;
	private Button btRec;
	private Button btStop;
	private Button btNext;
	private Button btTunning;
	private Button btReturn;
	
	private ImageView ivLogo;
	
	private RelativeLayout rlSecond;
	private ImageView ivCancel2;
	private TextView tvVol;
	/**
	 * These value labels are static so they can be written from outside the activity. Each new
	 * instance replaces them in setViews, and onDestroy lets them go.
	 */
	public static TextView tvVolNum;
	private TextView tvKey;
	public static TextView tvKeyNum;
	private TextView tvTempo;
	public static TextView tvTempoNum;
	private TextView tvMelody;
	public static TextView tvMelodyNum;
	private Button btVolplus;
	private Button btVolmin;
	private Button btKeyplus;
	private Button btKeymin;
	private Button btTempoplus;
	private Button btTempomin;
	private Button btMelodyplus;
	private Button btMelodymin;

	/**
	 * True only between onStart and onStop, so other code can tell whether this screen is on
	 * screen.
	 */
	public static boolean remoteAlive = false;
	/**
	 * Read once when the activity object is built, so a later change to
	 * MainActivity.CimovTunerCallBack does not reach an instance that already exists.
	 */
	public CimovCallBack tCallBack = MainActivity.CimovTunerCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView adds content, so this call
		// stays ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_remote_control);
		setViews();
		setListeners();

	}

	/**
	 * Looks up every view, then gives each one layout parameters; the lookups must come first or
	 * the setLayoutParams calls would hit null fields.
	 */
	private void setViews() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		// Dpw gets the pixel width and height before any Params call below, so every Params call
		// runs after the screen size is set.
		params = new Myparams();
		params.Dpw(displayWidth, displayHeight);

		ivCancel = (ImageView) findViewById(R.id.iv_remote_cancel);
		
		tvTitle = (TextView) findViewById(R.id.tv_remote_title);
		
		btPower = (Button) findViewById(R.id.bt_remote_power);
		btUsb = (Button) findViewById(R.id.bt_remote_usb);
		btCenter = (Button) findViewById(R.id.bt_remote_center);
		btTop = (Button) findViewById(R.id.bt_remote_top);
		btBottom = (Button) findViewById(R.id.bt_remote_bottom);
		btLeft = (Button) findViewById(R.id.bt_remote_left);
		btRight = (Button) findViewById(R.id.bt_remote_right);
		
		btTitle = (Button) findViewById(R.id.bt_remote_title);
		btArtist = (Button) findViewById(R.id.bt_remote_artist);
		btRecList = (Button) findViewById(R.id.bt_remote_reclist);
		btNumber = (Button) findViewById(R.id.bt_remote_number);
		
		btRec = (Button) findViewById(R.id.bt_remote_rec);
		btStop = (Button) findViewById(R.id.bt_remote_stop);
		btNext = (Button) findViewById(R.id.bt_remote_next);
		btTunning = (Button) findViewById(R.id.bt_remote_tunning);
		btReturn = (Button) findViewById(R.id.bt_remote_return);
		
		ivLogo = (ImageView) findViewById(R.id.iv_remote_logo);
		
		rlSecond=(RelativeLayout) findViewById(R.id.rl_remote_second);
		ivCancel2=(ImageView) findViewById(R.id.iv_remote_cancel2);
		
		tvVol=(TextView) findViewById(R.id.tv_remote_vol);
		tvVolNum=(TextView) findViewById(R.id.tv_remote_volvalue);
		tvKey=(TextView) findViewById(R.id.tv_remote_key);
		tvKeyNum=(TextView) findViewById(R.id.tv_remote_keyvalue);
		tvTempo=(TextView) findViewById(R.id.tv_remote_tempo);
		tvTempoNum=(TextView) findViewById(R.id.tv_remote_tempovalue);
		tvMelody=(TextView) findViewById(R.id.tv_remote_melody);
		tvMelodyNum=(TextView) findViewById(R.id.tv_remote_melodyvalue);
		
		btVolplus=(Button) findViewById(R.id.bt_remote_volplus);
		btVolmin=(Button) findViewById(R.id.bt_remote_volmin);
		btKeyplus=(Button) findViewById(R.id.bt_remote_keyplus);
		btKeymin=(Button) findViewById(R.id.bt_remote_keymin);
		btTempoplus=(Button) findViewById(R.id.bt_remote_tempoplus);
		btTempomin=(Button) findViewById(R.id.bt_remote_tempomin);
		btMelodyplus=(Button) findViewById(R.id.bt_remote_melodyplus);
		btMelodymin=(Button) findViewById(R.id.bt_remote_melodymin);

		ivCancel.setLayoutParams(params.Params(0.1f, 0.05f, 0.04f, 0.02f));
		
		tvTitle.setLayoutParams(params.Params(0.50f, 0.05f, 0.32f, 0.02f));
		
		btPower.setLayoutParams(params.Params(0.14f, 0.075f, 0.03f, 0.08f));
		btUsb.setLayoutParams(params.Params(0.14f, 0.075f, 0.82f, 0.08f));
		btCenter.setLayoutParams(params.Params(0.2f, 0.11f, 0.396f, 0.452f));
		btTop.setLayoutParams(params.Params(0.35f, 0.1f, 0.32f, 0.36f));
		btBottom.setLayoutParams(params.Params(0.35f, 0.1f, 0.32f, 0.55f));
		btLeft.setLayoutParams(params.Params(0.18f, 0.2f, 0.235f, 0.405f));
		btRight.setLayoutParams(params.Params(0.18f, 0.2f, 0.575f, 0.405f));
		
		btTitle.setLayoutParams(params.Params(0.14f, 0.078f, 0.15f, 0.28f));
		btArtist.setLayoutParams(params.Params(0.14f, 0.078f, 0.70f, 0.28f));
		btRecList.setLayoutParams(params.Params(0.14f, 0.078f, 0.15f, 0.65f));
		btNumber.setLayoutParams(params.Params(0.14f, 0.078f, 0.70f, 0.65f));
		
		btRec.setLayoutParams(params.Params(0.14f, 0.078f, 0.03f, 0.75f));
		btStop.setLayoutParams(params.Params(0.14f, 0.078f, 0.2f, 0.75f));
		btNext.setLayoutParams(params.Params(0.14f, 0.078f, 0.4f, 0.75f));
		btTunning.setLayoutParams(params.Params(0.14f, 0.078f, 0.6f, 0.75f));
		btReturn.setLayoutParams(params.Params(0.14f, 0.078f, 0.8f, 0.75f));
		
		ivLogo.setLayoutParams(params.Params(0.45f, 0.2f, 0.25f, 0.84f));
		
		// The tuning panel gets full width and covers the lower part of the screen; the rows
		// inside it are placed with their own fractions below.
		rlSecond.setLayoutParams(params.Params(1f, 0.35f, 0f, 0.65f));
		
		ivCancel2.setLayoutParams(params.Params(0.1f, 0.06f, 0.9f, 0f));
		
		tvVol.setLayoutParams(params.Params(0.15f, 0.065f, 0.06f, 0.04f));
		btVolplus.setLayoutParams(params.Params(0.12f, 0.065f, 0.27f, 0.03f));
		tvVolNum.setLayoutParams(params.Params(0.15f, 0.065f, 0.53f, 0.04f));
		btVolmin.setLayoutParams(params.Params(0.12f, 0.065f, 0.70f, 0.03f));
		
		tvKey.setLayoutParams(params.Params(0.15f, 0.065f, 0.06f, 0.12f));
		btKeyplus.setLayoutParams(params.Params(0.12f, 0.065f, 0.27f, 0.11f));
		tvKeyNum.setLayoutParams(params.Params(0.15f, 0.065f, 0.53f, 0.12f));
		btKeymin.setLayoutParams(params.Params(0.12f, 0.065f, 0.70f, 0.11f));
		
		tvTempo.setLayoutParams(params.Params(0.20f, 0.065f, 0.02f, 0.2f));
		btTempoplus.setLayoutParams(params.Params(0.12f, 0.065f, 0.27f, 0.19f));
		tvTempoNum.setLayoutParams(params.Params(0.15f, 0.065f, 0.53f, 0.2f));
		btTempomin.setLayoutParams(params.Params(0.12f, 0.065f, 0.70f, 0.19f));
		
		tvMelody.setLayoutParams(params.Params(0.20f, 0.065f, 0.02f, 0.28f));
		btMelodyplus.setLayoutParams(params.Params(0.12f, 0.065f, 0.27f, 0.27f));
		tvMelodyNum.setLayoutParams(params.Params(0.15f, 0.065f, 0.53f, 0.28f));
		btMelodymin.setLayoutParams(params.Params(0.12f, 0.065f, 0.70f, 0.27f));
	}

	/**
	 * Every clickable view shares one RemoteListener type that dispatches on view id; a new button
	 * needs both a listener here and a case in RemoteListener.onClick.
	 */
	private void setListeners() {
		ivCancel.setOnClickListener(new RemoteListener());
		ivCancel2.setOnClickListener(new RemoteListener());
		btTunning.setOnClickListener(new RemoteListener());
		
		btPower.setOnClickListener(new RemoteListener());
		btUsb.setOnClickListener(new RemoteListener());
		
		btTitle.setOnClickListener(new RemoteListener());
		btArtist.setOnClickListener(new RemoteListener());
		btRecList.setOnClickListener(new RemoteListener());
		btNumber.setOnClickListener(new RemoteListener());
		
		btRec.setOnClickListener(new RemoteListener());
		btStop.setOnClickListener(new RemoteListener());
		btNext.setOnClickListener(new RemoteListener());
		btReturn.setOnClickListener(new RemoteListener());
		
		btVolplus.setOnClickListener(new RemoteListener());
		btVolmin.setOnClickListener(new RemoteListener());
		btKeyplus.setOnClickListener(new RemoteListener());
		btKeymin.setOnClickListener(new RemoteListener());
		btTempoplus.setOnClickListener(new RemoteListener());
		btTempomin.setOnClickListener(new RemoteListener());
		btMelodyplus.setOnClickListener(new RemoteListener());
		btMelodymin.setOnClickListener(new RemoteListener());
		
		btCenter.setOnClickListener(new RemoteListener());
		btTop.setOnClickListener(new RemoteListener());
		btBottom.setOnClickListener(new RemoteListener());
		btLeft.setOnClickListener(new RemoteListener());
		btRight.setOnClickListener(new RemoteListener());

		// Only the steppers and the direction pad get press feedback, and for those the touch
		// listener runs alongside the click listener on the same button.
		btVolplus.setOnTouchListener(new RemoteTouchListener());
		btVolmin.setOnTouchListener(new RemoteTouchListener());
		btKeyplus.setOnTouchListener(new RemoteTouchListener());
		btKeymin.setOnTouchListener(new RemoteTouchListener());
		btTempoplus.setOnTouchListener(new RemoteTouchListener());
		btTempomin.setOnTouchListener(new RemoteTouchListener());
		btMelodyplus.setOnTouchListener(new RemoteTouchListener());
		btMelodymin.setOnTouchListener(new RemoteTouchListener());
		
		btCenter.setOnTouchListener(new RemoteTouchListener());
		btTop.setOnTouchListener(new RemoteTouchListener());
		btBottom.setOnTouchListener(new RemoteTouchListener());
		btLeft.setOnTouchListener(new RemoteTouchListener());
		btRight.setOnTouchListener(new RemoteTouchListener());
		
		// Consume touches so they don't reach the views beneath the tuning panel
		rlSecond.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
			
		});
		
		// Key, tempo and melody are stored offset by 8 and shown centred on zero: a stored 8 shows
		// "0", 15 shows "7" and 0 shows "-8"; volume is shown as stored.
		tvVolNum.setText(MainActivity.tVolVal+ "");
		tvKeyNum.setText((MainActivity.tGaoYingVal-8) + "");
		tvTempoNum.setText((MainActivity.tXuanLvVal-8) + "");
		tvMelodyNum.setText((MainActivity.tToneVal-8) + "");
		
	}
	
	/**
	 * Refreshes all four value labels from MainActivity in the same way setListeners does at
	 * start; used after the next-track case resets the stored values.
	 */
	private void initVolNum() {
		tvTempoNum.setText((MainActivity.tXuanLvVal-8) + "");
		tvMelodyNum.setText((MainActivity.tToneVal-8) + "");
		tvKeyNum.setText((MainActivity.tGaoYingVal-8) + "");
		tvVolNum.setText(MainActivity.tVolVal+ "");
	}

	/**
	 * Paired with onStop so remoteAlive tracks visibility, not the whole lifetime up to onDestroy.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		remoteAlive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		remoteAlive = false;
	}

	@Override
	protected void onDestroy() {
		// After this the static labels are null, so any code outside the activity that writes to
		// them has to check for null first.
		super.onDestroy();
		tvVolNum = tvKeyNum = tvTempoNum = tvMelodyNum = null;
	}

	/**
	 * Maps each clicked view id to an action; cases that change MainActivity values both report
	 * them through tCallBack and update the matching static label.
	 */
	class RemoteListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_remote_cancel:
				// Goes through the normal back handling, which by default finishes the activity.
				RemoteActivity.this.onBackPressed();
				break;
				
			case R.id.bt_remote_power:
				// Each command button sends one fixed signed byte and changes nothing locally,
				// except stop and next below.
				MainActivity.tCimovNet.SendMsg((byte) -97);
				break;
			case R.id.bt_remote_usb:
				MainActivity.tCimovNet.SendMsg((byte) -99);
				break;	
			case R.id.bt_remote_title:
				MainActivity.tCimovNet.SendMsg((byte) -110);
				break;
			case R.id.bt_remote_artist:
				MainActivity.tCimovNet.SendMsg((byte) -109);
				break;
			case R.id.bt_remote_reclist:
				MainActivity.tCimovNet.SendMsg((byte) -108);
				break;
			case R.id.bt_remote_number:
				MainActivity.tCimovNet.SendMsg((byte) -98);
				break;
				
			case R.id.bt_remote_rec:
				MainActivity.tCimovNet.SendMsg((byte) -107);
				break;
			case R.id.bt_remote_stop:
				MainActivity.tCimovNet.SendMsg((byte) -96);
				// Sets the same play status that the next-track case sets when the queue runs
				// empty.
				MainActivity.tCimovPlayStatus=1;
				break;
			case R.id.bt_remote_next:
				// Resets the tuning values before the send, so the labels change even if the send
				// fails; the display then reads melody "-2", tempo "0", key "0".
				MainActivity.tToneVal=6;
				MainActivity.tXuanLvVal=8;
				MainActivity.tGaoYingVal=8;
				initVolNum();
				// The queue advances only when SendMsg returns zero or more; the head of
				// MainActivity.alreadyls is removed and the adapter is told to redraw.
				if (MainActivity.tCimovNet.SendMsg((byte) 48) >= 0) {
					if (MainActivity.alreadyls.size() > 0) {
						MainActivity.alreadyls.remove(0);
						MainActivity.alreadyadapter.notifyDataSetChanged();
						MainActivity.alreadyadapter.UpdateListView();
						// When removing that entry empties the queue, the play status is set as in
						// the stop case.
						if (MainActivity.alreadyls.size() == 0) {
							MainActivity.tCimovPlayStatus=1;
						}
					}
				}
				break;
			case R.id.bt_remote_tunning:
				// Shows the tuning panel over the lower screen; its own touch listener keeps
				// touches from reaching the buttons beneath it.
				rlSecond.setVisibility(View.VISIBLE);
				break;
			case R.id.bt_remote_return:
				MainActivity.tCimovNet.SendMsg((byte) -106);
				break;
				
			case R.id.bt_remote_center:
				MainActivity.tCimovNet.SendMsg((byte) -101);
				break;
			case R.id.bt_remote_top:				
				MainActivity.tCimovNet.SendMsg((byte) -105);
				break;
			case R.id.bt_remote_bottom:				
				MainActivity.tCimovNet.SendMsg((byte) -104);
				break;
			case R.id.bt_remote_left:
				MainActivity.tCimovNet.SendMsg((byte) -103);
				break;
			case R.id.bt_remote_right:			
				MainActivity.tCimovNet.SendMsg((byte) -102);
				break;
				
			case R.id.iv_remote_cancel2:
				rlSecond.setVisibility(View.GONE);
				break;
				
			// Volume stays in 0..11: the increment happens only below 11, so a press at 10 reports
			// 11 with code 0 and shows "11", and a press at 11 does nothing.
			case R.id.bt_remote_volplus:
				if(MainActivity.tVolVal<11) {
					// The pre-increment changes the stored value first, so the callback and the
					// label both get the new value.
					tCallBack.CallBack(0, ++MainActivity.tVolVal, null);
					tvVolNum.setText(MainActivity.tVolVal+ "");
				}
				break;
			case R.id.bt_remote_volmin:
				if(MainActivity.tVolVal>0) {
					tCallBack.CallBack(0, --MainActivity.tVolVal, null);	
					tvVolNum.setText(MainActivity.tVolVal+ "");
				}
				break;
				
			// Key goes up only while below 15, so the highest stored value is 15, shown as "7";
			// tVal holds the new value for the label.
			case R.id.bt_remote_keyplus:
				if(MainActivity.tGaoYingVal<15) {
					int tVal=++MainActivity.tGaoYingVal;
					tCallBack.CallBack(3, MainActivity.tGaoYingVal, null);
					tvKeyNum.setText((tVal-8) + "");
				}
				
				break;
			// The decrement stops at 1, but the callback and label update run on every press, so
			// at 1 the value 1 is reported again with code 3 and "-7" is shown.
			case R.id.bt_remote_keymin:
				if(MainActivity.tGaoYingVal>1) {
					--MainActivity.tGaoYingVal;
				}
					tCallBack.CallBack(3, MainActivity.tGaoYingVal, null);
					// This declares the tVal that the following cases assign; a switch body is one
					// scope in Java, and each later case assigns it before reading it.
					int tVal=MainActivity.tGaoYingVal;
					tvKeyNum.setText((tVal-8) + "");
				
				break;
			// Tempo uses code 2 and the range 0..15, shown as -8..7; at 15 or 0 the matching
			// button does nothing.
			case R.id.bt_remote_tempoplus:
				if(MainActivity.tXuanLvVal<15) {
					tCallBack.CallBack(2, ++MainActivity.tXuanLvVal, null);
					tVal=MainActivity.tXuanLvVal;
					tvTempoNum.setText((tVal-8) + "");
				}
				break;
			case R.id.bt_remote_tempomin:
				if(MainActivity.tXuanLvVal>0) {
					tCallBack.CallBack(2, --MainActivity.tXuanLvVal, null);
					tVal=MainActivity.tXuanLvVal;
					tvTempoNum.setText((tVal-8) + "");
				}
				break;
			// Melody uses code 1 with the same 0..15 range and minus-8 display as tempo.
			case R.id.bt_remote_melodyplus:
				if(MainActivity.tToneVal<15) {
					tCallBack.CallBack(1,++MainActivity.tToneVal, null);
					tVal=MainActivity.tToneVal;
					tvMelodyNum.setText((tVal-8) + "");
				}
				break;
			case R.id.bt_remote_melodymin:
				if(MainActivity.tToneVal>0) {
					tCallBack.CallBack(1, --MainActivity.tToneVal, null);
					tVal=MainActivity.tToneVal;
					tvMelodyNum.setText((tVal-8) + "");
				}
				break;

			}

		}

	}

	/**
	 * Gives press feedback: on ACTION_DOWN a button is dimmed to 0.2 alpha or its background is
	 * swapped to a "down" drawable, and ACTION_UP puts back full alpha or the "up" drawable.
	 */
	class RemoteTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only down and up are handled, so a move event leaves the look as it is until the
			// finger lifts.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
					case R.id.bt_remote_usb:
						btUsb.setAlpha(0.2f);
						break;
					case R.id.bt_remote_title:
						btTitle.setAlpha(0.2f);
						break;
					case R.id.bt_remote_artist:
						btArtist.setAlpha(0.2f);
						break;
					case R.id.bt_remote_reclist:
						btRecList.setAlpha(0.2f);
						break;
					case R.id.bt_remote_number:
						btNumber.setAlpha(0.2f);
						break;
					case R.id.bt_remote_rec:
						btRec.setAlpha(0.2f);
						break;
					case R.id.bt_remote_stop:
						btStop.setAlpha(0.2f);
						break;
					case R.id.bt_remote_next:
						btNext.setAlpha(0.2f);
						break;
					case R.id.bt_remote_tunning:
						btTunning.setAlpha(0.2f);
						break;
					case R.id.bt_remote_return:
						btReturn.setAlpha(0.2f);
						break;
						
					case R.id.bt_remote_center:
						btCenter.setAlpha(0.2f);
						break;
					case R.id.bt_remote_top:
						btTop.setAlpha(0.2f);
						break;
					case R.id.bt_remote_bottom:
						btBottom.setAlpha(0.2f);
						break;
					case R.id.bt_remote_left:
						btLeft.setAlpha(0.2f);
						break;
					case R.id.bt_remote_right:
						btRight.setAlpha(0.2f);
						break;
						
					case R.id.bt_remote_volplus:
						btVolplus.setBackgroundResource(R.drawable.remote_plus_down);
						break;
					case R.id.bt_remote_volmin:
						btVolmin.setBackgroundResource(R.drawable.remote_minus_down);
						break;
					case R.id.bt_remote_keyplus:
						btKeyplus.setBackgroundResource(R.drawable.remote_plus_down);
						break;
					case R.id.bt_remote_keymin:
						btKeymin.setBackgroundResource(R.drawable.remote_minus_down);
						break;
					case R.id.bt_remote_tempoplus:
						btTempoplus.setBackgroundResource(R.drawable.remote_plus_down);
						break;
					case R.id.bt_remote_tempomin:
						btTempomin.setBackgroundResource(R.drawable.remote_minus_down);
						break;
					case R.id.bt_remote_melodyplus:
						btMelodyplus.setBackgroundResource(R.drawable.remote_plus_down);
						break;
					case R.id.bt_remote_melodymin:
						btMelodymin.setBackgroundResource(R.drawable.remote_minus_down);
						break;
				}
				break;
			case MotionEvent.ACTION_UP:
				switch (v.getId()) {
					case R.id.bt_remote_usb:
						btUsb.setAlpha(1f);
						break;
					case R.id.bt_remote_title:
						btTitle.setAlpha(1f);
						break;
					case R.id.bt_remote_artist:
						btArtist.setAlpha(1f);
						break;
					case R.id.bt_remote_reclist:
						btRecList.setAlpha(1f);
						break;
					case R.id.bt_remote_number:
						btNumber.setAlpha(1f);
						break;
					case R.id.bt_remote_rec:
						btRec.setAlpha(1f);
						break;
					case R.id.bt_remote_stop:
						btStop.setAlpha(1f);
						break;
					case R.id.bt_remote_next:
						btNext.setAlpha(1f);
						break;
					case R.id.bt_remote_tunning:
						btTunning.setAlpha(1f);
						break;
					case R.id.bt_remote_return:
						btReturn.setAlpha(1f);
						break;
					case R.id.bt_remote_center:
						btCenter.setAlpha(1f);
						break;
					case R.id.bt_remote_top:
						btTop.setAlpha(1f);
						break;
					case R.id.bt_remote_bottom:
						btBottom.setAlpha(1f);
						break;
					case R.id.bt_remote_left:
						btLeft.setAlpha(1f);
						break;
					case R.id.bt_remote_right:
						btRight.setAlpha(1f);
						break;
					case R.id.bt_remote_volplus:
						btVolplus.setBackgroundResource(R.drawable.remote_plus_up);
						break;
					case R.id.bt_remote_volmin:
						btVolmin.setBackgroundResource(R.drawable.remote_minus_up);
						break;
					case R.id.bt_remote_keyplus:
						btKeyplus.setBackgroundResource(R.drawable.remote_plus_up);
						break;
					case R.id.bt_remote_keymin:
						btKeymin.setBackgroundResource(R.drawable.remote_minus_up);
						break;
					case R.id.bt_remote_tempoplus:
						btTempoplus.setBackgroundResource(R.drawable.remote_plus_up);
						break;
					case R.id.bt_remote_tempomin:
						btTempomin.setBackgroundResource(R.drawable.remote_minus_up);
						break;
					case R.id.bt_remote_melodyplus:
						btMelodyplus.setBackgroundResource(R.drawable.remote_plus_up);
						break;
					case R.id.bt_remote_melodymin:
						btMelodymin.setBackgroundResource(R.drawable.remote_minus_up);
					break;
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the button's own handling still runs
			// and the click listener still fires after this feedback.
			return false;
		}

	}

}
