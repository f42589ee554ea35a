/*
 * Starts the app: it fetches four song database files from a fixed server when a network is
 * present, or copies a bundled allcloudsong.db from the assets when there is none. It reads
 * SgList.dat from an attached USB mass-storage drive into a shared buffer, parses it through
 * sglist and rebuilds the local DLoad.db song table, then launches TabHost05 on top. Static fields
 * hold state that other activities read and write: the USB root folder, the reserved song list and
 * its adapter, and the tuner values. A CimovNet connection reports host events through
 * NetCallBack, and a keeper thread posts ticks to CimovKeeperMsgHandler. onCreate runs StartApk,
 * whose init_layout creates the shared lists and adapter, before it creates the connection and
 * starts the thread, so their messages find those objects in place.
 */
package com.pelvolix.loader.ORMLite.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.github.mjdev.libaums.partition.Partition;
import com.pelvolix.loader.ORMLite.Song;
import com.pelvolix.loader.R;
import com.pelvolix.loader.Sglist.sglist;
import com.pelvolix.loader.Util.CimovCallBack;
import com.pelvolix.loader.Util.CimovNet;
import com.pelvolix.loader.Util.CimovNetCallBack;
import com.pelvolix.loader.Util.CimovNetSetup;
import com.pelvolix.loader.Util.CimovUpdate;
import com.pelvolix.loader.Util.DownloadUtil;
import com.pelvolix.loader.Util.MyDbinfo;
import com.pelvolix.loader.Util.MyYiDianListView;
import com.pelvolix.loader.mystt1.AudioVerification;
import com.pelvolix.loader.splash.util.FileUtil;
import com.pelvolix.loader.splash.util.SPManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Extends TabActivity and listens to slide events of the left pane, though the three listener
 * methods below do nothing.
 */
public class MainActivity extends TabActivity implements SlidingPaneLayout.PanelSlideListener{

    // all view
    private ImageView left_iv01;
    private View view1;
    private ListView left_listview;
    private int displayWidth,displayHeight;// width and height of screen
    private TabHost tabHost;
    /**
     * Receives the screen size in onCreate through Dpw; init_layout then asks it for the layout
     * params of the left pane views.
     */
    private Myparams mp;
    private ScrollView sv;
    private TextView tv_title;
    private TextView tv_msg;
    /**
     * Set to 0 when onCreate finds an active network and 1 when it does not; the initNet callback
     * also sets 1 on failure. Being static, the value lives as long as the process.
     */
    static int apknetworkstate=0;
    /**
     * Counts finished downloads, but only up to 2: 0 before any succeeds, 1 after the first, 2
     * after any later one.
     */
    int downloadover=0;
    private String USBdatabase;
    int apkusbstate=0;
    /**
     * tWaitDialog is shown while the host updates the database (net event -43) and cancelled on
     * -5; tWaitDiastart is shown on -3 when dbinfo.fileSong() is false and cancelled on -43.
     */
    private ProgressDialog tWaitDialog = null;
    private ProgressDialog tWaitDiastart = null;

    public static String DBFilePath;

    private static final int GET_RECODE_AUDIO = 1;

    private static String[] PERMISSION_AUDIO = {
            Manifest.permission.RECORD_AUDIO
    };
    // 左边列表
    private int[] to = {
            R.id.leftlist_iv, R.id.leftlist_tv
    };
    /**
     * SimpleAdapter keys for a left-list row: "Img" binds to R.id.leftlist_iv and "Str" to
     * R.id.leftlist_tv, pairing each entry with the entry of to at the same index.
     */
    private String[] from = {"Img", "Str"};
    private SimpleAdapter adapter;

    // 滑动窗口类
    private static SlidingPaneLayout paneLayout = null;

    // Start Apk and Monitor U disk state
    private Handler timer;
    private Runnable runnable;
    /**
     * Action of the PendingIntent handed to requestPermission; mUsbReceiver listens for the same
     * string, so the two must stay equal for permission replies to arrive.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /*这是获取到的了U盘设备*/
    private UsbMassStorageDevice[] storageDevices;
    /* The drive read last: closed when it is pulled out or a drive is read again, to let its USB interface go */
    private UsbMassStorageDevice openDevice;
    /* U盘根目录 */
    public static UsbFile cFolder;
    /* 获取U盘存储的文件 */
    private List<UsbFile> usbFiles = new ArrayList<>();
    /* SgList.dat 读取缓冲区 */
    public static byte[] buffer = new byte[1048576];
    /**
     * Polled by the thread that loading() starts; it becomes 100 only when the handler gets
     * message 44, which ends that thread's loop. Every read of the shared 1 MiB (1048576-byte)
     * buffer above, by readfile or testreadfile, starts at offset 0, and sglist.readsglist parses
     * it afterwards.
     */
    private int currentProgress = 0;
    private int add = 0;
    /**
     * pd2 is the loading spinner that loading() shows and that message 44 dismisses.
     */
    private ProgressDialog pd1 = null;
    private ProgressDialog pd2 = null;
    /**
     * Adapter over alreadyls, created in init_layout. Callers refresh it with notifyDataSetChanged
     * followed by UpdateListView after they change the list.
     */
    public static  MyYiDianListView alreadyadapter;

    public static ProgressDialog MyDialog = null;
    /**
     * Cancelled and set to null when net event -3 arrives; it is static so that other classes can
     * show it while a connection is made.
     */
    public static ProgressDialog tConnectDiastart = null;


    // songs already buy list
    public static List<Map<String, Object>> alreadyls;
    /**
     * alreadyls is the reserved song list that other activities share: each entry is a map whose
     * "value" key holds a song number as an Integer. init_layout replaces all four lists with new
     * empty ones on every call.
     */
    public static List<Map<String, Object>> midialreadyls;
    public static List<Map<String, String>> buyCart;
    public static List<Song> songCart;

    // form mainactivity as the parent activity creat two colookit(bin bout)
    public static SeekBar control_seekber;

    //declare the object
    public static MyDbinfo dbinfo = new MyDbinfo();

    // new audio verification
    public static AudioVerification mAudioVerification = null;

    // CIMOV NET
    public static CimovNet tCimovNet;

    /**
     * Latest tuner values reported by the host. Apart from the volume, the stored values are raw
     * and are shown minus 8, so a reported 11 appears as "3".
     */
    public static int tVolVal = 10;
    public static int tToneVal = 6;
    public static int tXuanLvVal = 8;
    public static int tGaoYingVal = 8;

