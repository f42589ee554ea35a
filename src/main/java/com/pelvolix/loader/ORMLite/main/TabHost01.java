/*
 * An Android screen that lists songs from the local SQLite file Msong.db, filters them by a
 * language spinner and a search field, and lets the user toggle songs into the shared selection
 * MainActivity.alreadyls. When the add button is confirmed, a worker thread downloads each song in
 * sglist.songList, copies it under songs/<number/1000>/ on the USB drive rooted at cFolder,
 * deletes the local copy, writes SgList.dat to the drive and rebuilds DLoad.db. The worker and the
 * download callbacks share the volatile stage flag Downloadsongfile and currentProgress, and they
 * report to the UI through handler messages 11, 22, 44 and 55, which drive the pd2 progress
 * dialog. The song list is paged: each setListData call reads up to 200 more rows from the open
 * cursor, and DbList replaces the cursor whenever the query text in DBstring changes.
 */
package com.pelvolix.loader.ORMLite.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.pelvolix.loader.R;
import com.pelvolix.loader.Sglist.sglist;
import com.pelvolix.loader.Util.Custom;
import com.pelvolix.loader.Util.DownloadUtil;
import com.pelvolix.loader.Util.MyDbinfo;
import com.pelvolix.loader.Util.MyListView;
import com.pelvolix.loader.Util.MySongList;
import com.pelvolix.loader.Util.SongUtils;
import com.pelvolix.loader.splash.util.FileUtil;
import com.pelvolix.loader.splash.util.SPManager;
import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The list view reports back to this activity, and onLoadMore appends the next 200-row page when
 * the list asks for more.
 */
public class TabHost01 extends Activity implements MyListView.ListViewListener{
	
