/*
 * Shows the songs already chosen (the list and adapter shared through MainActivity) with a
 * playback control bar, and exports those songs to a USB drive. Every view is sized from screen
 * fractions in setViews, and control buttons send command bytes through MainActivity.tCimovNet,
 * updating the shared status flags only when the send returns zero or more. Export starts from the
 * next button: a worker thread started in testpre downloads each song into DBFilePath and copies
 * it to songs/<number/1000>/ on the drive. It then deletes the local copies, writes SgList.dat to
 * the drive and rebuilds DLoad.db. The worker and the download callbacks talk through the volatile
 * Downloadsongfile flag, and post step codes to a UI-thread handler that drives the pd2 dialog.
 * The usbFiles list acts as the current USB directory for the name lookups.
 */
package com.pelvolix.loader.ORMLite.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.pelvolix.loader.R;
import com.pelvolix.loader.Sglist.sglist;
import com.pelvolix.loader.Util.DownloadUtil;
import com.pelvolix.loader.Util.MyListener;
import com.pelvolix.loader.Util.MyTouchListener;
import com.pelvolix.loader.splash.util.FileUtil;
import com.pelvolix.loader.splash.util.SPManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Most views are static fields, so static code such as setControl_second_layout can reach them,
 * and each new instance overwrites them in setViews.
 */
public class AlreadyActivity extends Activity {

	private Myparams mp;
	private int displayWidth, displayHeight;

	private ImageView ibBack;
	private TextView tvBack, tvTitle;
	public static TextView tvNumber;
	private View v;
	private RelativeLayout rlListView;
	private ListView alreadylistview;
	private static RelativeLayout control_second_layout;
	private View controlBg;
	public static ImageButton ibPlay, ibNext, ibSeparating, ibMore, ibMute,
			ibDuet;
	public static SeekBar volSeek;
	public static TextView tvVol;

	// 二级控制界面的控件声明
	public static ImageButton control_volume01, control_volume02;
	public static TextView control_volumeValue, control_volumeText;
	public static ImageButton control_melody01, control_melody02;
	public static TextView control_melodyValue, control_melodyText;
	public static ImageButton control_tempo01, control_tempo02;
	public static TextView control_tempoValue, control_tempoText;
	public static ImageButton control_key01, control_key02;
	public static TextView control_keyValue, control_keyText;
	public static TextView control_effectText;
	public static ImageButton effect_applause, effect_drums, effect_whistle,
			effect_trumpet;

	/**
	 * The next button treats null as "no USB device" and shows displayNoUsb; the copy methods use
	 * this folder as the drive root.
	 */
	public static UsbFile cFolder = null;
	/**
	 * Holds the children of whichever folder addfile loaded last; checkfordl returns indexes into
	 * it, and readSDFile appends files it creates directly in cFolder.
	 */
	private List<UsbFile> usbFiles = new ArrayList<UsbFile>();
	private ProgressDialog progressDialog;
	/**
	 * True between onStart and onStop.
	 */
	public static boolean alreadyAlive = false;
	/**
	 * Kept equal to the second control layout's visibility by setControl_second_layout.
	 */
	public static boolean control_second_Visibility = false;