    /**
     * 1 while stopped (the play icon is shown) and 0 while playing (the stop icon is shown);
     * CimovSysShowPlaying, CimovSysShowStoping and net event 96 set it.
     */
    public static int tCimovPlayStatus = 1;
    /**
     * 0 after net event 0x40 and 1 after 0x41.
     */
    public static int tCimovVolYuanchang = 0;
    public static int tCimovMuteFlag = 0;

    /**
     * Font loaded from the assets in onCreate; it is static so that other screens can apply it.
     */
    public static Typeface tf;

    /**
     * Fetched again on every hasNetwork call.
     */
    private static ConnectivityManager connectivityManager;

    /**
     * Activities that finishActivity() and exit() finish; finishActivity(Activity) removes entries
     * one at a time.
     */
    private List<Activity> activities = new ArrayList<Activity>();


    /**
     * The order of steps matters: the screen size comes before the layout params, the receiver
     * before the USB scan, the database checks before TabHost05 starts, and the net objects before
     * the keeper thread that uses them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Allows disk and network work on the main thread; without it, the blocking
        // getnetworkfilesize calls below would throw NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // keep screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // get the screen height and width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The pixel size of the default display, used only to size the layout.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayWidth = displayMetrics.widthPixels;
        displayHeight = displayMetrics.heightPixels;
        // storage and record audio permissions
        verifyAudioPermissions(this);

        // tablayout init
        mp = new Myparams();
        // Must run before StartApk, because init_layout builds its layout params from this size.
        mp.Dpw(displayWidth, displayHeight);

        mAudioVerification = new AudioVerification(MainActivity.this);
        //initialize instance and comman
        tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-LightExt.otf");
        Intent intent = getIntent();

        // Databases go in a cache subfolder named by the "name" extra of the launching intent.
        File updateFile = FileUtil.getDiskCacheDir(getApplicationContext(), intent.getStringExtra("name") + "/");
        // Stored through SPManager and then read back, so DBFilePath is whatever SPManager returns
        // for this context.
        SPManager.setDBFilePath(MainActivity.this, updateFile.getAbsolutePath());
        DBFilePath=SPManager.getDBFilePath(MainActivity.this);
        Log.i("tag", "songlog DBFilePath==" + DBFilePath);
        Log.i("tag", "songlog MainActivity");

        // net for checking
        if (hasNetwork() == false) {
            // hasNetwork only checks that an active network is reported; it does not test that the
            // server can be reached.
            apknetworkstate = 1;
        }
        // The spinner stays up until message 44 arrives, which displaynousb sends.
        loading();
        // Registered before CheckUsbDriver, so the permission broadcast that its requestPermission
        // call produces is caught.
        registerReceiver(); // check usb device
        // Reads any drive already permitted and asks permission for the rest; the returned flag is
        // ignored here.
        CheckUsbDriver();
        Log.i("tag", "songlog= " + apknetworkstate);
        // A file is downloaded again when its local size differs from the server's Content-Length
        // or when it is missing or empty. For example, a local size of 5000 against -1 (no header)
        // or 0 (request failed) differs and starts a download, and a local size of 0 always does.
        if (apknetworkstate == 0) {
            // Each check makes a blocking request with one-second connect and read timeouts, so
            // four unreachable files can hold onCreate for several seconds.
            if (getfilesize("/Msong.db") != getnetworkfilesize("/Msong.db") || getfilesize("/Msong.db") == 0) {
                // downFile shows a progress dialog and hands the transfer to DownloadUtil; the
                // result comes back through its listener.
                downFile("http://www.songdata.example/Msong.db", "Msong.db", "database", DBFilePath);
            }
            if (getfilesize("/allcloudsong.db") != getnetworkfilesize("/allcloudsong.db") || getfilesize("/allcloudsong.db") == 0) {
                downFile("http://www.songdata.example/allcloudsong.db", "allcloudsong.db", "database", DBFilePath);
            }
            if (getfilesize("/newsong.db") != getnetworkfilesize("/newsong.db") || getfilesize("/newsong.db") == 0) {
                downFile("http://www.songdata.example/newsong.db", "newsong.db", "database", DBFilePath);
            }
            if (getfilesize("/singer.db") != getnetworkfilesize("/singer.db") || getfilesize("/singer.db") == 0) {
                downFile("http://www.songdata.example/singer.db", "singer.db", "database", DBFilePath);
            }
        } else {// no network
            // Offline, only allcloudsong.db is restored from the assets, and only when it is
            // missing or empty.
            if (getfilesize("/allcloudsong.db") == 0) {
                Log.i("songlog", "no network copy assets file");
                copyAssets();
            }
        }
        // TabHost05 opens over this activity, while this activity keeps the USB receiver and the
        // net connection.
        startActivity(new Intent(MainActivity.this, TabHost05.class));
        // Builds the layout and the shared lists; when no song list is loaded yet, it tries to
        // read the USB drive and rebuilds DLoad.db.
        StartApk();
        // Created before the connection exists, because net event -43 cancels it and event -3 may
        // show it.
        tWaitDiastart = new ProgressDialog(this);
        tCimovNet = new CimovNet(this, NetCallBack);
        tCimovNetSetup = new CimovNetSetup(this, tCimovNet);
        // Started last because its handler messages call tCimovNet and tCimovNetSetup, which must
        // already be set.
        cimovKeeperThread.start();
    }

    @Override
    protected void onResume() {
        // Forces portrait unless landscape was requested already.
        if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    /**
     * Copies allcloudsong.db from the root of the assets into DBFilePath, creating the folder if
     * needed, in 1024-byte chunks; a copy error is logged and both streams are closed in finally.
     */
    private void copyAssets() {

        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            // An empty path lists the entries at the top level of the assets.
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("songlog", "Failed to get asset file list.", e);
        }
        Log.i("songlog", " copy asset file" + files.toString());
        if (files != null) for (String filename : files) {
            if (filename.equals("allcloudsong.db")) { // just copy allcloudsong.db
                Log.i("songlog", " copy  file==" + filename);
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open(filename);
                    File outFile = new File(DBFilePath, filename);
                    File fileParent = outFile.getParentFile();
                    if (!fileParent.exists()) {
                        fileParent.mkdirs();
                    }
                    Log.i("songlog", " copy  outFile==" + outFile.getPath());
                    // FileOutputStream truncates an existing file, so a partial or stale copy is
                    // replaced.
                    out = new FileOutputStream(outFile);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        Log.i("songlog", " copy  read==" + read);
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                } catch (IOException e) {
                    Log.i("tag", "Failed to copy asset file: " + filename, e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // NOOP
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // NOOP
                        }
                    }
                }
            } // end if (filename.equals("allcloudsong.db"))
        }
        Log.i("songlog", " DBFilePath==" + DBFilePath);

    } // end copyAssets


    // show the loading dialog
    public void loading() {
        // Both counters are reset so the polling thread below waits again.
        currentProgress = 0;
        add = 0;
        pd2 = new ProgressDialog(MainActivity.this);
        pd2.setMax(100);
        pd2.setTitle("loading");
        pd2.setMessage("pease waiting...");
        pd2.setCancelable(false);
        pd2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd2.setIndeterminate(false);
        pd2.show();
        // The thread only sleeps in 100 ms steps until currentProgress reaches 100; the handler,
        // not this thread, dismisses the dialog.
        new Thread() {
            public void run() {
                while (currentProgress < 100) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            ;
        }.start();
    }

    /**
     * Posts the event to handler rather than acting here, so the dialog work runs on the thread
     * that owns handler.
     */
    public void SetMsg(int what, String obj) {
        Message message = Message.obtain();
        message.obj = obj;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper; only
     * message 44 does anything.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            String text = (String) msg.obj;
            Log.i("songlog", "handle!!!!!!" + what + text);
            switch (what) {
                case 44:
                    // 设置当前进度为100%
                    currentProgress = 100;
                    pd2.dismiss();
                    break;
                default:
                    break;
            }
            // This also catches any message that arrives after the progress has already reached
            // 100.
            if (currentProgress >= 100 && pd2 != null) {
                pd2.dismiss();
            }

        }

        ;
    };

    /**
     * Above SDK 21, each missing permission among write storage, read storage and record audio
     * requests the whole PERMISSIONS_STORAGE set, so up to three requests can be made; at SDK 21
     * and below nothing is requested.
     */
    public static void verifyAudioPermissions(Activity activity) {
        if(android.os.Build.VERSION.SDK_INT>21)
        {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // no permission?prompt permission
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // no permission?prompt permission
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            }

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // get the authority
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);

            }
        } // end Build.VERSION.SDK_IN
    }

    /**
     * The name must start with "/", because it is appended to DBFilePath as it is. File.length
     * gives 0 for a missing file, so missing and empty look the same, and the int cast truncates
     * sizes of 2 GiB or more.
     */
    public int getfilesize(String filename) {
        String FilePath = DBFilePath + filename;
        File file = new File(FilePath);
        Log.i("tag", "path=" + FilePath + "  songlog filesize= " + (int) file.length());
        return (int) file.length();
    }

    /**
     * Returns the server's Content-Length for the file, -1 when that header is absent, or 0 when
     * the URL or the connection throws.
     */
    public int getnetworkfilesize(String fileString) {
        String urlString = "http://www.songdata.example" + fileString;
        URL url;
        int filesize = 0;
        Log.i("songlog", "urlString=" + urlString);
        try {
            url = new URL(urlString);
            HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
            // the start waits on this call, so a stalled server must not hold it
            urlcon.setConnectTimeout(1000);
            urlcon.setReadTimeout(1000);
            // getContentLength opens the connection and reads the response headers, so this is
            // where the timeouts apply.
            filesize = urlcon.getContentLength();
            urlcon.disconnect();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("songlog", "urlString=" + urlString + "songlog filesize= " + filesize);
        return filesize;
    }

    /**
     * Shows a horizontal progress dialog from 0 to 100 that cannot be cancelled and downloads url
     * into FilePath/FileName; downloadname only fills the title.
     */
    public void downFile(String url, String FileName, String downloadname, String FilePath) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("Downloading cloud " + downloadname + "!");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Please wait.......");
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();
        progressDialog.setCancelable(false);
        Log.i("tag", "songlog download " + FilePath);
        // The listener updates the dialog as progress arrives and closes it on success or failure.
        DownloadUtil.get().download(url, FilePath, FileName, new DownloadUtil.OnDownloadListener() {

            @Override
            public void onDownloadSuccess(File file) {
                // 关闭進度條
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Counted only when the dialog was still showing, which is the normal case
                    // after a success.
                    if (downloadover == 0) {
                        downloadover = 1;
                    } else {
                        downloadover = 2;
                    }
                    Log.i("tag", "songlog download over" + downloadover);
                }
            }

            @Override
            public void onDownloading(int progress) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                // A failure is logged only; nothing is retried, and the old local file, if any, is
                // kept.
                progressDialog.dismiss();
                Log.i("tag", "songlog download error" + e);

            }

        });

    }

    /**
     * get external storage path
     *
     * @return the writable external storage path, or null
     */
    public String getExternalStoragePath() {
        String mExternalStoragePath = null;
        String state = Environment.getExternalStorageState();
        // Returns a path only when storage is mounted and its root can be written to.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (Environment.getExternalStorageDirectory().canWrite()) {
                mExternalStoragePath = Environment.getExternalStorageDirectory().getPath();
            }
        }
        return mExternalStoragePath;
    }

    /**
     * Marks the network as unavailable when a test request fails.
     */
    private void initNet(final Context context) {
        // Probes a fixed public address with one-second timeouts on connect, read and write.
        Request request = new Request
                .Builder()
                .url("https://www.baidu.com")
                .build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1000, TimeUnit.MILLISECONDS)
                .readTimeout(1000, TimeUnit.MILLISECONDS)
                .writeTimeout(1000, TimeUnit.MILLISECONDS)
                .build();
        Call call = client.newCall(request);


        // enqueue runs the call on OkHttp's own thread, so the failure callback sets the static
        // flag from that thread; a response leaves the flag as it was.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("tag", "songlog displaynousbk");
                apknetworkstate = 1;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }

        });
    }

   public  void   displayusbpullout()
    {
        // A short toast shown when a drive is detached.
        Toast.makeText(this, "USB device has pulled out!", Toast.LENGTH_SHORT).show();
    }
    /**
     * The dialog code chooses the message: 0 means no USB drive, 1 means no network, 3 means the
     * drive was pulled out, and any other value, for example 2, means neither a database nor a
     * network.
     */
    public void displaynousb(final Context context, int displaydialog) {
        // Message 44 closes the loading spinner first, so the alert is not hidden behind it.
        SetMsg(44, null);
        Log.i("tag", "songlog displaynousbk");
        try {
            AlertDialog.Builder tTempDialog = new AlertDialog.Builder(context);
            tTempDialog.setTitle("Song Loader  App.");
            if (displaydialog == 0) {// displaynoUSB
                tTempDialog.setMessage("Can not detect USB device!");
            } else if (displaydialog == 1) {// display nonetwork
                tTempDialog.setMessage("Can not connect cloud.\n Please check network!");
            } else if (displaydialog==3){
                tTempDialog.setMessage("USB device pulled out !");
            }
            else {// display no database
                tTempDialog.setMessage("Can not detect database  and network !");
            }
            tTempDialog.setCancelable(false);

            // The only button exits the whole app, since the dialog cannot be cancelled.
            tTempDialog.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    exit();
                }
            });
            tTempDialog.show();
        } catch (Exception e1) {
            Log.i("tag", "songlog open dialog fail");
        }
    }

    /**
     * A null activity is ignored; otherwise it is removed from the list and finished.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

    /**
     * Finishes every listed activity and then kills this process.
     */
    public void finishActivity() {
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Calls finishActivity(), which finishes the listed activities and kills the process, then
     * loops over the list again and calls System.exit.
     */
    public void exit() {
        finishActivity();
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        System.exit(0);
    }

    /**
     * Returns true whenever an active network is reported, without checking whether it is
     * connected.
     */
    public final boolean hasNetwork(){
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            return true;
        }

        return false;
    }
    /**
     * Runs the system ping with -c 3 -w 100 against the song server, reads all of its output and
     * waits for it to exit; exit status 0 returns true. It blocks the caller for the whole run.
     */
    public static final boolean ping() {

        String result = null;
        try {
            String ip = "www.songdata.example";//ping的地址
            Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);//ping网址3次
            //读取ping的内容
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            Log.i("songlog ------ping-----", "result content : " + stringBuffer.toString());
            //ping的状态
            int status = p.waitFor();
            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            Log.i("songlog ---result---", "result = " + result);
        }
        return false;
    }

    //检测是否有U盘
    public boolean CheckUsbDriver() {
          boolean ret=false;
        //读取设备管理器
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        //获取设备列表
        storageDevices = UsbMassStorageDevice.getMassStorageDevices(this);
        //意图
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        // With several permitted drives each one is read in turn; readDevice closes the one
        // before, so the last drive read stays open.
        for (UsbMassStorageDevice device : storageDevices) {
            //读写设备，有就读设备
            if (usbManager.hasPermission(device.getUsbDevice())) {
                readDevice(device);
                ret=true;
            } else {
                ret=true;
                //否则申请
                usbManager.requestPermission(device.getUsbDevice(), pendingIntent);
            }
        }
        if(storageDevices.length==0)
        {
            ret=false;
        }
        return ret;
    }


    /**
     * 注册广播
     */
    private void registerReceiver() {
        /*添加注册广播*/
        IntentFilter intentFilter = new IntentFilter();
        //失效和显示的广播
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbReceiver, intentFilter);

        //自定以的广播
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        registerReceiver(mUsbReceiver, filter);
    }

    /*设置一个广播*/
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Switching on a String compares it with equals against each case label.
            switch (action) {
                case ACTION_USB_PERMISSION://自定义接收
                    setMsg("接收到自定义广播");
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // The device is read only when permission was granted and the intent carries a
                    // device. If that device is not in the last scan, getUsbMass returns null and
                    // readDevice fails into its catch, which clears the roots.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            readDevice(getUsbMass(usbDevice));
                        }
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_ATTACHED://接收到存储设备插入广播
                    UsbDevice device_add = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device_add != null) {
                        setMsg("接收到存储设备插入广播，尝试读取");
                        // The whole device list is scanned again, not only the drive that was
                        // attached.
                        readDeviceList();
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED://接收到存储设备拔出广播
                    UsbDevice device_remove = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Any detach clears the state, whichever device was removed; the shared root
                    // is cleared in this class and in the five other classes that hold a copy.
                    if (device_remove != null) {
                        if (openDevice != null)
                            openDevice.close();
                        openDevice = null;
                        cFolder=null;
                        AlreadyActivity.cFolder=null;
                        TabHost05.cFolder=null;
                        TabHost06.cFolder=null;
                        TabHost01.cFolder=null;
                        TabHost03.cFolder=null;
                        displayusbpullout();
                    }
                    break;
            }
        }
    };

    /**
     * 递归查找文件名包含关键字的文件
     *
     * @param f
     */
    private void searchFile(String keyword, File f) {
        System.out.println("songlog searchFile start...");
        File[] files = f.listFiles();
        if (files == null) {
            return;
        } else if (files.length <= 0){
            return;
        } else{

            for (File file : files) {
                if (file.isDirectory()) {
                    if (file.canRead()) {
                        searchFile(keyword, file);
                    }
                } else {
                    try {
                        if ((file.getName().indexOf(keyword) > -1) || (file.getName().indexOf(keyword.toUpperCase()) > -1)) {
                            System.out.println("Udisk find:------------------------------>");
                            System.out.println(file.getPath());
                            System.out.println(file.getName());
                            Log.d("Udisk", file.getName());
                        }
                    } catch (Exception e) {
                        Toast.makeText(this,"find error",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    /**
     * 读取USB设备列表
     */
    private void readDeviceList() {
        setMsg("开始读取设备列表...");
        //读取设备管理器
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        //获取设备列表
        storageDevices = UsbMassStorageDevice.getMassStorageDevices(this);
        //意图
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        for (UsbMassStorageDevice device : storageDevices) {
            //读写设备，有就读设备
            if (usbManager.hasPermission(device.getUsbDevice())) {
                setMsg("检测到有权限，直接读取");
                readDevice(device);
            } else {
                setMsg("检测到设备，但是没有权限，进行申请");
                //否则申请
                usbManager.requestPermission(device.getUsbDevice(), pendingIntent);
            }
        }
        if (storageDevices.length == 0) {
            setMsg("未检测到有任何存储设备插入");
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void readDevice(UsbMassStorageDevice device) {
        Toast.makeText(MainActivity.this,"songlog readdevice",Toast.LENGTH_SHORT).show();
        try {
            //先初始化
            if (openDevice != null)
                openDevice.close();
            // The previous drive is closed first so that its interface is released before this one
            // is claimed.
            openDevice = device;
            device.init();
            //获取分区信息
            Partition partition = device.getPartitions().get(0);
            //获取根目录
            FileSystem currentFs = partition.getFileSystem();
            UsbFile root = currentFs.getRootDirectory(); //access all usb disk files
            cFolder = root;
            AlreadyActivity.cFolder = root;
            TabHost03.cFolder = root;
            TabHost05.cFolder = root;
            TabHost06.cFolder = root;
            TabHost01.cFolder = root;
            Toast.makeText(MainActivity.this,"get root",Toast.LENGTH_SHORT).show();
            //获取文件
            int ret=-1;
            try {
                // An IOException leaves ret at -1, so both the error toast and the no-songs toast
                // appear.
                ret=readfile();
            } catch (IOException e) {
                Toast.makeText(MainActivity.this," get root! USB device no songs!",Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // 1 means SgList.dat was read into the buffer, so sglist parses it and DLoad.db is
            // rebuilt from the parsed songs.
            if(ret>=0)// -1 no songs dir or no SgList.dat, 1 read
            {
                Toast.makeText(MainActivity.this,"get root success!",Toast.LENGTH_SHORT).show();
                //将SgList.dat读入内存
                sglist.readsglist(buffer);
                creatdatabase();
            }
            else
            {
                Toast.makeText(MainActivity.this,"get root! USB device no songs!",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {e.printStackTrace();
            cFolder=null;
            AlreadyActivity.cFolder=null;
            TabHost05.cFolder=null;
            TabHost06.cFolder=null;
            TabHost01.cFolder=null;
            TabHost03.cFolder=null;
            Toast.makeText(MainActivity.this,"read device fail",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Finds the scanned mass-storage wrapper for a raw UsbDevice by equals, or returns null when
     * the last scan does not include it.
     */
    private UsbMassStorageDevice getUsbMass(UsbDevice usbDevice) {
        for (UsbMassStorageDevice device : storageDevices) {
            if (usbDevice.equals(device.getUsbDevice())) {
                return device;
            }
        }
        return null;
    }

    /**
     * 设置UI显示消息
     *
     * @param msg
     */
    private void setMsg(String msg) {
    }
    /**
     * Copies a local file or folder tree onto a USB folder, recreating folders as it goes. Entries
     * created directly in cFolder are added to usbFiles; any IO error is reported only through
     * setMsg, which does nothing.
     */
    private void readSDFile(File f, UsbFile folder) {
        Toast.makeText(MainActivity.this,"readfile ",Toast.LENGTH_SHORT).show();
        if (f.isDirectory()) {
            try {
                UsbFile tempFile = folder.createDirectory(f.getName());
                if(folder==cFolder)
                {
                    usbFiles.add(tempFile);
                }
                for (File sdFile : f.listFiles()) {
                    readSDFile(sdFile, tempFile);
                }
            } catch (IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMsg("创建目录" + f.getName() + "时,IO异常");
                    }
                });
            }
        } else {
            try {
                UsbFile newFile = folder.createFile(f.getName());
                if(folder==cFolder)
                {
                    usbFiles.add(newFile);
                }
                saveSDFile2OTG(newFile, f);
            } catch (IOException e1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMsg("创建文件" + f.getName() + "时,IO异常");
                    }
                });
            }
        }
    }
    /**
     * Copies in 8 KiB chunks, then flushes and closes both streams, so callers must not use them
     * afterwards.
     */
    private void readFileStream(OutputStream os, InputStream is) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
                   }
        os.flush();
        os.close();
        is.close();
    }
    /**
     * On any failure the partly written USB file is deleted on the UI thread; an error from that
     * delete is dropped.
     */
    private void saveSDFile2OTG(final UsbFile usbFile, File f) {
        try {
            InputStream is = new FileInputStream(f);
            OutputStream os = new UsbFileOutputStream(usbFile);
            readFileStream(os, is);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } catch (Exception e1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        usbFile.delete();
                    } catch (IOException e) {
                    }
                }
            });
        }
    }

    /**
     * usbFiles becomes the listing of this folder only, which checkfordl then searches.
     */
    public void addfile(UsbFile file) throws IOException {
        usbFiles.clear();
        for (UsbFile tempFile : file.listFiles()) {
            usbFiles.add(tempFile);
        }
    }
    /**
     * The match is exact and case sensitive, and the index of the last match is returned, or -1.
     * For ["a","songs"] and "songs" the result is 1.
     */
    public int checkfordl(String filename) {
        int i = 0;
        int ret = -1;
        for (UsbFile file : usbFiles) {
            if (file.getName().equals(filename)) {
                ret = i;
            }
            i++;
        }
        return ret;
    }
    /**
     * Walks from the root to "songs" and then to "SgList.dat", changing usbFiles at each step, and
     * copies the file into the shared buffer. It returns 1 on success and -1 when there is no root
     * or either name is missing; read errors are rethrown.
     */
    public int readfile() throws IOException {
        int ret=-1;
        if (cFolder == null) {
            ret=-1;
        } else {
            addfile(cFolder);
            try {
                int position = checkfordl("songs");
                if (position == -1) return -1; // no "songs" dir
                UsbFile file = usbFiles.get(position);
                addfile(file);
                position = checkfordl("SgList.dat");
                if(position==-1)  return -1; // no SgList.dat
                file = usbFiles.get(position);
                InputStream is = new UsbFileInputStream(file);
                try {
                    // each read goes on where the one before ended
                    int off = 0;
                    // The first read fills from offset 0; for example, if it returns 4096, the
                    // next read starts at 4096 and asks for 1048576-4096 bytes. The loop stops
                    // when a read returns 0 or -1.
                    int len = is.read(buffer);
                    while ( len > 0) {
                        off += len;
                        len = is.read(buffer, off, buffer.length - off);
                    }
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            ret=1;
        }
        return ret;
    }
    /**
     * Reads DBFilePath/SgList.dat from local storage into the same shared buffer and always
     * returns 1, even when the read fails and only a log line shows it.
     */
    int testreadfile() throws IOException {
        String FilePath = DBFilePath + "/SgList.dat";
        File file = new File(FilePath);
        Log.i("songloggs", "read file="+FilePath);

        try {
            // 打开一个文件输入流
            FileInputStream fis = new FileInputStream(file);
            int len = fis.available();
            int index=0;
            Log.i("songloggs", "ready read " );
            // The value from available is replaced by the first read's count; the index only
            // advances, so no part of the buffer is written twice.
            while ( (len = fis.read(buffer, index, buffer.length - index)) > 0) {
                index += len;
            }
            Log.i("songloggs", "read file len=" + index );
            fis.close();

        }
        catch (Exception e) {Log.i("songloggs", "read file fail!" );
            e.printStackTrace();

        }
        return 1;
    }

    /**
     * DLoad.db is deleted first, so getWritableDatabase finds no file and runs DBHelper.onCreate,
     * which fills the table from the current sglist. With no songs parsed, the table is created
     * empty.
     */
    public   void creatdatabase()
    {
        String datapath = DBFilePath + "/DLoad.db";
        File pathFile = new File(datapath);
        if (pathFile.exists()) {
            pathFile.delete();
        }
        DBHelper dh = new DBHelper(datapath, 1);//第二个参数1，代表数据库的版本
        SQLiteDatabase sd = dh.getWritableDatabase();
        sd.close();
    }

    /**
     * The database is opened by the full path in name, with this activity as the context; version
     * changes are ignored, since onUpgrade is empty.
     */
    class  DBHelper extends SQLiteOpenHelper
    {
        //user for creat table
        public  DBHelper(String name,int version)
        {
            super(MainActivity.this, name, null, version);
        }
        public void onCreate(SQLiteDatabase db) {
            //数据库创建时调用
            String createTable="create table songlist (idx integer PRIMARY KEY AUTOINCREMENT NOT NULL,lang int, name varchar,abbr int,namelen int ,singername varchar)";
            db.execSQL(createTable);
            // One ContentValues object is reused, and all six keys are overwritten on every pass;
            // the numbers are put as text, which the int columns' affinity stores as integers.
            ContentValues cv = new ContentValues();
            for(int i=0;i<sglist.getsgsongnum;i++)
            {
                String songnum=""+ sglist.getsongList[i].getSongNumber();
                cv.put("idx",songnum);
                String name=sglist.getsongList[i].getTitle();
                cv.put("name",name);
                String lang=""+sglist.getsongList[i].getCountry();
                cv.put("lang",lang);
                String addr=""+sglist.getsongList[i].getsongLocate();
                cv.put("abbr",addr);
                String namelen=""+sglist.getsongList[i].getSongTitleCnt();
                cv.put("namelen",namelen);
                String singername=sglist.getsongList[i].getSongSinger();
                    cv.put("singername",singername);
                    db.insert("songlist", null,cv);

            }

        }
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //更新数据库版本用
        }

    }


    /**
     * Appends each song number from sglist that alreadyls does not yet hold, keeping sglist order
     * and refreshing the adapter after each add.
     */
    void getalreadyls() {
        int i =0;
        int j=0;
        int songnum = 0;
            Log.i("songloggs", "getalreadyls=" + sglist.getsgsongnum);
            while (i < sglist.getsgsongnum) {
                songnum = sglist.getsongList[i].getSongNumber();
                j=checkalreadylist( songnum);
                if(j==0) {
                    Log.i("songloggs", "songnum=" + songnum);
                    Map<String, Object> m = new HashMap<>();
                    m.put("value",songnum);
                    alreadyls.add(m);
                    alreadyadapter.notifyDataSetChanged();
                    alreadyadapter.UpdateListView();

                }
                i++;
            }

    }
    /**
     * A linear scan returns 1 when the number is already reserved and 0 otherwise; an empty list
     * returns 0 at once.
     */
    int checkalreadylist(int inputsongnum)
    {
        int i=0;
        int ret=0;
        if(alreadyls.size()==0)
        {return 0;}
        while (i < alreadyls.size())
        {
            if ((int) alreadyls.get(i).get("value") == inputsongnum)   break;
            i++;
        }
        if(i<alreadyls.size())
        {
            ret=1;
        }
        else{ret=0;}
        return ret;
    }

    /**
     * init_layout must come first because it creates the lists and the adapter. Every call makes
     * new empty lists, so a later StartApk from NetCallBack empties the reserved list.
     */
    public void StartApk() {
        init_layout();// must be first
        int ret=-1;
        // Only when no songs are parsed yet; creatdatabase then runs even if the read failed,
        // leaving an empty table.
        if(sglist.getsgsongnum==0)
        {
            try {
                ret=readfile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(ret>=0)// -1 no songs dir or no SgList.dat, 1 read
            {
                sglist.readsglist(buffer);
            }

            creatdatabase();
        }

    }

    /**
     * Habit after the completion of swipe to open
     */
    @Override
    public void onPanelOpened(View view) {
    }

    /**
     * Habit after the completion of swipe to close
     */
    @Override
    public void onPanelClosed(View view) {
    }

    /**
     * Habit is in the sliding
     */
    @Override
    public void onPanelSlide(View view, float v) {
    }

    /**
     * Menu action
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu comes from R.menu.index, and returning true shows it.
        getMenuInflater().inflate(R.menu.index, menu);
        return true;
    }

    /**
     * change the tab backgroup
     *
     * @param tabHost
     */
    private void updateTabBackground(TabHost tabHost) {
        // Only the current tab, if it is 0 to 3, gets its background; the other tabs keep theirs.
        if (tabHost.getCurrentTab() == 0) {
            tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab01);
        }
        if (tabHost.getCurrentTab() == 1) {
            tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab02);
        }
        if (tabHost.getCurrentTab() == 2) {
            tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab03);
        }
        if (tabHost.getCurrentTab() == 3) {
            tabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.tab04);
        }
    }

    /**
     * Sizes the left logo, divider and list from the screen size given to mp, hooks this activity
     * to the slide pane, and creates new shared lists and a new adapter.
     */
    public void init_layout() {
        left_iv01 = (ImageView) findViewById(R.id.left_iv01);
        left_iv01.setLayoutParams(mp.Params(0.60f, 0.08f, 0.02f, 0.03f));
        view1 = findViewById(R.id.left_v);
        view1.setLayoutParams(mp.Params(0.60f, 0.001f, 0, 0.12f));
        left_listview = (ListView) findViewById(R.id.left_listview);
        left_listview.setLayoutParams(mp.Params(0.60f, 1.0f, 0, 0.12f));

        // sliding panel layout show left view
        paneLayout = (SlidingPaneLayout) findViewById(R.id.slidepanel);
        paneLayout.setPanelSlideListener(this);

        alreadyls = new ArrayList<Map<String, Object>>();
        midialreadyls = new ArrayList<Map<String, Object>>();
        buyCart = new ArrayList<Map<String, String>>();
        songCart = new ArrayList<Song>();
        alreadyadapter = new MyYiDianListView(this, alreadyls);
    }


    /**
     * Needs init_layout to have run first, because paneLayout is null until then.
     */
    public static void showLeftPane() {
        paneLayout.openPane();
    }

    /**
     * Appends the song number unless it is 0 or already in the list. For example, with [5], 5 and
     * 0 are ignored and 7 gives [5,7]; callers refresh the adapter themselves.
     */
    public static void add_alreadyls(int arg1) {
        boolean flag = true;
        for (int i = 0; i < alreadyls.size(); i++) {
            if ((int) alreadyls.get(i).get("value") == arg1)
                flag = false;
        }
        if (flag == true && arg1 != 0) {
            Map<String, Object> m = new HashMap<>();
            m.put("value", arg1);
            alreadyls.add(m);
        }

    }
    /**
     *  Tuner callback: forwards tuner changes to the CIMOV host
     */

    public static CimovCallBack CimovTunerCallBack = new CimovCallBack() {
        // Maps tuner flags 0, 1, 2, 3 and 10 to command bytes 0x44, 0x48, 0x47, 0x46 and 0x90 with
        // the parameter; other flags and pInputArray are ignored. The first four bytes are the
        // same codes that NetCallBack handles when the host reports those values back.
        public void CallBack(int tInputFlag, int tInputParam, byte[] pInputArray) {
            switch (tInputFlag) {
                case 0:
                    tCimovNet.SendMsg((byte) 0x44, tInputParam);
                    break;
                case 1:
                    tCimovNet.SendMsg((byte) 0x48, tInputParam);
                    break;
                case 2:
                    tCimovNet.SendMsg((byte) 0x47, tInputParam);
                    break;
                case 3:
                    tCimovNet.SendMsg((byte) 0x46, tInputParam);
                    break;
                case 10:
                    tCimovNet.SendMsg((byte) 0x90, tInputParam);
                    break;
            }
        }
    };


     private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * verifyAudioPermissions requests this whole set whenever any one of the three permissions is
     * missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    private static int REQUEST_PERMISSION_CODE = 1;



    /**
     * WIFI锁
     */
    private WifiManager.WifiLock mWifiLock = null;

    /**
     * Does nothing unless a lock object exists; otherwise it acquires the lock if it is not
     * already held. Keeper message 3 calls it.
     */
    private void CimovWifiAcquireLock() {
        if (mWifiLock != null) {
            System.out.println("Acquire Wifi Lock");
            if (!mWifiLock.isHeld()) {
                mWifiLock.acquire();
            }
        }
    }

    /**
     * The icon changes only while AlreadyActivity reports itself alive, but the status field is
     * always set.
     */
    public static void CimovSysShowPlaying() {
        if (AlreadyActivity.alreadyAlive) {
            AlreadyActivity.ibPlay.setBackgroundResource(R.drawable.control_stop02);
        }
        tCimovPlayStatus = 0;
    }

    public static void CimovSysShowStoping() {
        if (AlreadyActivity.alreadyAlive) {
            AlreadyActivity.ibPlay.setBackgroundResource(R.drawable.control_play);
        }
        tCimovPlayStatus = 1;
    }

    /**
     * Its Tick runs once a second through keeper message 2.
     */
    public CimovNetSetup tCimovNetSetup;

    /**
     * Handles events and values that CimovNet reports and always returns 0. The views of
     * AlreadyActivity and RemoteActivity are touched only while their alive flags are set, while
     * the static values are always stored.
     */
    CimovNetCallBack NetCallBack = new CimovNetCallBack() {
        public int NetHandler(Message msg) {
            switch (msg.what) {
                // TCP socket Net  creat
                case -43:
                    {
                        // close parent dialog /////////
                        tWaitDiastart.cancel();
                        /*创建等待提示对话框，注意点，不可人为消除，设为false*/
                        tWaitDialog = new ProgressDialog(MainActivity.this);
                        // This wait dialog cannot be dismissed by the user; it stays until event
                        // -5 cancels it, after the request byte 0xD5 is sent.
                        tWaitDialog.setMessage("Updating the database，please wait");
                        tWaitDialog.setIndeterminate(true);
                        tWaitDialog.setCancelable(false);
                        tWaitDialog.show();
                        tCimovNet.SendMsg((byte) 0xD5);
                    }
                    break;
                // The song list is reloaded only when the keeper thread is no longer alive.
                case -5:// TCP socket Net UPDATE_FILE_OK
                    if (!cimovKeeperThread.isAlive()) {
                        StartApk();
                    }
                    if (tWaitDialog != null) {
                        tWaitDialog.cancel();
                    }
                    tWaitDialog = null;
                    break;
                /** VOL UP/DOWN COMMAND */
                case 0x44:
                    // Volume is shown as it is reported, with no -8 offset, and is stored in
                    // tVolVal.
                    if (AlreadyActivity.alreadyAlive) {
                        AlreadyActivity.control_volumeValue.setText("" + msg.arg1);
                        AlreadyActivity.tvVol.setText("Volume:" + msg.arg1);
                        AlreadyActivity.volSeek.setProgress(msg.arg1);
                    }
                    if (RemoteActivity.remoteAlive) {
                        RemoteActivity.tvVolNum.setText("" + msg.arg1);
                    }
                    tVolVal = msg.arg1;
                    break;
                case 0x40:
                    tCimovVolYuanchang = 0;
                    break;
                case 0x41:
                    tCimovVolYuanchang = 1;
                    break;
                case 0x46:
                    // Shown as the value minus 8; for example, a reported 8 appears as "0".
                    if (AlreadyActivity.alreadyAlive) {
                        AlreadyActivity.control_keyValue.setText("" + (msg.arg1 - 8));
                    }
                    if (RemoteActivity.remoteAlive) {
                        RemoteActivity.tvKeyNum.setText("" + (msg.arg1 - 8));
                    }
                    tGaoYingVal = msg.arg1;
                    break;
                case 0x47:

                    if (AlreadyActivity.alreadyAlive) {
                        AlreadyActivity.control_tempoValue.setText("" + (msg.arg1 - 8));
                    }
                    if (RemoteActivity.remoteAlive) {
                        RemoteActivity.tvTempoNum.setText("" + (msg.arg1 - 8));
                    }
                    tXuanLvVal = msg.arg1;
                    break;
                case 0x48:
                    if (AlreadyActivity.alreadyAlive) {
                        AlreadyActivity.control_melodyValue.setText("" + (msg.arg1 - 8));
                    }
                    if (RemoteActivity.remoteAlive) {
                        RemoteActivity.tvMelodyNum.setText("" + (msg.arg1 - 8));
                    }
                    tToneVal = msg.arg1;
                    break;
                // Sets the shared counter in CimovUpdate to 2.
                case 81:// TCP socket Net UPDATE_FILE_DBNUM
                    CimovUpdate.dDbNumMax = 2;
                    break;
                case 96:// ADD NEW song
                    // The song is added only when dbinfo.fileSong() is true. When it becomes the
                    // only entry, the state changes to playing and the stop icon is shown.
                    if (dbinfo.fileSong()) {
                        add_alreadyls(msg.arg1);
                        alreadyadapter.notifyDataSetChanged();
                        alreadyadapter.UpdateListView();
                        if (alreadyls.size() == 1) {
                            tCimovPlayStatus = 0;
                            if (AlreadyActivity.alreadyAlive) {
                                AlreadyActivity.ibPlay.setBackgroundResource(R.drawable.control_stop02);
                            }
                        }
                    }
                    if (AlreadyActivity.alreadyAlive) {
                        AlreadyActivity.tvNumber.setText("Reserved list:" + alreadyls.size());
                    }

                    break;
                case 97:// direct play this song  just delet  it in play list
                    // Removes the entry at arg1+1, so index 0 is never touched; for example, arg1
                    // 0 removes index 1. A list with exactly one entry is left as it is.
                    if (alreadyls.size() != 1) {
                        alreadyls.remove(msg.arg1 + 1);
                        alreadyadapter.notifyDataSetChanged();
                        alreadyadapter.UpdateListView();
                    }
                    if (AlreadyActivity.alreadyAlive) {
                        AlreadyActivity.tvNumber.setText("Reserved list:" + alreadyls.size());
                    }
                    break;
                case 98:// TOP the song to head of play list
                    // Moves the entry at arg1+1 to index 1, leaving index 0 in place. For example,
                    // [a,b,c,d] with arg1 2 gives [a,d,b,c].
                    alreadyls.add(1, alreadyls.remove(msg.arg1 + 1));
                    alreadyadapter.notifyDataSetChanged();
                    alreadyadapter.UpdateListView();
                    break;
                case -3:// TCP socket Net UPDATE_FILE
                    // When the keeper thread has stopped, the song list is reloaded if
                    // dbinfo.fileSong() is true, and the start dialog is shown otherwise.
                    if (!cimovKeeperThread.isAlive()) {
                        if (timer != null) {
                            timer.removeCallbacks(runnable);
                        }
                        if (dbinfo.fileSong()) {
                            StartApk();
                        }
                        else {
                            tWaitDiastart.show();
                        }
                    }
                    if(tConnectDiastart!=null)
                    { tConnectDiastart.cancel(); }
                    tConnectDiastart=null;
                    // falls through to -128
                case -128:// TCP socket Net ON
                    // Reached both by -128 and by -3 falling through, so both send 0x80.
                    tCimovNet.SendMsg((byte) 0x80);
                    break;
                case 48:
                    Log.i("test", "pause yidian");
                    break;
                case 50:
                    Log.i("test", "pause yidian");
                    if (AlreadyActivity.alreadyAlive) {
                        AlreadyActivity.ibPlay.setBackgroundResource(R.drawable.control_play);
                    }
                    break;
                case 51:
                    Log.i("test", "resume yidian");
                    if (AlreadyActivity.alreadyAlive) {
                        AlreadyActivity.ibPlay.setBackgroundResource(R.drawable.control_stop02);
                    }
                    break;
                default:
                    break;
            }
            return 0;
        }
    };

    Handler CimovKeeperMsgHandler = new Handler() {
        // Runs on the thread whose looper handler was bound to, so the keeper thread's ticks act
        // there.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // keepAliveNum flips on each message 1, so the check only runs on every other
                    // message 1: the thread posts 1 every 5 seconds, which makes the check run
                    // every 10 seconds. When connected, a nonzero keeper check drops the
                    // connection; 0xF0 is then sent either way.
                    if (keepAliveNum == 0) {
                        keepAliveNum = 1;
                        if (tCimovNet.RetConnectFlag() >= 0) {
                            if (tCimovNet.CimovRcvKeeperAliveCheck() != 0) {
                                tCimovNet.SetNetDisconnect();
                            }
                        }
                        tCimovNet.SendMsg((byte) 0xF0);
                    } else {
                        keepAliveNum = 0;
                    }
                    break;
                case 2:
                    tCimovNetSetup.Tick();
                    break;
                case 3:
                    CimovWifiAcquireLock();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created with the activity and started at the end of onCreate.
     */
    private CimovKeeperThread cimovKeeperThread = new CimovKeeperThread();
    int keepAliveNum = 0;

    /**
     * Loops forever, in one of two modes chosen by tEnterSleepMode. In sleep mode it ticks every 2
     * seconds and posts message 3 once, when the tick reaches 40. Otherwise, each second it posts
     * 2, posts 1 when the tick is a multiple of 5, and wraps the tick at 10.
     */
    private class CimovKeeperThread extends Thread {
        public void run() {
            int tTempTick = 0;
            int tTempFlag = -1;
            Message tTempMsg = null;

            while (true) {
                if (tEnterSleepMode != 0) {
                    // The tick carries over from the awake mode; for example, from 3 it takes 37
                    // more 2-second steps to reach 40, and the next pass posts 3 and moves the
                    // tick to 41 so that it never posts again.
                    if (tTempTick < 40) {
                        tTempTick++;
                    } else if (tTempTick == 40) {
                        tTempMsg = new Message();
                        tTempMsg.what = 3;
                        CimovKeeperMsgHandler.sendMessage(tTempMsg);
                        tTempTick++;
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e)
                    {
                        // An interrupt is only printed; the loop goes on.
                        e.printStackTrace();
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        tTempFlag = -1;
                        switch (i) {
                            // Pass 0 leaves the flag at -1, so nothing is posted for it.
                            case 0:
                                break;
                            case 1:
                                tTempFlag = 2;
                                break;
                            case 2:
                                if (tTempTick % 5 == 0) {
                                    tTempFlag = 1;
                                } else {
                                    // When the tick is not a multiple of 5, the pass is skipped
                                    // without posting.
                                    continue;
                                }
                                break;
                        }
                        if (tTempFlag >= 0) {
                            tTempMsg = new Message();
                            tTempMsg.what = tTempFlag;
                            CimovKeeperMsgHandler.sendMessage(tTempMsg);
                        }
                    }
                    // The tick runs from 0 to 9, so message 1 goes out at ticks 0 and 5.
                    if (++tTempTick >= 10) {
                        tTempTick = 0;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 非0时保活线程进入休眠模式
     */
    private int tEnterSleepMode = 0;

    @Override
    protected void onDestroy() {
        // A single unregisterReceiver call removes both registrations made in registerReceiver().
        unregisterReceiver(mUsbReceiver);
        super.onDestroy();
    }
}