	public static EditText th01_et;
	/**
	 * The mic's frame animation; the mic click starts it, and typing in the all-languages search
	 * modes stops it.
	 */
	public static AnimationDrawable animationDrawable;
	private Myparams mp;
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	/**
	 * Filled again on every CheckUsbDriver call.
	 */
	private UsbMassStorageDevice[] storageDevices;
	MyDbinfo dbinfo = new MyDbinfo();
	/**
	 * The open song database and the cursor of the current query; setListData pages through this
	 * cursor, so it stays open until DbList replaces it or onDestroy closes it.
	 */
	SQLiteDatabase tSongDb;
	Cursor tDbCursor;
	private int displayWidth;  
	private int displayHeight;
	private RelativeLayout rlayout_mylistview;
	private TextView th01_title;
	/**
	 * Spinner labels; the position chosen here is the case number used in onItemSelected.
	 */
	private static final String[] languages = new String[]{"Language", "OPM", "English", "Spanish", "Other", "All"};  //声明数据源
	private ImageView th01_points;
	private ImageView th01_control;
	private ImageView th01_mic;
	private ArrayAdapter<String> adapter_spinner; 
	private ImageView th01_search;
	private Spinner th01_spinner;
	private ImageView th01_header;
	/**
	 * Root folder on the USB drive that all copies go under; the add button treats null as no
	 * drive.
	 */
	public static UsbFile cFolder = null;
	private ImageView search;
	private ImageButton addtousb;
	private MyListView mlistview;
	private View v;
	private View v2;
	private Handler mHandler;
	/**
	 * Rows shown by the list; each map holds value (name), value02 (singer) and value03 (idx as a
	 * string), and the click handler reads value03 back by position.
	 */
	private List<Map<String,Object>> ls;
	public static MySongList adapter;
	private SongUtils utils = new SongUtils();
	/**
	 * The last SQL text built by the spinner or the search watcher, which DbList runs again.
	 */
	private String DBstring = "";
	/**
	 * Selects which query the search watcher builds; it stays 3 until the spinner reports a
	 * selection.
	 */
	private int spinner_index = 3;
	/**
	 * Cached listing of one USB folder; addfile fills it and checkfordl returns indexes into it.
	 */
	private List<UsbFile> usbFiles = new ArrayList<UsbFile>();
	/**
	 * Stage flag written by the download callbacks and polled in a loop by the worker thread;
	 * volatile makes those writes visible to the polling loop.
	 */
	private volatile int Downloadsongfile = 0;
    /**
     * Maximum of the progress bar, and also the value of currentProgress that ends the worker loop
     * in testpre.
     */
    private static final int MAXVALUE = 100; 
    /**
     * Byte size of the file being copied and the bytes written so far; readFileStream turns them
     * into a percentage.
     */
    int copyfilesize = 0;
    int copyfileoffset = 0;
    private int currentProgress = 0;
    private int add = 0;
    private ProgressDialog progressDialog;
    private ProgressDialog pd1 = null;
    private ProgressDialog pd2 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost_item01);
		setEnterSwichLayout();
		/* 用全局变量保存选择值*/
		((Custom) getApplication()).setTabIndex(0);
		/* 初始化自适应尺寸*/
		DisplayMetrics dm = new DisplayMetrics(); 
		// The screen size in pixels; every view below is placed from it.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		displayWidth = dm.widthPixels; 
		displayHeight = dm.heightPixels;
		/* 页头初始化 */
		th01_points = (ImageView) findViewById(R.id.th01_points);
		th01_control = (ImageView) findViewById(R.id.th01_control);
		th01_mic = (ImageView) findViewById(R.id.mic);
		th01_title = (TextView) findViewById(R.id.th01_title);
		v = findViewById(R.id.item01_v01);
		th01_search = (ImageView) findViewById(R.id.th01_search);
		/* 搜索栏初始化 */
		th01_header = (ImageView) findViewById(R.id.item01_header);
		th01_spinner = (Spinner) findViewById(R.id.item01_spinner);
		th01_et = (EditText) findViewById(R.id.item01_et01);
		search = (ImageView) findViewById(R.id.item01_search);
		addtousb = (ImageButton) findViewById(R.id.addtousb);
		/* 曲目列表初始化 */
		v2 = findViewById(R.id.item01_v02);
		mlistview = (MyListView) findViewById(R.id.item01_mylist);
		rlayout_mylistview = (RelativeLayout) findViewById(R.id.rlayout_myListview);
		
		/* 页头区域 */
		mp = new Myparams();
		// Views are sized from the width and height given to Dpw and from the four factors passed
		// to each Params call.
		mp.Dpw(displayWidth,displayHeight);
		th01_points.setLayoutParams(mp.Params(0.08f,0.045f,0.87f,0.019f));
		th01_title.setLayoutParams(mp.Params(0.5f,0.06f,0.28f,0.022f));
		th01_control.setLayoutParams(mp.Params(0.08f,0.045f,1.87f,0.019f));
		th01_spinner.setLayoutParams(mp.Params(0.2f, 0.05f, 0.01f, 1.11f));
		search.setLayoutParams(mp.Params(0.07f, 0.03f, 0.9f, 1.92f));
		v2.setLayoutParams(mp.Params(1.0f,0.815f,0.0f,0.14f));
		th01_mic.setBackgroundResource(R.drawable.frame_animation);
		animationDrawable = (AnimationDrawable) th01_mic.getBackground();
		th01_mic.setLayoutParams(mp.Params(0.075f, 0.04f, 0.85f, 0.15f));

		/* 搜索区域 */
		th01_header.setLayoutParams(mp.Params(1.0f,0.2f,0.0f,0.01f));
		v.setLayoutParams(mp.Params(1.0f,0.815f,0.0f,0.185f));
		th01_et.setLayoutParams(mp.Params(0.92f, 0.08f, 0.15f, 0.14f));
		th01_search.setLayoutParams(mp.Params(0.9f, 0.05f, 0.05f, 0.145f));
		// On API 28 and above the add button sits at 0.92 and the list is 0.72 tall; below that
		// they are 0.885 and 0.685. In both cases the list starts at 0.2 and ends where the button
		// begins (0.2 + 0.72 = 0.92, 0.2 + 0.685 = 0.885).
		if(Build.VERSION.SDK_INT >=28){
			addtousb.setLayoutParams(mp.Params(1.0f,0.06f,0.0f,0.92f));
			rlayout_mylistview.setLayoutParams(mp.Params(1.0f,0.72f,0.0f,0.2f));
		}else{	
			addtousb.setLayoutParams(mp.Params(1.0f,0.06f,0.0f,0.885f));
			rlayout_mylistview.setLayoutParams(mp.Params(1.0f,0.685f,0.0f,0.2f));
		}	
		
		th01_title.setTypeface(MainActivity.tf);
		th01_et.setTypeface(MainActivity.tf);
		
		// With no stored path, the folder comes from the disk cache directory named by the
		// intent's "name" extra. It is saved through SPManager and read back, so
		// MainActivity.DBFilePath holds the stored value.
		if(MainActivity.DBFilePath == null)
		{
			Log.i("TabHost02", "devlog MainActivity.DBFilePath = " + MainActivity.DBFilePath);
			Intent intent = getIntent();
			File updateFile = FileUtil.getDiskCacheDir(getApplicationContext(), intent.getStringExtra("name")+"/"); //拿到文件缓存夹
			SPManager.setDBFilePath(this, updateFile.getAbsolutePath());
			MainActivity.DBFilePath = SPManager.getDBFilePath(this);
		}		
		String datapath = MainActivity.DBFilePath + "/Msong.db";
		Log.i("TabHost02", "devlog MainActivity.DBFilePath = " + MainActivity.DBFilePath);
		try {
			// NO_LOCALIZED_COLLATORS opens the file without setting up locale collators on the
			// connection.
			tSongDb = SQLiteDatabase.openDatabase(datapath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		catch(Exception e) {
			e.printStackTrace();
			// Without the song database there is nothing to list, so the screen closes.
			finish();
			return;
		}
		// Starts with every song, and the first page of at most 200 rows goes into ls.
		DBstring = "select * from songlist";
		tDbCursor = tSongDb.rawQuery(DBstring, null);	
		ls = new ArrayList<Map<String,Object>>();
		adapter = new MySongList(TabHost01.this,setListData());	
		mlistview.setAdapter(adapter);
		mlistview.setListViewListener(TabHost01.this);
		// Runs the delayed page loads from onLoadMore; onDestroy clears its pending runnables.
		mHandler = new Handler();
		
		th01_points.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent(TabHost01.this,TabHost05.class);
				startActivity(intent);
			}
			
		});
		th01_control.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent(TabHost01.this,AlreadyActivity.class);
				startActivity(intent);
			}
			
		});
		// Starts the mic animation if it is not already running, then starts voice listening when
		// MainActivity has an audio verifier.
		th01_mic.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Log.i("devlog", "mic"); 
				if (animationDrawable!= null){
					if(!animationDrawable.isRunning()){
						animationDrawable.start();
				}
				}
				if (MainActivity.mAudioVerification != null)
				{
					MainActivity.mAudioVerification.Init();
					MainActivity.mAudioVerification.startListening();
				}
			}
			
		});
		// Refreshes sglist from the selection first, then checks in order: a USB root and
		// permission, then a non-empty selection, then asks for confirmation. Because of the
		// short-circuit, CheckUsbDriver (and its permission request) runs only when cFolder is
		// set.
		addtousb.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				sglist.getsongdata(MainActivity.alreadyls);
				sglist.checksonginfo(MainActivity.alreadyls);
				if(cFolder == null || (!CheckUsbDriver())) {
					displayNoUsb();
				}else if(MainActivity.alreadyls.size()==0){
					displaynosong();
				}else{
					displayDownLoad();
				}
			}		
		});
		
		// Rebuilds the query on every text change using spinner_index: mode 0/5 searches all songs
		// and modes 1 to 4 search one lang value.
		th01_et.addTextChangedListener(new TextWatcher(){
				String abbr = "";
				public void afterTextChanged(Editable arg0) {
					switch (spinner_index){ 
						
						case 0:
						case 5:
							if(animationDrawable!= null && animationDrawable.isRunning())
								{animationDrawable.stop();}
							if(!arg0.toString().equals(""))
							{	
								// RetNameSeekCodea's fragment is placed right after "where" and
								// right before "or", so it has to carry its own surrounding
								// spaces.
								abbr = utils.RetNameSeekCodea(arg0.toString().toUpperCase());
								DBstring = "select * from songlist where" + abbr;
								// Apostrophes are doubled so the typed text stays inside the SQL
								// literal: "Don't" becomes 'Don''t%'. Matching is a
								// case-insensitive prefix match on the name or the singer.
								DBstring = DBstring + "or name like '" + arg0.toString().replace("'", "''") + "%' COLLATE NOCASE ";
								DBstring = DBstring + "or singername like '" + arg0.toString().replace("'", "''") + "%' COLLATE NOCASE";
								DbList();
							}
							else
							{
								DBstring = "select * from songlist";
								DbList();
							}
							break;  
						
						// Each language mode repeats its lang test in every OR branch, because AND
						// binds tighter than OR in SQL. Without the repeat, the allname branch
						// would match songs of every language.
						case 1:
							if(!arg0.toString().equals(""))
							{	
								Log.i("test", "char:" + arg0.toString());
								abbr = utils.RetNameSeekCodea(arg0.toString().toUpperCase());
								DBstring = "select * from songlist where lang=6 and" + abbr;			
								// Spaces are removed before matching allname, so typing "my way"
								// searches 'myway%'.
								DBstring = DBstring + "or lang=6 and allname like '" + arg0.toString().replaceAll(" ","").replace("'", "''") + "%'";
								DbList();
							}else
							{
								DBstring = "select * from songlist where lang=6";
								DbList();
							}
							break;  
								
						case 2:
							if(!arg0.toString().equals(""))
							{	
								abbr = utils.RetNameSeekCodea(arg0.toString().toUpperCase());
								DBstring = "select * from songlist where lang=0 and" + abbr;
								// Same pattern as mode 1, filtered on lang 0.
								DBstring = DBstring + "or lang=0 and allname like '"+arg0.toString().replaceAll(" ","").replace("'", "''")+"%'";
								DbList();
							}else
							{
								DBstring = "select * from songlist where lang=0";
								DbList();
							}
							break;  
									
						case 3:
							if(!arg0.toString().equals(""))
							{	
								abbr = utils.RetNameSeekCodea(arg0.toString().toUpperCase());
								DBstring = "select * from songlist where lang=2 and" + abbr;
								// Same pattern as mode 1, filtered on lang 2.
								DBstring = DBstring + "or lang=2 and allname like '"+arg0.toString().replaceAll(" ","").replace("'", "''")+"%'";
								DbList();
							}else
							{
								DBstring = "select * from songlist where lang=2";
								DbList();
							}
							break;  
									
						case 4:
							if(!arg0.toString().equals(""))
							{	
								abbr = utils.RetNameSeekCodea(arg0.toString().toUpperCase());
								DBstring = "select * from songlist where lang=27 and" + abbr;
								// Same pattern as mode 1, filtered on lang 27.
								DBstring = DBstring + "or lang=27 and allname like '"+arg0.toString().replaceAll(" ","").replace("'", "''")+"%'";
								DbList();
							}else
							{
								DBstring = "select * from songlist where lang=27";
								DbList();
							}
							break;									
					
						default:
							break;
					}
				}		
				public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {}
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			}
		);

		//将可选内容与ArrayAdapter连接起来  
        adapter_spinner = new ArrayAdapter<String>(this,R.layout.simple_spinner,languages);  
        //将adapter 添加到spinner中  
        th01_spinner.setAdapter(adapter_spinner);  
        //设置默认值
        th01_spinner.setSelection(0);  
 
		// Position 0 (the "Language" label) and position 5 both switch to mode 5 with all songs.
		// The other positions each set their mode and lang filter.
		th01_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){  
   
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,  
                    long arg3) {  
                switch(arg2){
                	case 0:
                	case 5:
                		// spinner_index is set before the field is cleared, so any watcher run
                		// that setText causes builds its query for the new mode.
                		spinner_index = 5;
                		DBstring = "select * from songlist";
                		DbList();
                		th01_et.setText("");
                		break;
                
                	case 1:
                		spinner_index = 1;
                		DBstring = "select * from songlist where lang = 6";
                		DbList();
                		th01_et.setText("");
                		break;
           	
                	case 2:
                		spinner_index = 2;
                		DBstring = "select * from songlist where lang = 0";
                		DbList();
                		th01_et.setText("");
                		break;
           	
                	case 3:
                		spinner_index = 3;
                		DBstring = "select * from songlist where lang = 2";
                		DbList();
                		th01_et.setText("");
                		break;
           	
                	case 4:
                		spinner_index = 4;
                		DBstring = "select * from songlist where lang = 27";
                		DbList();
                		th01_et.setText("");
                		break;
                }     
            }
            public void onNothingSelected(AdapterView<?> arg0) {  
            } 
        }); 
			
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// The song number is read from the row's value03 string; a non-numeric value
					// would throw NumberFormatException here.
					int idx = Integer.parseInt(ls.get(arg2).get("value03")+ "");
					Log.i("devloggs", "idx=" + idx);
					// Songs already present in sglist's downloaded list cannot be selected; only a
					// notice is shown.
					if(checkgetdownloaded(idx) == 1) {
						displayDownloaded();
					}else{
						boolean isNew = true;
						// Scans the whole selection for an entry with the same song number; the
						// cast assumes every entry's "value" is an Integer.
						for(int i=0;i<MainActivity.alreadyls.size();i++){
							int getvalue = (Integer) MainActivity.alreadyls.get(i).get("value");
							if(getvalue == idx)
								isNew = false;
						}
						// A new non-zero song is added. Otherwise the click is a toggle-off:
						// remove drops the first entry whose map equals {value=idx}, because
						// HashMap equality compares the entries. So an entry carrying extra keys
						// would not match.
						if(isNew && idx!=0){
							Map<String,Object> m = new HashMap<String,Object>();
							m.put("value",idx);
							MainActivity.alreadyls.add(m);
						}
						else{
							Map<String,Object> m = new HashMap<String,Object>();
							m.put("value", idx);
							MainActivity.alreadyls.remove(m);
						}	
						MainActivity.alreadyadapter.notifyDataSetChanged();
						adapter.notifyDataSetChanged();
					}
				
					// Runs after every click, including the downloaded-song notice, whenever the
					// selection holds at most one entry.
					if(MainActivity.alreadyls.size()<=1)
						MainActivity.CimovSysShowPlaying();
				}
			}	
		);	
	}