	/**
	 * Written by DownloadUtil callbacks and by the worker thread, and polled in a loop by the
	 * worker; volatile makes each write visible to the polling thread.
	 */
	private volatile int Downloadsongfile = 0;
	private ExecutorService executorService;
	/**
	 * Upper bound of pd2 and the value of currentProgress that ends the worker loop and dismisses
	 * pd2 in the handler.
	 */
	private static final int MAXVALUE = 100;
	/**
	 * Byte size of the file being copied, from getfilesize; readFileStream divides copyfileoffset
	 * by it for the percentage.
	 */
	int copyfilesize = 0;
	int copyfileoffset = 0;
	/**
	 * Reset to 0 per step by the worker; reaching MAXVALUE ends the worker loop.
	 */
	private int currentProgress = 0;
	private int add = 0;
	private ProgressDialog pd1 = null;
	private ProgressDialog pd2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_already);
		// setViews has to run first: setListeners and CimovSysBarInit use the views it looks up.
		setViews();
		setListeners();
		CimovSysBarInit();
	}

	private void setViews() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;

		// Dpw is given the screen size here, before any of the Params calls below.
		mp = new Myparams();
		mp.Dpw(displayWidth, displayHeight);

		ibBack = (ImageView) this.findViewById(R.id.iv_already_back);
		tvBack = (TextView) this.findViewById(R.id.tv_already_back);
		tvTitle = (TextView) this.findViewById(R.id.tv_already_title);
		tvNumber = (TextView) this.findViewById(R.id.tv_already_number);

		v = this.findViewById(R.id.line);

		rlListView = (RelativeLayout) findViewById(R.id.rl_already_listview);
		alreadylistview = (ListView) findViewById(R.id.already_mylist);

		controlBg = findViewById(R.id.already_controlbg);

		ibPlay = (ImageButton) findViewById(R.id.control_play2);
		ibNext = (ImageButton) findViewById(R.id.control_next2);
		ibSeparating = (ImageButton) findViewById(R.id.control_separating2);
		ibMore = (ImageButton) findViewById(R.id.control_more2);
		ibMute = (ImageButton) findViewById(R.id.control_mute2);
		ibDuet = (ImageButton) findViewById(R.id.control_duet2);
		volSeek = (SeekBar) findViewById(R.id.control_seekbar2);
		tvVol = (TextView) findViewById(R.id.control_vol);

		// 二级控制界面控件属性
		control_second_layout = (RelativeLayout) findViewById(R.id.control_second_layout2);

		control_volume01 = (ImageButton) findViewById(R.id.control_volume011);
		control_volume02 = (ImageButton) findViewById(R.id.control_volume022);
		control_volumeValue = (TextView) findViewById(R.id.control_volumeValue2);
		control_volumeText = (TextView) findViewById(R.id.control_volumeText2);
		control_melody01 = (ImageButton) findViewById(R.id.control_melody011);
		control_melody02 = (ImageButton) findViewById(R.id.control_melody022);
		control_melodyValue = (TextView) findViewById(R.id.control_melodyValue2);
		control_melodyText = (TextView) findViewById(R.id.control_melodyText2);
		control_tempo01 = (ImageButton) findViewById(R.id.control_tempo011);
		control_tempo02 = (ImageButton) findViewById(R.id.control_tempo022);
		control_tempoValue = (TextView) findViewById(R.id.control_tempoValue2);
		control_tempoText = (TextView) findViewById(R.id.control_tempoText2);
		control_key01 = (ImageButton) findViewById(R.id.control_key011);
		control_key02 = (ImageButton) findViewById(R.id.control_key022);
		control_keyValue = (TextView) findViewById(R.id.control_keyValue2);
		control_keyText = (TextView) findViewById(R.id.control_keyText2);
		control_effectText = (TextView) findViewById(R.id.control_effectText2);
		effect_applause = (ImageButton) findViewById(R.id.effect_applause2);
		effect_drums = (ImageButton) findViewById(R.id.effect_drums2);
		effect_whistle = (ImageButton) findViewById(R.id.effect_whistle2);
		effect_trumpet = (ImageButton) findViewById(R.id.effect_trumpet2);
		ibBack.setLayoutParams(mp.Params(0.1f, 0.03f, 0.01f, 0.028f));
		tvBack.setLayoutParams(mp.Params(0.15f, 0.1f, 0.08f, 0.02f));
		tvTitle.setLayoutParams(mp.Params(0.5f, 0.06f, 0.3f, 0.022f));
		tvNumber.setLayoutParams(mp.Params(0.3f, 0.1f, 0.8f, 0.022f));

		// The total shown comes from the shared list at creation time and is updated again in
		// cleanAlready().
		tvNumber.setText("Total:" + MainActivity.alreadyls.size());

		v.setLayoutParams(mp.Params(1.0f, 0.002f, 0, 0.08f));

		rlListView.setLayoutParams(mp.Params(1.0f, 0.88f, 0, 0.09f));
		// The adapter is the one MainActivity owns, so the list shows MainActivity.alreadyls;
		// cleanAlready calls notifyDataSetChanged on it after emptying that list.
		alreadylistview.setAdapter(MainActivity.alreadyadapter);
		// 调整控制栏的位置和大小
		controlBg.setLayoutParams(mp.Params(1.0f, 0.37f, 0, 0.88f));

		ibNext.setLayoutParams(mp.Params(0.3f, 0.11f, 0.01f, 0.89f));
		ibSeparating.setLayoutParams(mp.Params(1.4f, 0.5f, 1.3f, 0.89f));
		ibMore.setLayoutParams(mp.Params(0.08f, 0.04f, 1.5f, 0.72f));
		ibPlay.setLayoutParams(mp.Params(0.25f, 0.14f, 1.5f, 0.72f));
		ibMute.setLayoutParams(mp.Params(0.1f, 0.06f, 1.5f, 0.89f));
		ibDuet.setLayoutParams(mp.Params(0.1f, 0.055f, 1.5f, 0.89f));
		volSeek.setLayoutParams(mp.Params(0.66f, 0.05f, 1.8f, 0.9f));
		tvVol.setLayoutParams(mp.Params(0.25f, 0.55f, 1.8f, 0.87f));

		ibNext.setOnTouchListener(new MyTouchListener());
		ibDuet.setOnTouchListener(new MyTouchListener());

		// 二级界面参数设置
		control_second_layout
				.setLayoutParams(mp.Params(1.0f, 0.32f, 0, 0.40f));

		control_volume01.setLayoutParams(mp.Params(0.09f, 0.05f, 0.15f, 0.03f));
		control_volume01.setOnClickListener(new MyListener());
		control_volume01.setOnTouchListener(new MyTouchListener());
		control_volumeValue.setLayoutParams(mp.Params(0.09f, 0.03f,
				0.154f,
				0.08f));
		control_volumeText.setLayoutParams(mp
				.Params(0.13f, 0.03f, 0.135f, 0.105f));
		control_volume02.setLayoutParams(mp.Params(0.09f, 0.05f, 0.15f, 0.133f));
		control_volume02.setOnClickListener(new MyListener());
		control_volume02.setOnTouchListener(new MyTouchListener());

		control_melody01.setLayoutParams(mp.Params(0.09f, 0.05f, 0.35f, 0.03f));
		control_melody01.setOnClickListener(new MyListener());
		control_melody01.setOnTouchListener(new MyTouchListener());
		control_melodyValue.setLayoutParams(mp.Params(0.09f, 0.03f,
				0.354f,
				0.08f));
		control_melodyText.setLayoutParams(mp.Params(0.14f, 0.03f,
				0.335f,
				0.105f));
		control_melody02.setLayoutParams(mp.Params(0.09f, 0.05f, 0.35f, 0.133f));
		control_melody02.setOnClickListener(new MyListener());
		control_melody02.setOnTouchListener(new MyTouchListener());

		control_tempo01.setLayoutParams(mp.Params(0.09f, 0.05f, 0.55f, 0.03f));
		control_tempo01.setOnClickListener(new MyListener());
		control_tempo01.setOnTouchListener(new MyTouchListener());
		control_tempoValue
				.setLayoutParams(mp.Params(0.09f, 0.03f, 0.554f, 0.08f));
		control_tempoText.setLayoutParams(mp.Params(0.13f, 0.03f,
				0.535f,
				0.105f));
		control_tempo02.setLayoutParams(mp.Params(0.09f, 0.05f, 0.55f, 0.133f));
		control_tempo02.setOnClickListener(new MyListener());
		control_tempo02.setOnTouchListener(new MyTouchListener());

		control_key01.setLayoutParams(mp.Params(0.09f, 0.05f, 0.75f, 0.03f));
		control_key01.setOnClickListener(new MyListener());
		control_key01.setOnTouchListener(new MyTouchListener());
		control_keyValue.setLayoutParams(mp.Params(0.09f, 0.03f, 0.754f, 0.08f));
		control_keyText.setLayoutParams(mp.Params(0.13f, 0.03f, 0.735f, 0.105f));
		control_key02.setLayoutParams(mp.Params(0.09f, 0.05f, 0.75f, 0.133f));
		control_key02.setOnClickListener(new MyListener());
		control_key02.setOnTouchListener(new MyTouchListener());

		control_effectText
				.setLayoutParams(mp
						.Params(0.12f, 0.03f, 0.03f, 0.18f));
		effect_applause.setLayoutParams(mp
				.Params(0.2f, 0.05f, 0.03f, 0.22f));
		effect_applause.setOnClickListener(new MyListener());
		effect_applause.setOnTouchListener(new MyTouchListener());
		effect_drums.setLayoutParams(mp.Params(
				0.2f, 0.05f,
				0.28f,
				0.22f));
		effect_drums.setOnClickListener(new MyListener());
		effect_drums.setOnTouchListener(new MyTouchListener());
		effect_whistle.setLayoutParams(mp
				.Params(0.2f, 0.05f, 0.53f, 0.22f));
		effect_whistle.setOnClickListener(new MyListener());
		effect_whistle.setOnTouchListener(new MyTouchListener());
		effect_trumpet.setLayoutParams(mp
				.Params(0.2f, 0.05f, 0.78f, 0.22f));
		effect_trumpet.setOnClickListener(new MyListener());
		effect_trumpet.setOnTouchListener(new MyTouchListener());

		// With no stored path, a cache folder is built from the intent's "name" extra plus "/",
		// saved through SPManager and read back, so the static field and the stored value match.
		// If the extra is missing, getStringExtra returns null and the folder name becomes
		// "null/".
		if (MainActivity.DBFilePath == null) {
			Log.i("TabHost02", "loaderdbg MainActivity.DBFilePath = "
					+ MainActivity.DBFilePath);
			Intent intent = getIntent();
			File updateFile = FileUtil.getDiskCacheDir(
					getApplicationContext(),
					intent.getStringExtra("name") + "/");

			SPManager.setDBFilePath(AlreadyActivity.this, updateFile.getAbsolutePath());
			MainActivity.DBFilePath = SPManager
					.getDBFilePath(AlreadyActivity.this);
		}
	}

	private void setListeners() {
		tvBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// The back label behaves like the system back key.
				AlreadyActivity.this.onBackPressed();

			}
		});

		ibMore.setOnClickListener(new MyListener());

		// Nothing is sent while the thumb moves; the value is sent only when the touch ends.
		// setProgress from code calls onProgressChanged, not onStopTrackingTouch, so initVolNum
		// sends nothing.
		volSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
 
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1,
					boolean arg2) {
			}
 
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
 
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// Besides sending the value, a volume change clears mute: it resets the mute icon
				// and sets tCimovMuteFlag to 0, so the next mute press takes the "flag is 0"
				// branch.
				MainActivity.tCimovNet.SendMsg((byte)0x44, arg0.getProgress());
				control_volumeValue
						.setText("" + arg0.getProgress());
				tvVol.setText("Volume:" + arg0.getProgress());
				MainActivity.tVolVal = arg0.getProgress();
				ibMute.setBackgroundResource(R.drawable.control_playback);
				MainActivity.tCimovMuteFlag = 0;
			}
		});

	}
	
	
	/**
	 * Command bytes sent by the mute button: the first when the mute flag is 0, the second when it
	 * is set.
	 */
	private static final byte CIMOV_SYS_CMD_VOL_PLUS = 66;
	private static final byte CIMOV_SYS_CMD_VOL_SUB = 67;

	/**
	 * Gives the five bar buttons the one shared click listener, which switches on the view id.
	 * Then it draws the stored status and values.
	 */
	private void CimovSysBarInit() {
		int[] pTempBtnArray = new int[] { R.id.control_next2, R.id.control_duet2,
				R.id.control_separating2,R.id.control_play2,R.id.control_mute2 };

		ImageButton tTempButton;
		for (int i = 0; i < pTempBtnArray.length; i++) {
			tTempButton = (ImageButton) findViewById(pTempBtnArray[i]);
			tTempButton.setOnClickListener(CimovSysBtnClickListen);
		}

		initStatus();
		initVolNum();
	}

	/**
	 * Tempo, melody and key are stored with an offset of 8 and shown relative to it: a stored 8
	 * shows "0", 5 shows "-3" and 11 shows "3". Volume is shown raw.
	 */
	private void initVolNum() {
		control_tempoValue
				.setText("" + (MainActivity.tXuanLvVal - 8));
		control_melodyValue
				.setText("" + (MainActivity.tToneVal - 8));
		control_keyValue
				.setText("" + (MainActivity.tGaoYingVal - 8));
		control_volumeValue
				.setText("" + MainActivity.tVolVal);

		tvVol.setText("Volumn:" + MainActivity.tVolVal);
		volSeek.setProgress(MainActivity.tVolVal);
	}

	private void initStatus() {
		CimovSysShowPlayStatus();
		CimovSysShowVoiceStatus();
		CimovSysShowMuteStatus();

	}

	/**
	 * Only a nonzero play status is reset to 0, so calling this when already 0 does nothing.
	 */
	private void CimovChangePlayStatus() {

		if (MainActivity.tCimovPlayStatus != 0) {
			MainActivity.tCimovPlayStatus = 0;
			CimovSysShowPlayStatus();
		}
	}

	private void CimovSysShowPlayStatus() {
	}

	/**
	 * Showing the stop icon records status 0, and showing the play icon records status 1.
	 */
	private void CimovSysShowPlay() {
		ibPlay.setBackgroundResource(R.drawable.control_stop02);
		MainActivity.tCimovPlayStatus = 0x00;

	}

	private void CimovSysShowStop() {

		ibPlay.setBackgroundResource(R.drawable.control_play);
		MainActivity.tCimovPlayStatus = 0x01;
	}

	/**
	 * Flag 0 shows the separating icon; any other value shows the original icon.
	 */
	private void CimovSysShowVoiceStatus() {
		ImageButton tTempBtn;

		tTempBtn = (ImageButton) findViewById(R.id.control_separating2);
		if (MainActivity.tCimovVolYuanchang == 0x00)
			tTempBtn.setBackgroundResource(R.drawable.control_separating);
		else
			tTempBtn.setBackgroundResource(R.drawable.control_original);
	}

	/**
	 * Flag 0 shows the playback icon; any other value shows the mute icon.
	 */
	private void CimovSysShowMuteStatus() {
		ImageButton tTempBtn;
		tTempBtn = (ImageButton) findViewById(R.id.control_mute2);
		if (MainActivity.tCimovMuteFlag == 0x00)
			tTempBtn.setBackgroundResource(R.drawable.control_playback);
		else
			tTempBtn.setBackgroundResource(R.drawable.control_mute);
	}

	/**
	 * Handles the play, separating, next and mute buttons. A negative return from SendMsg leaves
	 * the stored status and icons unchanged.
	 */
	View.OnClickListener CimovSysBtnClickListen = new View.OnClickListener() {
 
		public void onClick(View v) {
 
			switch (v.getId()) {
 
			case R.id.control_play2:
				// Status 0 sends one command and sets status 1; any other status sends the other
				// command and goes back to 0 through CimovChangePlayStatus.
				if (MainActivity.tCimovPlayStatus == 0x00) {
					if (MainActivity.tCimovNet.SendMsg((byte) 50) >= 0) {
						MainActivity.tCimovPlayStatus = 1;
						CimovSysShowPlayStatus();
					}
				} else {
					if (MainActivity.tCimovNet.SendMsg((byte) 51) >= 0)
						CimovChangePlayStatus();

				}
				break;
			case R.id.control_separating2:
				Log.i("loaderdbg", "export songlist");
				break;
			case R.id.control_next2:
				// The song data is refreshed before the checks, so this runs even when there is no
				// USB device or no selected song.
				sglist.getsongdata(MainActivity.alreadyls);
				sglist.checksonginfo(MainActivity.alreadyls);
				if(cFolder == null){
					
					displayNoUsb();
				}else if(MainActivity.alreadyls.size() == 0){
					displaynosong();
				}else{
					// The selection list is cleared when the prompt is answered with OK, while the
					// song data filled above is kept.
					displayDownLoad();
				}
				break;
			case R.id.control_mute2:
				// Toggles tCimovMuteFlag between 0 and 1, redrawing the mute icon after each
				// successful send.
				if (MainActivity.tCimovMuteFlag == 0x00) {
					if (MainActivity.tCimovNet.SendMsg(CIMOV_SYS_CMD_VOL_PLUS) >= 0) {
						MainActivity.tCimovMuteFlag = 1;
						CimovSysShowMuteStatus();
					}
				} else {
					if (MainActivity.tCimovNet.SendMsg(CIMOV_SYS_CMD_VOL_SUB) >= 0) {
						MainActivity.tCimovMuteFlag = 0;
						CimovSysShowMuteStatus();
					}
				}
				break;
				
			default:
				break;
			}
		}
	};



	/**
	 * Toggles the second control layout and keeps control_second_Visibility in step. setViews must
	 * have run first, or control_second_layout is still null. A layout made visible gets a touch
	 * listener that returns true, which consumes touches so they do not reach the views beneath
	 * it.
	 */
	public static void setControl_second_layout() {

		if (control_second_layout.getVisibility() == View.VISIBLE) {

			control_second_layout.setVisibility(View.GONE);
			control_second_Visibility = false;
		} else {

			control_second_layout.setVisibility(View.VISIBLE);
			control_second_Visibility = true;
			control_second_layout.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					
					return true;
				}
			});
		}
	}
	/**
	 * Message codes: 11 is the download phase, 22 the copy phase, 44 the finish and 55 a failed
	 * download or copy. The handler is created on the UI thread, so pd2 and the dialogs are
	 * touched there.
	 */
	Handler handler = new Handler() {
		// msg.obj is the song title for steps 11 and 22 and null for 44 and 55. The final check
		// dismisses pd2 whenever currentProgress has reached MAXVALUE, and the worker sets that
		// before posting 55.
		public void handleMessage(android.os.Message msg) {
 
			String filename = (String)msg.obj;
			 Log.i("loaderdbg","handle!!!!!!"+msg.what+filename);
			switch (msg.what) {
			case 11:		
				pd2.setProgress(currentProgress);
				pd2.setTitle("Downloading Songs:");
				pd2.setMessage(filename);
				 break;
			case 22:		
				pd2.setProgress(currentProgress);				
				pd2.setTitle("Copy To USB..");
				pd2.setMessage(filename);
				 break;
			case 44:	
				currentProgress = MAXVALUE;
				pd2.dismiss();
				displayOK();
				 break;
			case 55:
				pd2.dismiss();
				Toast.makeText(AlreadyActivity.this, "Download failed!", Toast.LENGTH_LONG).show();
				 break;
			}
			
			if (currentProgress >= MAXVALUE) {
				if (pd2 != null)
					pd2.dismiss();
			}
		}
 
	};
	
	/**
	 * Builds a non-cancelable horizontal dialog with range 0 to 100 but does not show it.
	 */
	public void initpress(String downloadname) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("Downloading: "+downloadname +"!");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Please wait.......");
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);

	}

	/**
	 * Starts an asynchronous download of url into FilePath/FileName and reports only through
	 * Downloadsongfile: 1 on success, -1 on failure. The caller polls that flag.
	 */
	public void downFile(String url, String FileName,String downloadname,String FilePath) {
		Log.i("tag", "loaderdbg download "+FilePath);		
		DownloadUtil.get().download(url, FilePath, FileName, new DownloadUtil.OnDownloadListener() {
			
			@Override
			public void onDownloadSuccess(File file) {
				// 下载完成【成功】
				Downloadsongfile = 1;
				Log.i("tag", "loaderdbg download over="+Downloadsongfile);
			}

			// 下载进度
			public void onDownloading(int progress) {
				// The callback's own progress argument is ignored; the percent comes from
				// TabHost03's offset and size, for example 2,500,000 of 10,000,000 gives 25. With
				// a size of 0, 0/0 is NaN and the cast gives 0.
				int downloadpercent =(int) ((TabHost03.downloadfileoffset*1.0f/TabHost03.downloadfilesize)*100.0f);
				pd2.setProgress(downloadpercent);
			}
			
			@Override
			public void onDownloadFailed(Exception e) {
				Log.i("tag", "loaderdbg download error"+e);
				Downloadsongfile = -1;
			}
		});
	}
	
	/**
	 * Copies in 512 KiB chunks and updates pd2 after each one. For example, with copyfilesize
	 * 2,000,000 the first full chunk brings copyfileoffset to 524,288, which gives 26 percent.
	 * Offsets and sizes are ints, like getfilesize's result.
	 */
	private void readFileStream(OutputStream os, InputStream is) throws IOException {
		byte[] buff = new byte[1024 * 512];
		int length = 0;
		try {
			while ((length = is.read(buff)) != -1) {
				os.write(buff, 0, length);
				copyfileoffset+=length;
				int copypercent =(int) ((copyfileoffset*1.0f/copyfilesize)*100.0f);
				pd2.setProgress(copypercent);
			}
			os.flush();
		} finally {
			// Both streams are closed here, also after an error, so callers must not reuse them.
			is.close();
			os.close();
		}
	}
 
    /**
     * Streams the local file f into usbFile. Any exception, checked or not, is rethrown wrapped in
     * an IOException after the delete of the USB file is queued.
     */
    private void saveSDFile2OTG(final UsbFile usbFile, File f) throws IOException {
		try {
			FileInputStream fis = new FileInputStream(f);
			UsbFileOutputStream uos = new UsbFileOutputStream(usbFile);
			readFileStream(uos, fis);
 
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
 
		} catch (Exception e1) {
			// If the copy fails, the partly written USB file is deleted on the UI thread. An
			// IOException from the delete is ignored; the copy's failure goes to the caller.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						usbFile.delete();
					} catch (IOException e) {
					}
				}
			});
			throw new IOException(e1);
		}
	}
 
	/**
	 * Replaces usbFiles with the direct children of usbFile, which moves the lookup cursor used by
	 * checkfordl into that folder.
	 */
	public void addfile(UsbFile usbFile) throws IOException
	{
		usbFiles.clear();
		for (UsbFile file : usbFile.listFiles()) {			
			usbFiles.add(file);
		}
	}
	/**
	 * Scans usbFiles with an exact, case-sensitive name match. It keeps scanning after a hit, so
	 * with duplicate names the last index is returned; with no match the result is -1.
	 */
	public int checkfordl(String filename){
		int i = 0;
		int ret = -1;
		for (UsbFile uf : usbFiles){			
			if(uf.getName().equals(filename)){		
				ret = i;
			}
			i++;	
		}
		return ret;
		
	}
	/**
	 * Creates a file named like the local file inside folder and fills it. Only files created in
	 * cFolder are added to usbFiles, which keeps the list right while it holds the root's
	 * children.
	 */
	private void readSDFile(File f, final UsbFile folder) throws IOException {
		
 
		try {
			UsbFile usbFile = folder.createFile(f.getName());
			if (folder == cFolder) {
				usbFiles.add(usbFile);
			}
		
			saveSDFile2OTG(usbFile, f);
		} catch (IOException e1) {
 
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
			throw e1;
		}
	}

	/**
	 * Expects usbFiles to hold cFolder's children, which copyusbfile ensures by calling
	 * addfile(cFolder) before each song. songname is not used here.
	 */
	public void copyfile(String FileName,int songnum ,String FilePath,String songname) throws IOException {
		
		UsbFile usbFile = null;
		try { 
			
			// checkfordl searches usbFiles. After each match, addfile reloads usbFiles with that
			// folder's children, so the next lookup searches one level deeper ("songs", then the
			// thousand folder, then the file name).
			int position = checkfordl("songs");	
			if(position == -1){
				usbFile = cFolder.createDirectory("songs");
			}else{
				usbFile=usbFiles.get(position);
				addfile(usbFile);
			}
			 
			// Songs are grouped by thousands: song 12345 gives folder "12" (12345/1000) and song
			// 999 gives "0".
			String songNUM=""+songnum/1000;
			position = checkfordl(songNUM);			
			if(position == -1){
				usbFile = usbFile.createDirectory(songNUM);
			}else{
				usbFile=usbFiles.get(position);
				addfile(usbFile);
			}
		        	 
		} catch (IOException e) {
		        	e.printStackTrace();
		        	throw e;
		}
		// A file whose name already exists in the song's folder is left in place and not copied
		// again.
		int position = checkfordl(FileName);	
		if(position == -1){		
			File f1 = new File(FilePath);		
			readSDFile(f1, usbFile);		
		}
		
	}
			
	/**
	 * Reloads the root listing and finds or creates "songs". Any existing SgList.dat there is
	 * deleted, and the list file from DBFilePath is copied in.
	 */
	public void copyusbsglist() throws IOException{
	   
	    addfile(cFolder);	  
        Log.i("loaderdbg", "star copy");	  
        String FilePath = MainActivity.DBFilePath+"/SgList.dat";
        UsbFile usbFile = null;
        try {
        	
       	 int position = checkfordl("songs");	
       	    if(position == -1){
       	    	usbFile = cFolder.createDirectory("songs");
       	    }else{
       	       usbFile=usbFiles.get(position);
       	       addfile(usbFile);
       	    }
       	} catch (IOException e) {
       		e.printStackTrace();
       		throw e;
       	}
        int position = checkfordl("SgList.dat");
        if(position >= 0){       
       	    UsbFile tempusbfile = usbFiles.get(position);        	
       		tempusbfile.delete();
        }
        File  f1 = new File(FilePath);
        readSDFile(f1, usbFile);
	                		
	}
   /**
    * filename is appended straight to DBFilePath, so callers pass it with a leading "/".
    * File.length() returns 0 for a missing file, and the long is cast to int.
    */
   public int getfilesize(String filename){
	    String FilePath = MainActivity.DBFilePath+filename;
        File file = new File(FilePath);
        Log.i("tag","path="+FilePath+"  loaderdbg filesize= "+(int)file.length());
		return (int) file.length();
   }
		
	
	/**
	 * Copies the first sglist.addsongnum entries in order. Size and offset are reset before each
	 * copy so the percentage restarts per file, and message 22 shows the song's title.
	 */
	public void copyusbfile() throws IOException{
	    Log.i("loaderdbg", "star copy");
	    for(int i =0;i<sglist.addsongnum;i++)
	    {	   
	       addfile(cFolder);	  
	       String songname = sglist.songList[i].getTitle();
           int songnum = sglist.songList[i].getSongNumber();
           String name=songnum+".mp4";	        
           String FilePath = MainActivity.DBFilePath+"/"+name;
           copyfilesize = getfilesize("/"+name);
           copyfileoffset = 0;
           
           SetMsg( 22,songname);
           currentProgress = 0;
	       copyfile(name,songnum ,FilePath,songname);   
		}
	}
	/**
	 * Deletes the downloaded NUMBER.mp4 of each song from DBFilePath; File.delete returns false
	 * without throwing when a file is already gone.
	 */
	public void cleandata(){
		
		for(int i =0;i<sglist.addsongnum;i++)
		{	
			int songnum = sglist.songList[i].getSongNumber();
           String name=songnum+".mp4";	        
           String FilePath = MainActivity.DBFilePath+"/"+name;      
           File file = new File(FilePath);
           file.delete();
		}
	}
	public void displayOK(){
		AlertDialog.Builder tTempDialog;
		tTempDialog = new AlertDialog.Builder(this);
		tTempDialog.setTitle(" Song Loader  APP.");
		tTempDialog.setMessage("Download success!");
		tTempDialog.setCancelable(false);
		tTempDialog.setPositiveButton(
					"OK",
					new android.content.DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

	   tTempDialog.show();
	}

	/**
	 * OK empties the selection list first and then starts the export in testpre; cancelling the
	 * dialog starts nothing.
	 */
	public void displayDownLoad(){
		AlertDialog.Builder tTempDialog;
		tTempDialog = new AlertDialog.Builder(this);
		tTempDialog.setTitle(" Song Loader  APP.");
		tTempDialog.setMessage("Download to usb ?");
		tTempDialog.setCancelable(true);
		tTempDialog.setPositiveButton(
					"OK",
					new android.content.DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							cleanAlready();
							testpre();							
						}
					});

	   tTempDialog.show();
	}
	public void displayNoUsb(){
		AlertDialog.Builder tTempDialog;
		tTempDialog = new AlertDialog.Builder(this);
		tTempDialog.setTitle("Song Loader  APP.");
		tTempDialog.setMessage("No USB device detected ?");
		tTempDialog.setCancelable(true);
		tTempDialog.setPositiveButton(
					"OK",
					new android.content.DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();							
						}
					});

	   tTempDialog.show();
	   
	}
	public void displaynosong(){
		AlertDialog.Builder tTempDialog;
		tTempDialog = new AlertDialog.Builder(this);
		tTempDialog.setTitle("Song Loader  APP.");
		tTempDialog.setMessage("Please select songs.");
		tTempDialog.setCancelable(true);
		tTempDialog.setPositiveButton(
					"OK",
					new android.content.DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();							
						}
					});

	   tTempDialog.show();
	   
	}
	/**
	 * Posts a step code and title from the worker thread to the UI-thread handler; Message.obtain
	 * takes a message from Android's pool.
	 */
	public void SetMsg ( int step,String filename) { 
		 Message ms=Message.obtain();
		 ms.obj = filename;
		 ms.what = step; 
		 handler.sendMessage(ms);
		}
	/**
	 * pd2 is created and shown before the worker starts, so the handler and readFileStream find it
	 * set. The counters and the flag are reset so a second export starts from the download step.
	 */
	public void testpre()
	{
		currentProgress = 0;
		add = 0;
		pd2 = new ProgressDialog(this);
		pd2.setMax(MAXVALUE);
		Downloadsongfile = 0;
		pd2.setTitle("Download song");
		pd2.setMessage("pease waiting...");
		pd2.setCancelable(false);
		pd2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd2.setIndeterminate(false);
		pd2.show();
		new Thread() {			
			public void run() {
				// Drives the whole job as a small state machine on Downloadsongfile. 0 means a
				// file is downloading, 1 means the callback finished one file, 2 means all
				// downloads are done, 4 means the copy is done and -1 means a download failed.
				// The loop ends when currentProgress reaches MAXVALUE, which the copy branch
				// sets, or on a failed download or copy, which ends the job with message 55.
				while (currentProgress < MAXVALUE) {
		        	// Downloads run only while the flag is below 2. downloadsongfile() sets it to
		        	// 2 once every file is in, or leaves it at -1, so this branch runs once.
		        	if(Downloadsongfile < 2){
		        		downloadsongfile();
		        	}
		        	if(Downloadsongfile < 0){
		        		currentProgress = MAXVALUE;
		        		SetMsg(55,null);
		        		break;
		        	}
		        	
		        	
		            // After a full download the flag is 2, so this branch runs. A failure in
		            // sglist.createsglist is only printed, and the export goes on with whatever
		            // list file is on disk.
		            if(Downloadsongfile < 4)
		            {
		                try {
							copyusbfile();
						} catch (IOException e) {
							e.printStackTrace();
							currentProgress = MAXVALUE;
							SetMsg(55,null);
							break;
						}
		                cleandata();
		                try {
							sglist.createsglist();
						} catch (IOException e) {
							e.printStackTrace();
						}
		                try {
							copyusbsglist();
							
						} catch (IOException e) {
							e.printStackTrace();
							currentProgress = MAXVALUE;
							SetMsg(55,null);
							break;
						}	
		                // Rebuilds DLoad.db from the current song list before sglist.copylist
		                // runs.
		                creatdatabase();
		                sglist.copylist();
		                // Setting the flag to 4 and currentProgress to MAXVALUE ends the while
		                // loop after this single pass.
		                Downloadsongfile = 4;
		                currentProgress = MAXVALUE;
		                if (pd2 != null)
		    				pd2.dismiss();
		                SetMsg(44,null);
		                                  			
		            }
		            
		            Log.i("loaderdbg", "run !!!!!!!!!!!!!!!!!!!!!!!!"+Downloadsongfile);
				 }
				
			}
		}.start();
		
	}
	/**
	 * Each call adds one to add, sleeps 100 ms and returns the new count, so the tenth call
	 * returns 10 after a second in total.
	 */
	private int usetime() {
		add += 1;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return add;
	}
	/**
	 * Removing index 0 size times empties the list. The adapter is told afterward and the total
	 * label drops to "Total:0". Call it on the UI thread, as the dialog click does.
	 */
	private void cleanAlready() {
		Log.i("loaderdbg", "cleanAlready=="+MainActivity.alreadyls.size());	
			
		int size = MainActivity.alreadyls.size();
		for (int i = size; i > 0; i--) {			
			MainActivity.alreadyls.remove(0);
		}		
	    MainActivity.alreadyadapter.notifyDataSetChanged();
	    tvNumber.setText("Total:" + MainActivity.alreadyls.size());		
	}
	/**
	 * The old file is deleted so that opening the helper finds no database and runs
	 * DBHelper.onCreate, which writes the table. The database is closed at once because only the
	 * file is needed.
	 */
	public void creatdatabase()
	{
		
		
		String datapath = MainActivity.DBFilePath+"/DLoad.db";
		File pathFile = new File(datapath);   
		if(pathFile.exists()){
			 pathFile.delete();
		}
		 
		DBHelper dh = new DBHelper(datapath,1);
		SQLiteDatabase sd = dh.getWritableDatabase();	
		sd.close();
		
 	}
	/**
	 * Downloads songs one at a time. The flag is set to 0 before each file, and the loop waits
	 * until the callback sets 1 or -1. A -1 returns at once with the flag left at -1; otherwise
	 * the flag ends at 2. With zero songs it goes straight to 2.
	 */
	public void downloadsongfile() {		
                 Log.i("loaderdbg", "download song file start");	
		        for(int i = 0;i< sglist.addsongnum;i++)
		        {	        	
		        	Downloadsongfile = 0;
		        	String songname = sglist.songList[i].getTitle();
			        int songnum = sglist.songList[i].getSongNumber();
			        // Files are named by song number, so song 12345 downloads as 12345.mp4 into
			        // DBFilePath, the same path that copyusbfile and cleandata build.
			        String name = songnum+".mp4";
			        String targetUrl2="http://www.songserver.example/"+name;
			        String FilePath =MainActivity.DBFilePath;	
			        Log.i("loaderdbg","download song file="+targetUrl2+" fien="+FilePath);
			        SetMsg( 11,songname);
			        currentProgress = 0;

                downFile(targetUrl2, name, songname, FilePath);
                int logCount = 0;
                // wait until the download callback marks the file as done
                while(true){
	                // logCount only throttles the log line to about one in every 500 spins. It has no
	                // effect on when the loop exits.
	                if(logCount>500){
	                	logCount = 0;
	                	Log.i("tag","loaderdbg download "+Downloadsongfile);
	                }		
	            	if(Downloadsongfile == 1){
	    	            break;
	            	}
	            	// A failed download ends the whole job; the worker sees the flag at -1.
	            	if(Downloadsongfile == -1){
	            		return;
	            	}
	            	logCount++;
	            }
					        
	        }
			Downloadsongfile = 2;
			Log.i("tag","loaderdbg download file over");
	}

	    @Override
		protected void onStart() {
			super.onStart();
			alreadyAlive = true;

		}

	   @Override
		protected void onStop() {
			super.onStop();
			alreadyAlive = false;
		}
		/**
		 * Opens a database at the absolute path it is given, using the activity as context.
		 */
		class DBHelper extends SQLiteOpenHelper {

		
		public DBHelper(String name,int version)
		{
		 super(AlreadyActivity.this, name, null, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
		 
		 // idx is filled with the song number, so the rows keep the song numbers instead of
		 // autoincrement ids. The other values are put as strings and stored by SQLite's column
		 // affinity. The one ContentValues is reused, and each put overwrites the same keys. If a
		 // song number repeats, insert fails on the primary key and returns -1, so that row is
		 // skipped.
		 String createTable= "create table songlist (idx integer PRIMARY KEY AUTOINCREMENT NOT NULL,lang int, name varchar,abbr int,namelen int ,singername varchar)";
		 db.execSQL(createTable);
		 ContentValues cv = new ContentValues();
			for (int i = 0; i < sglist.addsongnum; i++) {							
				String songnum = ""+sglist.songList[i].getSongNumber();
				cv.put("idx", songnum);					
				String name = sglist.songList[i].getTitle();
				cv.put("name", name);
				Log.i("loaderdbgdata","database"+name);	
				String lang = ""+sglist.songList[i].getCountry();
				cv.put("lang", lang);
				String addr = ""+sglist.songList[i].getsongLocate();
				cv.put("abbr", addr);	
				String namelen = ""+sglist.songList[i].getSongTitleCnt();
				cv.put("namelen", namelen);
				String singername = sglist.songList[i].getSongSinger();
				cv.put("singername", singername);
				
				db.insert("songlist", null, cv);		
			 }
		 }
		 
		/**
		 * creatdatabase passes version 1 and deletes the file first, so the shown code reaches
		 * only onCreate.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 
		}
		
		}
}
