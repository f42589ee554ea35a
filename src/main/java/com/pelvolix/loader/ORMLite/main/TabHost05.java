/*
 * Shows a portrait-only menu screen whose image buttons are sized from the display size and open
 * other tab activities. It also lets the user copy a song list PDF from a server onto an attached
 * USB mass storage drive. A confirmed pre_download click runs testpre, whose worker thread calls
 * downloadsongfile (which starts downFile and spins on Downloadsongfile), then copyusbfile,
 * copyfile, readSDFile, saveSDFile2OTG and readFileStream. The worker thread and download
 * callbacks share Downloadsongfile, currentProgress, copyfileoffset, copyfilesize and usbFiles,
 * and report to the UI through SetMsg and handler. The static cFolder must name the drive root
 * before that path can start.
 */
package com.pelvolix.loader.ORMLite.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TabHost05  extends Activity {
	/**
	 * Action of the broadcast PendingIntent that CheckUsbDriver passes with each USB permission
	 * request.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private ImageView th05_control,th05_search,home,cloudmidi,downloadedsong,pre_download,manuals,video;
	private EditText th05_et;
	private TextView th05_title;
	/**
	 * Screen size in pixels, handed to Myparams.Dpw before the layout parameters below are built.
	 */
	private int displayWidth,displayHeight;
    /**
     * Time of the last accepted back press; exit compares the current time with it to spot a
     * second press within 2000 ms.
     */
    private long mExitTime;
    MyDbinfo dbinfo = new MyDbinfo();
	private List<Map<String,Object>> ls;
	private MyListView mlistview;
	/**
	 * Built over ls in onCreate; because it is static, every instance shares it and each onCreate
	 * replaces it.
	 */
	public static MySongList adapter; 
	private RelativeLayout rlayout_mylistview;
	/**
	 * Upper bound of pd2's bar; once currentProgress reaches it, the worker loop in testpre stops
	 * and the handler dismisses pd2.
	 */
	private final static int MAXVALUE=100;
	private Handler mHandler;
	private Myparams mp;
	private ImageView search;
	Cursor tDbCursor;
	SQLiteDatabase tSongDb;
	private String DBstring="";
	private int spinner_index=-1;
	private static final String[] spinnerChoices = {"Number"};
	private ArrayAdapter<String> adapter_spinner;
	private ProgressDialog progressDialog;
    /**
     * Written by the worker thread and by the handler; testpre's loop runs while it is below
     * MAXVALUE.
     */
    private int currentProgress = 0;
    /**
     * Counter advanced by usetime and reset to 0 at the start of each testpre job.
     */
    private int add=0;
	private ProgressDialog pd1= null;
	/**
	 * Created anew by each testpre call; the handler, the download listener and readFileStream all
	 * update this instance.
	 */
	private ProgressDialog pd2= null;
	/**
	 * Refilled by each CheckUsbDriver call.
	 */
	private UsbMassStorageDevice[] storageDevices;
	
	/**
	 * This handler runs on the UI thread, so worker threads change pd2's title and text through
	 * SetMsg. Code 11 shows download progress, 22 shows copy progress, 44 finishes the job and
	 * shows the result dialog, and 55 ends a failed job with a toast.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// msg.obj is cast to String; SetMsg passes null for codes 44 and 55, so str is null in
			// those cases.
			int what=msg.what;
			String str=(String)msg.obj;
			Log.i("devlog", "handle!!!!!!"+what+str);
			switch(what){
			case 11:
				pd2.setProgress(currentProgress);
				pd2.setTitle("Downloading Songs:");
				pd2.setMessage(str);
				break;
			case 22:
				pd2.setProgress(currentProgress);
				pd2.setTitle("Copy To USB..");
				pd2.setMessage(str);
				break;
			case 44:
				// Raising currentProgress to MAXVALUE here also makes the check after the switch
				// dismiss pd2 a second time.
				currentProgress=MAXVALUE;
				pd2.dismiss();
				displayOK();		
				break;
			case 55:
				pd2.dismiss();
				Toast.makeText(TabHost05.this, "Download failed!", Toast.LENGTH_LONG).show();
				break;
	        default:
	        	break;
		}
		// Runs after every message, so once progress reaches MAXVALUE the dialog closes even on a
		// code 11 or 22 message.
		if (currentProgress >= MAXVALUE&&pd2!=null) {
        	pd2.dismiss();}
		}
	};
	/**
	 * Byte counts for the copy bar: copyusbfile sets the size and zeroes the offset, and
	 * readFileStream adds each chunk. For example, 524288 bytes copied of 2000000 gives
	 * (int)(0.262144*100) = 26.
	 */
	int copyfilesize=0;
	int copyfileoffset=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost_item05);
		// Keeps the display on while this activity is shown, so a long download is not cut short
		// by sleep.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		((Custom) getApplication()).setTabIndex(4);//设置当前tab页的整型值，打开tab页时都要设置，最新的参数会覆盖前面的。    

		DisplayMetrics displayMetrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  
		displayWidth = displayMetrics.widthPixels ;  
		displayHeight = displayMetrics.heightPixels ;   
		th05_control=(ImageView)findViewById(R.id.th05_control);
		th05_search=(ImageView)findViewById(R.id.th05_search);
		th05_title=(TextView)findViewById(R.id.th05_title);
		cloudmidi=(ImageView)findViewById(R.id.cloudmidi);
		downloadedsong=(ImageView)findViewById(R.id.downloadedsong);
		pre_download=(ImageView)findViewById(R.id.pre_download);
		manuals=(ImageView)findViewById(R.id.manuals);
		video=(ImageView)findViewById(R.id.video);
		home=(ImageView)findViewById(R.id.home);
		mlistview=(MyListView)findViewById(R.id.item05_mylist);
		rlayout_mylistview=(RelativeLayout)findViewById(R.id.rlayout_myListview);
		MainActivity.verifyAudioPermissions(this);
		search=(ImageView)findViewById(R.id.item05_search);
		
		setEnterSwichLayout();
		mp=new Myparams();
		// The display size must reach mp before any of the Params calls below use it.
		mp.Dpw(displayWidth, displayHeight);

		//竖屏为固定显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		th05_control.setLayoutParams(mp.Params(1.34f, 0.17f, 1.63f, 0.09f));
		downloadedsong.setLayoutParams(mp.Params(0.44f, 0.245f, 0.05f, 0.13f));
		pre_download.setLayoutParams(mp.Params(0.45f, 0.335f, 0.51f, 0.39f));
		search.setLayoutParams(mp.Params(0.45f, 0.245f, 0.51f, 0.13f));
		th05_search.setLayoutParams(mp.Params(0.44f, 0.16f, 0.05f, 0.39f));
		cloudmidi.setLayoutParams(mp.Params(0.44f, 0.16f, 0.05f, 0.565f));
		manuals.setLayoutParams(mp.Params(0.91f, 0.16f, 0.05f, 0.74f));
		video.setLayoutParams(mp.Params(0.45f, 0.25f, 0.51f, 1.65f));
		th05_title.setLayoutParams(mp.Params(0.35f, 0.08f, 1.36f, 0.022f));
		home.setLayoutParams(mp.Params(0.12f, 0.06f, 0.42f, 0.022f));
		rlayout_mylistview.setLayoutParams(mp.Params(1, 0.75f, 0, 0.185f));

		th05_control.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				Log.i("tag","devlog goto artist");
				// An apknetworkstate of 1 is treated as offline: the dialog is shown instead of
				// opening the next screen.
				if(MainActivity.apknetworkstate==1){
					displaynonetwork();
				}else{
					startActivity(new Intent(TabHost05.this,TabHost02.class));
				}
			}
		});

		th05_search.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				Log.i("tag","devlog goto title");
				if(MainActivity.apknetworkstate==1){
					displaynonetwork();
				}else{
					startActivity(new Intent(TabHost05.this,TabHost01.class));
				}
			}
		});

		search.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				Log.i("tag","devlog goto builtin");
				if(MainActivity.apknetworkstate==1){
					displaynonetwork();
				}else{
					startActivity(new Intent(TabHost05.this,TabHost06.class));
				}
			}
		});	

		cloudmidi.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				Log.i("tag","devlog goto cloud midi");
				if(MainActivity.apknetworkstate==1){
					displaynonetwork();
				}else{
					startActivity(new Intent(TabHost05.this,TabHost03.class));
				}
			}
		});

		downloadedsong.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				Log.i("tag","devlog goto downed mtv");
					// Opens without checking the network state, unlike the other navigation
					// buttons.
					startActivity(new Intent(TabHost05.this,TabHost04.class));
			}
		});

		
		pre_download.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				Log.i("tag","devlog goto pre");
				if(MainActivity.apknetworkstate==1){
					displaynonetwork();
				}else{
					// If cFolder is null, the || short-circuits and CheckUsbDriver is not called.
					// Otherwise CheckUsbDriver requests permission for each device that lacks it,
					// so the no-USB dialog can appear while the system permission prompt is
					// showing.
					if(cFolder==null ||CheckUsbDriver()==false){
						displayNoUsb();
					}else{
						displayDownLoad();
					}
				}
			}
		});
		
		manuals.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(TabHost05.this,pdfview.class));
			}
		});
		
		video.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				displaynofile();
			}
		});
		adapter_spinner = new ArrayAdapter<String>(this,R.layout.simple_spinner, spinnerChoices);
		ls = new ArrayList<Map<String,Object>>();
		adapter = new MySongList(this, ls);
		mlistview.setAdapter(adapter);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View w, int position,long id) {
				// A value03 entry that is not an integer throws NumberFormatException inside the
				// click.
				Integer.parseInt(""+ls.get(position).get("value03"));
			}
		});	
	}
	
	public void displaynonetwork(){
		AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
		tTempDialog.setTitle(" Song Loader  APP.");
		tTempDialog.setMessage("Can not connect cloud.\n Please check network!");
		tTempDialog.setCancelable(false);
		tTempDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface diDialogInterface, int i) {
				diDialogInterface.cancel();
			}
		});
		tTempDialog.show();
	}

	public void setEnterSwichLayout(){
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("tag","devlog keyCode= "+keyCode);
		// Requiring a repeat count of 0 keeps a held back key from counting as the second press.
		if( keyCode == KeyEvent.KEYCODE_BACK &&
				event.getRepeatCount() == 0)	{
			 exit();
			 return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void exit() {
	    // First press at time t shows the toast and stores t; a press before t+2000 ms finishes
	    // the activity and ends the process with System.exit(0), while a later press starts a new
	    // window.
	    if ((System.currentTimeMillis() - mExitTime) > 2000) {
	        Toast.makeText(this, "\n\nRe-press Exit APP", Toast.LENGTH_SHORT).show();
	        mExitTime = System.currentTimeMillis();
	    } else {
	        finish();
	        System.exit(0);
	    }
	}

	public void displaynofile(){
		AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
		tTempDialog.setTitle(" Song Loader App.");
		tTempDialog.setMessage("NO File!");
		tTempDialog.setCancelable(false);
		tTempDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface diDialogInterface, int i) {
				diDialogInterface.cancel();
			}
		});
		tTempDialog.show();
	}
	private void DbList() { 	
	}
	 public static boolean isInteger(String str) {
		// The sign is optional and the digits may be absent, so "", "-" and "+" all match; "12a"
		// does not.
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		return pattern.matcher(str).matches();
	 } 
     /** 停止加载数据用 */    
    public void onLoad() {    
    	mlistview.stopView();    
    }    
    @Override    
    public boolean dispatchTouchEvent(MotionEvent ev) {    
        // Only the down action is checked, so the soft keyboard is hidden at most once per
        // gesture, when dbinfo decides it should be for the focused view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {    
            View v = getCurrentFocus();    
            if (dbinfo.isShouldHideInput(v, ev)) {    
                dbinfo.hideSoftInput(v.getWindowToken(),this);    
            }    
        }    
        return super.dispatchTouchEvent(ev);    
    }    

    @Override    
    public boolean dispatchKeyEvent(KeyEvent event) {	    
        // Back key events go on to onKeyDown, which asks for a second press before exiting.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {    
            return super.dispatchKeyEvent(event);    
        } else {    
            return super.dispatchKeyEvent(event);    
        }    
    }  
	/**
	 * Marked volatile so the spin loop in downloadsongfile and the loop in testpre see the values
	 * written by the download listener.
	 */
	private volatile int Downloadsongfile=0;
	public void downFile(String downloadurl,String downloadfile,String filename,String FilePath) {
		Log.i("tag","devlog download "+FilePath);
		// FilePath is passed as the target directory and downloadfile as the file name inside it.
		DownloadUtil.get().download(downloadurl, FilePath,downloadfile , new DownloadUtil.OnDownloadListener() {
	            @Override
	            public void onDownloadSuccess(File file) {
	            	Downloadsongfile=1;
	            	Log.i("tag","devlog download over="+Downloadsongfile);
	            }
	            
	            @Override
	            public void onDownloading(int progress) {
	            	// Progress comes from TabHost03's static offset and size, not from the
	            	// progress argument; 300 of 1200 bytes gives 25.
	            	pd2.setProgress((int)(TabHost03.downloadfileoffset*1.0f/TabHost03.downloadfilesize*100.0f));
	            }
	            @Override
	            public void onDownloadFailed(Exception e) {
	            	Downloadsongfile=-1;
	            	Log.i("tag", "devlog download error"+e);
	            }
	    });
	}
	
	private void readFileStream(OutputStream os, InputStream is) throws IOException {
	    // Copies in 512 KiB chunks; each chunk advances copyfileoffset, so the bar moves once per
	    // chunk.
	    byte data[] = new byte[512 * 1024];
	    int length;
	    try {
	    while ((length = is.read(data)) != -1) {
	    	os.write(data, 0, length);
		    copyfileoffset+=length;
		    pd2.setProgress((int)(copyfileoffset*1.0f/copyfilesize*100.0f));
	    }
	    // Both streams are closed here, also when read or write throws, so callers must not
	    // reuse them.
	    os.flush();
	    } finally {
	    is.close();
	    os.close();
	    }
	 }
	 /**
	  * This writes f into the USB file usbFile. Any exception deletes the target on the UI thread,
	  * so a partial copy does not stay on the drive, and is passed on as an IOException.
	  */
	 private void saveSDFile2OTG(UsbFile  usbFile,File f) throws IOException{
		 		try {
					// Both streams are handed to readFileStream, which closes them.
					FileInputStream fis = new FileInputStream (f);
					UsbFileOutputStream uos = new UsbFileOutputStream(usbFile);
				   readFileStream(uos,fis);
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				} catch (final Exception e2) {
					// drop the partially written file
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								// The delete runs later on the UI thread, and a failure to delete
								// is ignored; the exception below is thrown without waiting for
								// it.
								usbFile.delete();
							} catch (IOException e2) { }
						}
					});
					// The original exception is kept as the cause.
					throw new IOException(e2);
				}
	 }
				 
	/**
	 * Root folder of the drive; copyfile starts its lookups from it, and readSDFile compares
	 * targets with it by identity.
	 */
	public  static UsbFile cFolder = null;
	/**
	 * Listing of whichever folder addfile read last; checkfordl searches only this list.
	 */
	private List<UsbFile> usbFiles = new ArrayList<UsbFile>();
	public void addfile(UsbFile folder) throws IOException{             
			usbFiles.clear();
			// The previous contents were cleared above, so the list holds exactly the folder's
			// current entries.
			List<UsbFile> dlist = Arrays.asList(folder.listFiles());
			for(UsbFile u:dlist){
					usbFiles.add(u);
			}
	}
	/**
	 * Returns the index of the last entry whose name matches exactly, or -1; for a listing [a,
	 * songlist, b], "songlist" gives 1.
	 */
	public int checkfordl(String name){
	    	int finaldp=-1;
	    	int idp=0;
			for(UsbFile u:usbFiles){
					if(u.getName().equals(name)){
						finaldp=idp;
					}
					idp++;
			}
		return finaldp;
	}
	
	private void readSDFile(File f, UsbFile folder) throws IOException {
	    	try {
	            // The new USB file takes the local file's name, so "songlist.pdf" on the device
	            // becomes "songlist.pdf" on the drive.
	            final UsbFile usbFile = folder.createFile(f.getName());
	            // Identity comparison: the new file is added to the listing only when writing
	            // straight into the root.
	            if (folder == cFolder)
	                usbFiles.add(usbFile);
	            
	            saveSDFile2OTG(usbFile, f);
	    } catch (IOException e1) {
    		runOnUiThread(new Runnable() {
					public void run() { }
			});
    		// Rethrown unchanged, so copyusbfile and the worker thread see the original
    		// IOException.
    		throw e1;
	    }
	}  
   /**
    * This makes sure a "songlist" directory exists on the drive root and then writes FilePath into
    * it. usbFiles is reloaded with addfile at each level, because checkfordl searches only the
    * most recent listing.
    */
   public void copyfile(String cloudsong,int songnum,String FilePath,String FileName) throws IOException{
	    UsbFile songlistFolder=null;
		UsbFile usbFile=null;
		try {
			// The root must be listed first so that checkfordl can find an existing songlist
			// folder.
			addfile(cFolder);
		} catch (IOException e1) {
			throw e1;
		}
		try {
				int dpos=checkfordl("songlist");
                if(dpos==-1){
    					songlistFolder = cFolder.createDirectory("songlist");
   				}else{
	    					songlistFolder=usbFiles.get(dpos);
	    					addfile(songlistFolder);
	  			 }
     			 // An existing file with the cloud song's name is deleted before writing, so each
     			 // run replaces the earlier copy; usbFile then names the folder, not a file.
     			 dpos=checkfordl(cloudsong);
                if(dpos==-1){				  		
   					usbFile = songlistFolder;
   					addfile(usbFile);
    			}else{
    					usbFile=usbFiles.get(dpos);
    					usbFile.delete();
    					usbFile=songlistFolder;
    					addfile(usbFile);
   				}
	   	} catch (IOException e) {
				throw e;
		}		
		File f1 = new  File(FilePath);
	    // readSDFile creates the target file inside usbFile using f1's own name.
	    readSDFile(f1, usbFile);
   }
	
	//check for a USB mass storage device, requesting permission where it is missing
					 public boolean CheckUsbDriver(){
						 // Becomes true when at least one attached device already has permission;
						 // devices without it only get a request, whose answer arrives later as
						 // the ACTION_USB_PERMISSION broadcast.
						 boolean  getusb=false;
							UsbManager usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
							storageDevices = UsbMassStorageDevice.getMassStorageDevices(this);
							
							PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
									new Intent(ACTION_USB_PERMISSION), 0);
					
							for (UsbMassStorageDevice device : storageDevices) {
								if (usbManager.hasPermission(device.getUsbDevice())) {
									getusb=true;
								} else {
									usbManager.requestPermission(device.getUsbDevice(),
											pendingIntent);
								}
							}
					
							if (storageDevices.length == 0) {
								getusb=false;
							}
				return getusb;
				 }

		 public int getfilesize(String fname){
			 // fname is expected to begin with "/". A missing file reports length 0, which testpre
			 // treats as needing a fresh download.
			 String FilePath=MainActivity.DBFilePath;
			 FilePath+=fname;
	         File f = new File(FilePath);
	         Log.i("tag", "path="+FilePath+"  devlog filesize= "+(int)f.length());
	         return (int)f.length();
		 }
		 public  void copyusbfile() throws IOException{
         		int songnum=0;
         		Log.i("devlog","star copy");
                 // The path and the size lookup name the same local file, so copyfilesize matches
                 // what readFileStream will read.
                 String FilePath=MainActivity.DBFilePath+"/"+"songlist"+".pdf";
                 copyfilesize=getfilesize("/"+"songlist"+".pdf");
                 copyfileoffset=0;
       
        		// Sent before the copy so pd2 switches to its copy title; the reset of
        		// currentProgress keeps testpre's loop running until the copy ends.
        		SetMsg(22,"songlist.pdf");
        		currentProgress=0;
               	// "songlist.pdf" is also the name copyfile looks for and deletes inside the
               	// songlist folder.
               	copyfile("songlist.pdf",songnum,FilePath,"songlist.pdf");
         }
		 
		 public void cleandata(){
				 // Deletes the local mp4 of each of the first addsongnum selected songs; a missing
				 // file makes delete return false, which is ignored.
				 for(int i=0;i<sglist.addsongnum;i++){
						int songnumber=sglist.songList[i].getSongNumber();
						
				        String FilePath=MainActivity.DBFilePath+"/"+songnumber+".mp4";
				        File file = new File(FilePath);
				        file.delete();
				 }
		 }
		 public void displayOK(){
			 AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
			 tTempDialog.setTitle(" Song Loader  APP.");
			 tTempDialog.setMessage("Download success!");
			 tTempDialog.setCancelable(false);
			 tTempDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface diDialogInterface, int i) {
						diDialogInterface.cancel();
					}
			 });
			 tTempDialog.show();
		 }
		 public void displayDownLoad(){
			 AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
			 tTempDialog.setTitle(" Song Loader  APP.");
			 tTempDialog.setMessage("Download to usb ?");
			 tTempDialog.setCancelable(true);
			 tTempDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface diDialogInterface, int i) {
						diDialogInterface.cancel();
						// The job starts only after the user confirms, and the dialog is closed
						// first.
						testpre();
					}
			 });
			 tTempDialog.show();
		 }
		 public void displayNoUsb(){
			 AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
			 tTempDialog.setTitle("Song Loader  APP.");
			 tTempDialog.setMessage("No USB device detected ?");
			 tTempDialog.setCancelable(true);
			 tTempDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface diDialogInterface, int i) {
						diDialogInterface.cancel();
					}
			 });
			 tTempDialog.show();
		 }
		 public void displaynosong(){
			 AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
			 tTempDialog.setTitle("Song Loader  APP.");
			 tTempDialog.setMessage("Please select songs.");
			 tTempDialog.setCancelable(true);
			 tTempDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface diDialogInterface, int i) {
						diDialogInterface.cancel();
					}
			 });
			 tTempDialog.show();
		 }
		 /**
		  * Message.obtain reuses a pooled message. The handler was created on the thread that
		  * built this activity, so handleMessage runs there even when called from the worker
		  * thread.
		  */
		 public void SetMsg( int KMsg,String obj){
			Message mag= Message.obtain();
			mag.obj=obj;
			mag.what=KMsg;
			handler.sendMessage(mag);
		 }
		 public int getnetworkfilesize(String fname){
			 // fname is appended to the base address; "/allcloudsonglist.pdf" is the name testpre
			 // asks for.
			 String urlString="http://www.songstore.example"+fname;
			 int fileSize=0;
			 Log.i("devlog","urlString="+urlString);
				try {URL url= new URL(urlString);  
			        HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();  
			        // Yields -1 when the server sends no length, and an IOException leaves 0.
			        // Either value differs from a local size that is not zero or -1, which
			        // triggers a download.
			        fileSize = urlcon.getContentLength(); //根据响应获取文件大小  
			        urlcon.disconnect();  
			    }  
			    catch (IOException e) {  
			        e.printStackTrace();  
			     }
				Log.i("devlog","urlString="+urlString +"devlog filesize= "+fileSize);
	         return fileSize;
		 }
         public void testpre(){              
        	currentProgress=0;
     		add=0;
			// A new dialog each run; the handler and the listeners then act on this one.
			pd2= new ProgressDialog(TabHost05.this);
			pd2.setMax(MAXVALUE);
			// Reset so that a stage left by an earlier job, such as 4 or -1, does not skip the
			// download or the copy.
			Downloadsongfile=0;
			pd2.setTitle("Download songlist");
			pd2.setMessage("pease waiting...");
			pd2.setCancelable(false);
			pd2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd2.setIndeterminate(false);
			pd2.show();
			
			new Thread() {
				public void run() {
					// Each pass either breaks or sets currentProgress to MAXVALUE. Trace: stage 0
					// and sizes differ, so downloadsongfile leaves 2 or -1; -1 sends 55, while 2
					// leads to the copy, then 4 and 44. If the sizes match, the stage stays 0 and
					// only the copy runs.
					while (currentProgress < MAXVALUE) {
				         // Downloadsongfile is the stage marker for this thread. 0 means nothing
				         // is done yet, 1 means the download callback has fired, 2 means
				         // downloadsongfile has seen that, and 4 means the copy to USB is
				         // finished, while -1 means the download failed. Stages below 2 may
				         // download, and stages below 4 copy.
				         if(Downloadsongfile<2){
				        	 // fetch the list again when the local copy is missing or its size differs from the server's
				        	 if(getfilesize("/songlist.pdf")!=getnetworkfilesize("/allcloudsonglist.pdf")||getfilesize("/songlist.pdf")==0){
				        		 downloadsongfile(); 
				        	 }
				         }    
				         // A failed download (-1) or copy ends the job with code 55 instead.
				         if(Downloadsongfile<0){
				        	 currentProgress=MAXVALUE;
				        	 SetMsg(55,null);
				        	 break;
				         }
				         if(Downloadsongfile<4){
				        	 try {
								copyusbfile();
							} catch (IOException e1) {
								e1.printStackTrace();
								currentProgress=MAXVALUE;
								SetMsg(55,null);
								break;
							}
				        	 // Marks the copy done before the success message is sent.
				        	 Downloadsongfile=4;
	                		 currentProgress=MAXVALUE;	                		 
		                     // The dialog is dismissed from this worker thread and again by the
		                     // handler on code 44.
		                     if (pd2!=null){
		                    		 pd2.dismiss();
		                     }
		                     SetMsg(44,null);
			        	 }
			         Log.i("devlog", "run !!!!!!!!!!!!!!!!!!!!!!!!"+Downloadsongfile);
					}
				}
			}.start();
		}
        
        /**
         * Sleeps 100 ms per call on the calling thread and returns how many calls have been made
         * since testpre last reset add.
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
   
        private void cleanAlready(){
    		Log.i("devlog","cleanAlready=="+MainActivity.alreadyls.size());
    		int dpnumber=MainActivity.alreadyls.size();
    		// Removing index 0 once per original element empties the list; the count is read first
    		// because the size shrinks as the loop runs.
    		for(int k=dpnumber;k>0;k--){
    			MainActivity.alreadyls.remove(0);
    		}
    		// The adapter must be told after the removals so the list view redraws.
    		MainActivity.alreadyadapter.notifyDataSetChanged();
    	}
        
		public void downloadsongfile(){
			Log.i("devlog","download song file start") ;
			// Clears any stale 1 or 2 so the wait below reacts only to this download's callback.
			Downloadsongfile=0;
			String targetUrl2="http://www.songstore.example/"+"allcloudsonglist"+".pdf";
			String FilePath=MainActivity.DBFilePath;
			Log.i("devlog","download song file="+targetUrl2+" fien="+FilePath);
			SetMsg(11,"songlist");
    		currentProgress=0;
			// Saved as songlist.pdf in DBFilePath, the same file getfilesize("/songlist.pdf")
			// measures.
			downFile(targetUrl2,"songlist.pdf","songlist.pdf",FilePath);
			int logCount=0;
			// busy-wait until the download callback reports success, or failure (-1)
			while(true){
			    // Logs about once every 500 spins so the wait stays visible in the log.
			    if(logCount++>500){logCount=0;Log.i("tag", "devlog download "+ Downloadsongfile);}
			    // Returning leaves -1 in place, and testpre then reports failure with code 55.
			    if(Downloadsongfile==-1){
			    	return;
			    }
			    if(Downloadsongfile==1){
			    	// Moving to 2 tells testpre the download is done, so a later pass does not
			    	// download again.
			    	Downloadsongfile=2;
			    	 Log.i("tag","devlog download file over");
				     break;
				}
			}
		}
		
}