//以下为下载歌曲文件方法

	public void downFile(String url, String FileName, String downloadname,String FilePath) {
		Log.i("tag","devlog download "+FilePath);
		DownloadUtil.get().download(url, FilePath, FileName, new DownloadUtil.OnDownloadListener() {
			@Override
			public void onDownloadSuccess(File file) {
				Downloadsongfile = 1;
				Log.i("tag","devlog download over=" + Downloadsongfile);			
			}
			@Override
			public void onDownloading(int progress) {
				// The percentage comes from TabHost03's static offset and size, not from the
				// progress argument; for example, an offset of 250 with a size of 1000 gives 25.
				int process = (int) (TabHost03.downloadfileoffset * 1.0f /TabHost03.downloadfilesize * 100);  //计算百分比
				pd2.setProgress(process);  //修改进度值
			}
			@Override
			public void onDownloadFailed(Exception e) {
				Downloadsongfile = -1;
				Log.i("tag","devlog download error" + e);   //子线程运行出现错误
			}	
		  });
	}
	
	//以下为拷贝文件方法
	
	private void readFileStream(OutputStream os, InputStream is)throws IOException {
		// do not using BufferedStream
		byte[] buffer = new byte[512*1024];
		try {
			do {
				int read = is.read(buffer);
				if (read == -1) {
					break;
				}
				os.write(buffer, 0, read);
				copyfileoffset += read;
				pd2.setProgress((int) (copyfileoffset * 1.0f /copyfilesize * 100));  //修改进度值			
			} while (true);
			os.flush();
		} finally {
			is.close();
			os.close();
		}
	}
	
	/**
	 * On any failure the partly written USB file is deleted on the UI thread, and the error is
	 * rethrown wrapped in an IOException, which makes the worker report message 55.
	 */
	private void saveSDFile2OTG(final UsbFile usbFile, File f) throws IOException {
		OutputStream os;
		try {
			FileInputStream fis = new FileInputStream(f);
			os = new UsbFileOutputStream(usbFile);
			readFileStream(os, fis);
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		} catch (Exception e1) {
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
	
	public void addfile(UsbFile usbFile) throws IOException
	{
		// This replaces the cached listing with the children of the given folder; indexes from
		// checkfordl are valid only until the next call.
		usbFiles.clear();		
		// listFiles can throw IOException, and that leaves usbFiles cleared.
		for (UsbFile file : usbFile.listFiles()) {
			usbFiles.add(file);
		}
	}
	
	/**
	 * Returns the index in usbFiles of the last entry with exactly this name, or -1 when none
	 * matches. The index is only valid for the listing loaded by the latest addfile.
	 */
	public int checkfordl(String filename){
		int check = -1;
		int tempcounter = 0;
		for (UsbFile uf : usbFiles) {	
			if (uf.getName().equals(filename))
			{
				check =  tempcounter;
			}
			tempcounter = tempcounter +1;
		}
		return check;
	}
	
	/**
	 * Creates an empty file of the same name in folder and then streams the local file into it;
	 * any IOException goes back to the caller.
	 */
	private void readSDFile(File f,UsbFile folder) throws IOException {		
		try {
			UsbFile usbFile = folder.createFile(f.getName());
			// Only files created directly in the root are added to the cached listing, which keeps
			// checkfordl in step for the root.
			if (folder == cFolder)
			{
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
	 * Expects usbFiles to hold the root listing, as copyusbfile loads it just before. It walks to
	 * songs/<songnum/1000>: song 12345 goes to folder "12", song 987 to folder "0". An existing
	 * folder becomes the current listing; otherwise a new one is created. The copy is skipped when
	 * a file named FileName is already in the cached listing.
	 */
	public void copyfile(String FileName,int songnum,String FilePath,String songname) throws IOException
	{
		UsbFile usbFile = null;
		int getretcode = -1;
		try {
			getretcode = checkfordl("songs");
			if ((getretcode == -1))
			{
				usbFile = cFolder.createDirectory("songs"); //大目录名       		
			}else{
				usbFile = usbFiles.get(getretcode);
				addfile(usbFile);
			}
			String songNUM = songnum/1000+"";
			getretcode = checkfordl(songNUM);
			if ((getretcode == -1))
			{
				usbFile = usbFile.createDirectory(songNUM);       		
			}else{
				usbFile = usbFiles.get(getretcode);
				addfile(usbFile);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}		
		
		getretcode = checkfordl(FileName);
		if (getretcode == -1)
		{  
			File f1 = new File(FilePath);
			readSDFile(f1,usbFile);
		}	
	}
	
	/**
	 * Reloads the root listing, finds or creates songs, deletes any SgList.dat already there, and
	 * then copies the local SgList.dat from DBFilePath into songs.
	 */
	public void copyusbsglist() throws IOException
	{
		addfile(cFolder);
		Log.i("devlog", "star copy");
		String FilePath = MainActivity.DBFilePath + "/SgList.dat";
		UsbFile usbFile = null;
		int getretcode = -1;
		try {
			getretcode = checkfordl("songs");
			if ((getretcode == -1))
			{
				usbFile = cFolder.createDirectory("songs"); //大目录名	
			}else{
				usbFile = usbFiles.get(getretcode);
				addfile(usbFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}		
		
		getretcode = checkfordl("SgList.dat");
		if (getretcode >= 0)
		{  
			UsbFile tempusbfile = usbFiles.get(getretcode); 
			tempusbfile.delete();
		}	
		File f1 = new File(FilePath);
		readSDFile(f1,usbFile);
	}
	
	//以下为获得文件大小方法
	
	public int getfilesize(String filename)
	{
	   // filename is appended with no separator, so callers pass it with a leading "/". A missing
	   // file has length 0.
	   String FilePath = MainActivity.DBFilePath;
	   FilePath = FilePath + filename;
	   File file = new File(FilePath);
	   Log.i("tag","path="+ FilePath + "  devlog filesize= " + (int)file.length());	
	   return (int)file.length();
	}
	
	//以下为拷贝所有下载歌曲文件方法
	
	public void copyusbfile() throws IOException
	{
		Log.i("devlog", "star copy");
		
		for (int i = 0;i < sglist.addsongnum;i++)
		{
			addfile(cFolder);
			String songname = sglist.songList[i].getTitle();	
			int songnum = sglist.songList[i].getSongNumber();
			String name =songnum+".mp4";
			String FilePath = MainActivity.DBFilePath + "/" + name;
			copyfilesize = getfilesize("/"+name);
			copyfileoffset = 0;
			SetMsg(22,songname);
			currentProgress = 0;
			copyfile(name,songnum,FilePath,songname);
		}
	}
	
	//以下为删除下载歌曲文件方法
	public void cleandata()
	{
		for (int i = 0;i < sglist.addsongnum;i++)
		{
			int songnum = sglist.songList[i].getSongNumber();
			String name =songnum+".mp4";
			String FilePath = MainActivity.DBFilePath + "/" + name;
			File file = new File(FilePath);
			file.delete();
		}	
	}
	
	//以下为弹出提示框显示下载成功的方法
	
    public void displayOK(){  
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);     //显示提示窗口
        tTempDialog.setTitle(" Song Loader  APP.");
        tTempDialog.setMessage("Download success!");
        tTempDialog.setCancelable(false);            
        tTempDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) 
                {
                       dialog.cancel();
                }
         });            
        tTempDialog.show();	
    }
	
	//以下为弹出提示框是否下载到USB的方法
	
    public void displayDownLoad(){  
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);     //显示提示窗口
        tTempDialog.setTitle(" Song Loader  APP.");
        tTempDialog.setMessage("Download to usb ?");
        tTempDialog.setCancelable(true);            
        tTempDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) 
                {
                	dialog.cancel();
                	testpre();
                	cleanAlready();
                }
         });            
        tTempDialog.show();	
    }
	
	//以下为弹出提示框显示没有USB设备的方法
	
    public void displayNoUsb(){  
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);     //显示提示窗口
        tTempDialog.setTitle("Song Loader  APP.");
        tTempDialog.setMessage("No USB device detected ?");
        tTempDialog.setCancelable(true);            
        tTempDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) 
                {
                	dialog.cancel();
                }
         });            
        tTempDialog.show();	
    }
	
	//以下为弹出提示框显示请选择要下载的歌曲方法
	
    public void displaynosong(){  
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);     //显示提示窗口
        tTempDialog.setTitle("Song Loader  APP.");
        tTempDialog.setMessage("Please select songs.");
        tTempDialog.setCancelable(true);            
        tTempDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) 
                {
                	dialog.cancel();
                }
         });            
        tTempDialog.show();	
    }

	/**
	 * Each device overwrites the result, so the return value reflects the last device listed; a
	 * device without permission triggers a permission request. With no mass-storage device the
	 * result is false.
	 */
	public boolean CheckUsbDriver(){
		boolean Returncode = false;
		UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		storageDevices = UsbMassStorageDevice.getMassStorageDevices(this);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(ACTION_USB_PERMISSION), 0);
		for (UsbMassStorageDevice device : storageDevices) {
			if (usbManager.hasPermission(device.getUsbDevice())) {
				Returncode = true;
			} else {
				Returncode = false;
				usbManager.requestPermission(device.getUsbDevice(), pendingIntent);
				}
		}
		if (storageDevices.length==0){
			Returncode = false;
		}		
		return Returncode;
	}
	
    /**
     * The handler was created with the activity on the main thread, so this can be called from the
     * worker to update the dialog there.
     */
    public void SetMsg(int what,String obj)
    {   	
       	Message msg = Message.obtain();   //在子线程中取得Message对象
    	msg.obj = obj; 
    	msg.what = what;
    	handler.sendMessage(msg);   //发送message信息	
    }
	
	public void testpre() {
		
		currentProgress = 0;
		add = 0;
		// A fresh non-cancelable dialog for each run; both the handler and the copy loop update
		// it.
		pd2 = new ProgressDialog(this);
		pd2.setMax(MAXVALUE); //设置进度条的总长度
		Downloadsongfile = 0;
		pd2.setTitle("Download song");   //设置ProgressDialog 标题
		pd2.setMessage("pease waiting...");
		pd2.setCancelable(false);
		pd2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  //设置进度条的以数值显示(精确)
		pd2.setIndeterminate(false);
		pd2.show();
		new Thread() {
			public void run() {
				// Downloadsongfile acts as a stage flag: 0 means the current song is still
				// downloading, 1 means that song is done, 2 means all downloads are finished, and
				// 4 means copying and list building are finished; -1 means a download failed. The
				// loop ends when currentProgress reaches MAXVALUE, or with message 55 when a download
				// or a copy fails.
				while (currentProgress < MAXVALUE) {
					// In one pass the download stage leaves the flag at 2 or -1. A -1 ends the
					// loop with message 55; otherwise the copy stage runs once and sets the flag
					// to 4.
					if (Downloadsongfile < 2)
					{
						downloadsongfile();
					}
					if (Downloadsongfile < 0)
					{
						currentProgress = MAXVALUE;
						SetMsg(55,null);
						break;
					}
					if (Downloadsongfile < 4)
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
							// A failure to build the song list is only logged, and copying
							// SgList.dat is still attempted.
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

						// Rebuilds DLoad.db from sglist and then calls sglist.copylist; message 44
						// then shows the success dialog.
						creatdatabase();
						sglist.copylist();
						Downloadsongfile = 4;
						currentProgress = MAXVALUE;
						if (pd2!=null) 
							pd2.dismiss();
						SetMsg(44,null);
					}
					
					Log.i("devlog", "run !!!!!!!!!!!!!!!!!!!!!!!!"+Downloadsongfile);
				}
			}
		}.start();
	}
	
	/**
	 * Counts calls in add and blocks the calling thread for 100 ms.
	 */
	private int usetime() {
		add++;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return add;
	}
	
	/**
	 * Message 11 marks a download step, 22 a copy step, 44 the end and 55 a failed download or
	 * copy; obj carries the song title shown in the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String title = (String) msg.obj;
			Log.i("devlog", "handle!!!!!!"+msg.what+title);		
			switch (msg.what) {
				case 11:
					pd2.setProgress(currentProgress);
					pd2.setTitle("Downloading Songs:");   
					pd2.setMessage(title);
					break;
				case 22:
					pd2.setProgress(currentProgress);
					pd2.setTitle("Copy To USB.Please do not exit app");   
					pd2.setMessage(title);
					break;
				case 44:
					currentProgress = MAXVALUE;
					pd2.dismiss();
					displayOK();
					break;
				case 55:
					pd2.dismiss();
					Toast.makeText(TabHost01.this, "Download failed!", Toast.LENGTH_LONG).show();
					break;
				default:
					break;	
			}
		   // Whatever message arrives, the dialog is closed once progress has reached the maximum.
		   if (currentProgress >= MAXVALUE) {
				if (pd2!=null) 
					pd2.dismiss();
			}

		}
	};
   
	/**
	 * Removing index 0 once for each entry empties the shared selection; its adapter is then told
	 * to redraw.
	 */
	private void cleanAlready(){
		Log.i("devlog", "cleanAlready==" + MainActivity.alreadyls.size());
		int lslenth = MainActivity.alreadyls.size();
    	for(int i=lslenth;i>0;i--){
			  MainActivity.alreadyls.remove(0);
    	}
		MainActivity.alreadyadapter.notifyDataSetChanged();
	}

  	/**
  	 * The old file is deleted so that DBHelper sees no database and its onCreate runs again,
  	 * filling songlist from the current sglist. The handle is closed at once because only the file
  	 * is needed.
  	 */
  	public void creatdatabase(){
		
  		SQLiteDatabase tSongDb;
  		String datapath = MainActivity.DBFilePath + "/DLoad.db";
		File pathFile = new File(datapath);
				
		if (pathFile.exists())
		{
			pathFile.delete();
		}

  		DBHelper dh = new DBHelper(datapath,1);  //创建一个帮助对象含有此为的一个数据库
  		tSongDb = dh.getWritableDatabase();
  		tSongDb.close();
	}
	
	public void downloadsongfile(){
		Log.i("devlog", "download song file start");
		// i advances only when the callback reports success, so each song is waited on in turn. A
		// failure returns with the flag still at -1, and an empty list goes straight to 2.
		for (int i = 0;i < sglist.addsongnum;)
		{
			// Resetting to 0 before each download keeps the previous song's success value from
			// ending the wait early.
			Downloadsongfile = 0;
			String songname = sglist.songList[i].getTitle();	
			int songnum = sglist.songList[i].getSongNumber();
			String name =songnum+".mp4";		
			String targetUrl2 = "http://www.mediastore.example/"+name;
			String FilePath = MainActivity.DBFilePath;
			Log.i("devlog", "download song file=" + targetUrl2 +" fien="+FilePath);
			SetMsg(11,songname);	
			currentProgress = 0;			
			downFile(targetUrl2,name,songname,FilePath);
			int logCount = 0;
			//等待当前歌曲下载完成
			while(true){
				// logCount only limits logging to one line per 500 polls; the wait itself has no
				// delay and no timeout.
				if (logCount>500){
					logCount = 0;
		    		Log.i("tag", "devlog download " + Downloadsongfile); 
				}
				if (Downloadsongfile == 1)
				{
					i++;
					break;
				}
				if (Downloadsongfile == -1)
				{
					return;
				}
				logCount++;
			}
		}
		Downloadsongfile = 2;
		Log.i("tag", "devlog download file over");
	}
	
    public void displayDownloaded(){  
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);     //显示提示窗口
        tTempDialog.setTitle("Song Loader  APP.");
        tTempDialog.setMessage("The song downloaded !");
        tTempDialog.setCancelable(true);            
        tTempDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) 
                {
                	dialog.cancel();
                }
         });            
        tTempDialog.show();	
    }
	
	/**
	 * Closes the old cursor before running DBstring, then refills ls in place with the first page,
	 * so the adapter keeps the same list object.
	 */
	private void DbList() {
		tDbCursor.close();
		tDbCursor = tSongDb.rawQuery(DBstring, null);				
		ls.clear();
		setListData();
		adapter.notifyDataSetChanged();
	}
   
	/**
	 * Linear search of sglist's downloaded list; returns 1 when some entry has this song number,
	 * otherwise 0.
	 */
	int checkgetdownloaded(int inputnumber){
  		int i = 0;	
  		for (i = 0;i<sglist.getsgsongnum;i++ ) {
  			if (inputnumber == sglist.getsongList[i].getSongNumber())
  				break;
  		}	
  		if(i<sglist.getsgsongnum)
  			return 1;
  		else
  			return 0;
  	}
  	
	public static boolean isInteger(String value){
  		// An optional sign followed by digits: "-12" and "+7" match, "1.5" does not. Because the
  		// digits use *, a lone sign also matches.
  		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
  		return pattern.matcher(value).matches();
  	}
  		
	/**
	 * Reads up to 200 more rows from wherever the cursor stands, so repeated calls page through
	 * the result: 450 rows arrive as 200, 200 and 50. The load-more layout is hidden when the
	 * whole result fits on one page.
	 */
	public List<Map<String,Object>> setListData(){
		for(int i = 0;i<200;i++){
			if(tDbCursor.moveToNext()){
				Map<String,Object> m = new HashMap<String,Object>();
				m.put("value", tDbCursor.getString(tDbCursor.getColumnIndex("name")));
				m.put("value02", tDbCursor.getString(tDbCursor.getColumnIndex("singername")));
				m.put("value03", tDbCursor.getString(tDbCursor.getColumnIndex("idx")));
				ls.add(m);
			}
		}
		if(tDbCursor.getCount() <= 200){
			mlistview.HideLayout();
		}else
			mlistview.ShowLayout();
		return ls;
	}
		
	/**
	 * Opens the database at the full path passed as name, always at version 1, so onCreate runs
	 * only when the file is missing.
	 */
	class DBHelper extends SQLiteOpenHelper{
		public DBHelper(String name,int version)
		{
			super(TabHost01.this, name, null, version);
		}
		
		public void onCreate(SQLiteDatabase db)
		{
			String createTable = "create table songlist (" +
					"idx integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
					"lang int, " +
					"name varchar," +
					"abbr int," +
					"namelen int ," +
					"singername varchar)";
			db.execSQL(createTable);
				
			// One ContentValues object is reused; every key is overwritten on each pass. idx is
			// set to the song number, so a song number that appears twice fails its primary-key
			// insert, and insert reports that by returning -1 rather than throwing.
			ContentValues cv = new ContentValues();
			for (int i = 0;i < sglist.addsongnum;i++)
			{
				String songnum = ""+ sglist.songList[i].getSongNumber();
				cv.put("idx", songnum); 
				String name = sglist.songList[i].getTitle();
				cv.put("name", name); 
				Log.i("devlogdata", "database"+name);
				String lang = "" + sglist.songList[i].getCountry();
				cv.put("lang",lang); 
				String addr = "" + sglist.songList[i].getsongLocate();
				cv.put("abbr", addr); 
				String namelen = "" + sglist.songList[i].getSongTitleCnt();
				cv.put("namelen", namelen);
				String singername = sglist.songList[i].getSongSinger();
				cv.put("singername", singername);
				db.insert("songlist", null, cv);
			}
		}
		
		public void onUpgrade(SQLiteDatabase db,int oldVersion,int newValues){}
			
	}
	
	public void setEnterSwichLayout() {
	}
	
	/**
	 * Plays a slide-to-left transition on this activity.
	 */
	public void setExitSwichLayout() {
		SwitchLayout.getSlideToLeft(this,true,BaseEffects.getQuickToSlowEffect());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database and its last cursor are released with the screen, and a pending page load
		// with them.
		if (tSongDb != null) {
			mHandler.removeCallbacksAndMessages(null);
			tDbCursor.close();
			tSongDb.close();
		}
	}

	/**
	 * After a one-second delay on the main thread, the next page is appended and the list's
	 * loading view is stopped.
	 */
	public void onLoadMore() {
		 mHandler.postDelayed(new Runnable() {  
			 public void run() {  
				 setListData();
				 adapter.notifyDataSetChanged();
				 onLoad();  
			}  
		}, 1000);
	}
		 
	public void onLoad() {
		mlistview.stopView();
	} 
	
	/**
	 * On each touch-down, dbinfo decides whether the focused view's soft keyboard should be
	 * hidden; the event is always passed on afterwards.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev){
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();	
			if (dbinfo.isShouldHideInput(v,ev)){
				dbinfo.hideSoftInput(v.getWindowToken(), this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
