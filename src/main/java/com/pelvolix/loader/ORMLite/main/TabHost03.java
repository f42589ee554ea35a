/*
 * Shows a searchable song list read from SQLite databases and copies four song files from a web
 * server to a USB mass-storage drive. The list path runs from displaymidisonglist through DbList
 * into setListData, which fills the shared list ls behind a static adapter. The spinner and search
 * box rebuild the query string DBstring, and row clicks toggle song numbers in
 * MainActivity.midialreadyls. The control button checks the drive, then askMidiDownload compares
 * file sizes before downloadmidi starts a worker thread. That thread runs downloadmidifile, then
 * copyusbfile, and reports through SetMsg to a main-thread Handler. The volatile Downloadsongfile
 * flag carries each download result from DownloadUtil's callbacks to the waiting worker thread.
 */
package com.pelvolix.loader.ORMLite.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.pelvolix.loader.Util.Custom;
import com.pelvolix.loader.Util.DownloadUtil;
import com.pelvolix.loader.Util.MyDbinfo;
import com.pelvolix.loader.Util.MyListView;
import com.pelvolix.loader.Util.MySongList;
import com.pelvolix.loader.Util.SongUtils;
import com.pelvolix.loader.splash.util.FileUtil;
import com.pelvolix.loader.splash.util.SPManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TabHost03 extends Activity implements MyListView.ListViewListener {
    private TextView th03_title;
    private ImageView th03_points;
    private ImageButton th03_control;
    private View v;
    private ImageView th03_search;
    private Spinner th03_spinner;
    /**
     * Spinner labels, indexed by position; positions 0 and 3 both select the unfiltered query, 1
     * filters lang=6 and 2 filters lang=0.
     */
    private static final String[] languages = { "Language", "OPM", "English", "All" };
    private ArrayAdapter<String> adapter_spinner;
    private EditText th03_et;
    private View v2;

    private RelativeLayout rlayout_mylistview;
    private ImageView search;

    private MyListView mlistview;
    /**
     * Rows behind the adapter, each a map of value (name), value02 (singername) and value03 (idx).
     * DbList clears and refills this same list, so the adapter sees the change after
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> ls;

    public static MySongList adapter;
    private Myparams mp;
    private int displayWidth, displayHeight;
    private Handler mHandler;
    SQLiteDatabase tSongDb;
    Cursor tDbCursor;
    SQLiteDatabase tYunSong2Db;
    Cursor tDbYun2Cursor;
    SQLiteDatabase tYunSong1Db;
    Cursor tDbYun1Cursor;
    MyDbinfo dbinfo = new MyDbinfo();
    private String DBstring = "";
    /**
     * Mirrors the spinner choice so the search box knows which language filter to add; it starts
     * at 3, the unfiltered case.
     */
    private int spinner_index = 3;
    private SongUtils utils = new SongUtils();
    private int add = 0;
    private ProgressDialog pd1 = null;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Refreshed by every CheckUsbDriver call.
     */
    private UsbMassStorageDevice[] storageDevices;
    public static int downloadfilesize = 0;
    public static int downloadfileoffset = 0;
    public static int currentProgress = 0;
    /**
     * Folder in which copyfile and getusbfilesize find or create the "midi" folder; the control
     * button treats null as no drive.
     */
    public static UsbFile cFolder = null;
    public static int MAXVALUE = 100;
    private ProgressDialog pd2 = null;
    /**
     * Download state shared between threads: 0 while waiting, 1 when one file arrived, -1 on a
     * failed download, 2 after all four arrived, and 4 once the copy finished. It is volatile so
     * the worker thread's wait loop sees writes made by the download callbacks.
     */
    volatile int Downloadsongfile = 0;
    int copyfilesize = 0;
    private List<UsbFile> usbFiles = new ArrayList<UsbFile>();
    /**
     * Created with the Activity on the main thread, so every message posted by SetMsg is handled
     * on the UI thread. Codes: 11 is download status, 22 is copy status, 44 is success and 55 is
     * failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int tType = msg.what;
            String tString = (String) msg.obj;
            Log.i("devlog", "handle!!!!!!" + tType + tString);
            switch (tType) {
            case 11:
                pd2.setProgress(currentProgress);
                pd2.setTitle("Midi Downloading :");
                pd2.setMessage(tString + "  please wait...");
                break;
            case 44:
                currentProgress = MAXVALUE;
                pd2.dismiss(); // dismiss ProgressDialog
                displayOK();
                break;
            case 22:
                pd2.setProgress(currentProgress);
                pd2.setTitle("Copy To USB..");
                pd2.setMessage(tString + "  Please do not exit app");
                break;
            case 55:
                pd2.dismiss();
                Toast.makeText(TabHost03.this, "Download failed!", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }

            // Catches every message sent after progress reached the maximum, including the success
            // and failure paths, so the dialog cannot stay on screen.
            if (currentProgress >= MAXVALUE) {
                // If data finished downloading, progress dialog would disappear
                if (pd2 != null) {
                    pd2.dismiss();
                }
            }

        }
    };
    /**
     * Bytes written to the drive for the current file; readFileStream divides it by copyfilesize
     * to get the percentage.
     */
    public int copyfileoffset = 0;
    // the four files on the song-file server, then the names they are kept under in midi/ (index + 4)
    public String[] midiFileNames = { "230midisglist.dat", "230midisgmsg.dat", "230midisgmusic.dat",
            "midisongsbook.pdf", "sglist.dat", "sgmsg.dat", "sgmusic.dat", "songsbook.pdf" };
    /**
     * Raised from 0 to 1 only by a successful downFilemidisongdb download while its dialog is
     * still showing.
     */
    int Downloadsongfiledb = 0;

    private void initList() {
    }

    /**
     * Sizes every view from screen fractions once Myparams has the display size, then wires the
     * points image to TabHost05 and the control button to the USB check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tabhost_item03);
        ((Custom) getApplication()).setTabIndex(2);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;

        th03_points = (ImageView) this.findViewById(R.id.th03_points);
        th03_control = (ImageButton) this.findViewById(R.id.th03_control);
        th03_title = (TextView) this.findViewById(R.id.th03_title);
        v = this.findViewById(R.id.item03_v01);

        th03_search = (ImageView) this.findViewById(R.id.th03_search);
        th03_spinner = (Spinner) this.findViewById(R.id.item03_spinner);
        th03_et = (EditText) this.findViewById(R.id.item03_et01);

        mlistview = (MyListView) this.findViewById(R.id.item03_mylist);
        rlayout_mylistview = (RelativeLayout) this.findViewById(R.id.rlayout_myListview);
        search = (ImageView) this.findViewById(R.id.item03_search);

        v2 = this.findViewById(R.id.item03_v02);
        mp = new Myparams();

        mp.Dpw(displayWidth, displayHeight);
        th03_points.setLayoutParams(mp.Params(0.08f, 0.045f, 0.87f, 0.019f));
        th03_title.setLayoutParams(mp.Params(0.5f, 0.06f, 0.28f, 0.022f));

        th03_control.setLayoutParams(mp.Params(0.65f, 0.1f, 0.17f, 0.45f));
        th03_search.setLayoutParams(mp.Params(1.0f, 0.09f, 0.0f, 1.09f));
        th03_spinner.setLayoutParams(mp.Params(0.2f, 0.05f, 0.01f, 1.11f));
        th03_et.setLayoutParams(mp.Params(0.72f, 0.06f, 0.26f, 1.106f));

        rlayout_mylistview.setLayoutParams(mp.Params(1, 0.75f, 0f, 0.185f));
        v.setLayoutParams(mp.Params(1.0f, 0.92f, 0.0f, 0.08f));
        search.setLayoutParams(mp.Params(0.07f, 0.03f, 1.9f, 0.12f));
        v2.setLayoutParams(mp.Params(1, 0.002f, 0f, 1.183f));
        setEnterSwichLayout();
        th03_points.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(TabHost03.this, TabHost05.class));
            }
        });

        th03_title.setTypeface(MainActivity.tf);

        th03_control.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.i("devlog ", "getoclik");
                // cFolder is checked first, so a missing folder shows the no-USB dialog without
                // asking the USB service; CheckUsbDriver may ask the user for permission as a side
                // effect.
                if (cFolder == null || !CheckUsbDriver()) {
                    displayNoUsb();
                } else {
                    askMidiDownload();
                }
            }
        });

    }

    /**
     * Lets the worker thread drive the progress dialog, because the message is handled on the main
     * thread where views may be touched.
     */
    public void SetMsg(int tType, String tString) {
        Message m = Message.obtain();
        m.obj = tString;
        m.what = tType;
        // Send Message
        handler.sendMessage(m);
    }

    public void displayOK() {
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
        tTempDialog.setTitle("Song Loader  App.");
        tTempDialog.setMessage("Midi downloaded!");
        tTempDialog.setCancelable(false);
        tTempDialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        tTempDialog.show();
    }

    public void setEnterSwichLayout() {

    }

    public void setExitSwichLayout() {

    }

    /**
     * Resets progress and flag state, shows a fixed horizontal dialog with a 0 to 100 range, then
     * downloads and copies on a background thread. The dialog cannot be cancelled, so it is closed
     * only by the worker thread or by a 44 or 55 message.
     */
    public void downloadmidi() {
        currentProgress = 0;
        add = 0;
        pd2 = new ProgressDialog(TabHost03.this);
        pd2.setMax(MAXVALUE);
        Downloadsongfile = 0;
        pd2.setTitle("Downloading MiDI");
        pd2.setMessage("pease waiting...");
        pd2.setCancelable(false);
        pd2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd2.setIndeterminate(false);
        pd2.show();
        new Thread() {
            @Override
            public void run() {
                // The first pass does all the work; setting currentProgress to MAXVALUE after
                // success or failure is what ends this loop.
                while (currentProgress < MAXVALUE) {
                    if (Downloadsongfile < 4) {
                        downloadmidifile();
                        // downloadmidifile returns early leaving -1 when any of the four downloads
                        // fails, so the copy is skipped and message 55 shows the failure toast.
                        if (Downloadsongfile < 0) { // a download failed
                            currentProgress = MAXVALUE;
                            SetMsg(55, null);
                            break;
                        }
                        // Any drive write error stops the remaining copies and reports failure in
                        // the same way as a failed download.
                        try {
                            copyusbfile();
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentProgress = MAXVALUE;
                            SetMsg(55, null);
                            break;
                        }
                        // Marks the whole job finished; message 44 then dismisses the dialog and
                        // shows the "Midi downloaded!" dialog.
                        Downloadsongfile = 4;
                        currentProgress = MAXVALUE;
                        if (pd2 != null) {
                            pd2.dismiss();
                        }
                        SetMsg(44, null);
                    }
                    Log.i("devlog", "run !!!!!!!!!!!!!!!!!!!!!!!!" + Downloadsongfile);
                }
            }
        }.start();
    }

    /**
     * Replaces the usbFiles cache with the direct children of tFolder; checkfordl only searches
     * this cache, so each lookup must follow an addfile of the folder being searched.
     */
    public void addfile(UsbFile tFolder) throws IOException {
        usbFiles.clear();
        for (UsbFile file : tFolder.listFiles())
            usbFiles.add(file);
    }

    /**
     * Returns the index in usbFiles of the last entry named tFileName, or -1 when none matches.
     * For example, with usbFiles holding [a, midi, b], "midi" gives 1. The index is valid only
     * until the next addfile.
     */
    public int checkfordl(String tFileName) {
        int result = -1;
        int i = 0;
        for (UsbFile uf : usbFiles) {
            if (uf.getName().equals(tFileName))
                result = i;
            i++;
        }
        return result;
    }

    /**
     * Creates a USB file with the local file's name inside folder and streams the local bytes into
     * it.
     */
    private void readSDFile(File f, UsbFile folder) throws IOException {
        try {
            UsbFile tFile = folder.createFile(f.getName());
            // Keeps the cache in step only when the new file lands in cFolder itself; files
            // created in the midi folder are not added.
            if (folder == cFolder) {
                usbFiles.add(tFile);
            }
            saveSDFile2OTG(tFile, f);
        } catch (IOException e1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            throw e1;
        }
    }

    /**
     * Returns the Content-Length the server reports for the path appended to the base address, or
     * 0 if the URL is malformed or the connection throws. HttpURLConnection gives -1 when the
     * length is unknown.
     */
    public int getnetworkfilesize(String tFileUrl) {
        String path = "http://www.songfiles.example" + tFileUrl;
        int filesize = 0;
        Log.i("devlog", "urlString=" + path);
        URL url;
        try {
            url = new URL(path);
            HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
            filesize = urlcon.getContentLength();
            urlcon.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("devlog", "urlString=" + path + "devlog filesize= " + filesize);
        return filesize;
    }

    /**
     * Enumerates attached mass-storage devices and asks for permission on any device that lacks
     * it. The result follows the last device in the array, so a permitted drive followed by an
     * unpermitted one gives false, and no devices gives false.
     */
    public boolean CheckUsbDriver() {
        boolean tCheck = false;
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        storageDevices = UsbMassStorageDevice.getMassStorageDevices(this);
        // The permission answer arrives later as a broadcast with this action, so the current call
        // still returns false for that device.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        for (UsbMassStorageDevice device : storageDevices) {
            if (usbManager.hasPermission(device.getUsbDevice())) {
                tCheck = true;
            } else {
                tCheck = false;
                usbManager.requestPermission(device.getUsbDevice(), permissionIntent);
            }
        }
        if (storageDevices.length == 0) {
            tCheck = false;
        }
        return tCheck;
    }

    /**
     * Lists cFolder, finds or creates its "midi" folder, deletes any file in it named FileName,
     * then writes FilePath's content as a new file there. Listing errors are logged and rethrown
     * to the caller.
     */
    public void copyfile(String FileName, int songnum, String FilePath, String songname) throws IOException {
        UsbFile tusbFile2 = null;
        try {
            addfile(cFolder);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        try {
            UsbFile tMidiFolder;
            // usbFiles must hold the listing of cFolder at this point; the addfile call above
            // ensures that.
            int ret = checkfordl("midi");
            if (ret == -1) {
                // chekfor Folder name midi
                tMidiFolder = cFolder.createDirectory("midi");
                addfile(tMidiFolder);
            } else {
                tMidiFolder = usbFiles.get(ret);
                addfile(tMidiFolder);
            }
            // Searches the midi folder's listing, since addfile(tMidiFolder) just replaced the
            // cache.
            ret = checkfordl(FileName); // check for an existing copy of the file
            if (ret == -1) {
                tusbFile2 = tMidiFolder;
                addfile(tusbFile2);
            } else {
                tusbFile2 = usbFiles.get(ret);
                // Deletes the old copy first so that createFile in readSDFile does not collide
                // with an existing name. The folder is then listed again so the cache no longer
                // contains the deleted entry.
                tusbFile2.delete();
                tusbFile2 = tMidiFolder;
                addfile(tusbFile2);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // tusbFile2 is always the midi folder here, so the new file goes into midi/ under the
        // local file's name.
        File f1 = new File(FilePath);
        readSDFile(f1, tusbFile2);
    }

    /**
     * Returns the byte length, cast to int, of midi/FileName on the drive, or -1 when the midi
     * folder or the file is absent. Listing errors are only logged, so the lookups then run on
     * whatever the cache still holds.
     */
    public int getusbfilesize(String FileName) {
        int filesize = -1;
        try {
            addfile(cFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A "midi" entry is assumed to be a folder and is listed without a check.
        int ret = checkfordl("midi"); // check for folder name
        if (ret == -1) {
            filesize = -1;
        } else {
            UsbFile tusbFile = usbFiles.get(ret);
            try {
                addfile(tusbFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            ret = checkfordl(FileName); // check for the file inside the folder
            if (ret == -1) {
                filesize = -1;
            } else {
                UsbFile tusbFile1 = usbFiles.get(ret);
                filesize = (int) tusbFile1.getLength();
            }
        }
        return filesize;
    }

    /**
     * Copies the four local files named in the second half of midiFileNames from DBFilePath/midi/
     * to the drive, in order. An IOException from any copy propagates and stops the remaining
     * files.
     */
    public void copyusbfile() throws IOException {
        Log.i("devlog", "star copy");
        int songnum = 0;
        String name;
        String FilePath;
        for (int i = 0; i < 4; i++) {
            String songname = midiFileNames[i + 4];
            name = songname;
            FilePath = MainActivity.DBFilePath + "/midi/" + name;
            // Status text such as "sgmusic.dat 3/4 " for the third file; the handler shows it in
            // the progress dialog.
            SetMsg(22, midiFileNames[i + 4] + " " + (i + 1) + "/4 ");
            currentProgress = 0;
            copyfileoffset = 0;
            // The local file length is the denominator for the copy percentage, so counters and
            // size are reset before each file.
            copyfilesize = getfilesize("/midi/" + name);
            Log.i("devlog", "star copy" + name + " " + FilePath);
            copyfile(name, songnum, FilePath, songname);
        }
    }

    /**
     * Shown when the drive's sgmusic.dat already has the server's size, so no download is offered.
     */
    public void displaylastmididata() {
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(TabHost03.this);
        tTempDialog.setTitle("Song Loader  App.");
        tTempDialog.setMessage("download Success!");
        tTempDialog.setCancelable(false);
        tTempDialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        tTempDialog.show();
    }

    public void displaylastmidinonetwork() {
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(TabHost03.this);
        tTempDialog.setTitle("Song Loader  App.");
        tTempDialog.setMessage("No network detected!");
        tTempDialog.setCancelable(false);
        tTempDialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        tTempDialog.show();
    }

    /**
     * Copies in 512 KiB chunks and updates the dialog after each one. For example, a
     * 2,000,000-byte file reads 26% after the first 524,288 bytes. Both streams are closed in the
     * finally block whether the copy finishes or fails.
     */
    private void readFileStream(OutputStream fs, InputStream in) throws IOException {
        byte[] buffer = new byte[512 * 1024];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                fs.write(buffer, 0, len);
                copyfileoffset += len;
                pd2.setProgress((int) ((copyfileoffset * 1.0f / copyfilesize) * 100)); // update the progressbar
            }
            fs.flush();
        } finally {
            // The input is closed before the output, so a failing in.close() would skip
            // fs.close().
            in.close();
            fs.close();
        }
    }

    /**
     * On any failure, the partly written USB file is deleted on the UI thread and the error is
     * rethrown as an IOException, so callers such as copyusbfile see a single exception type.
     */
    private void saveSDFile2OTG(UsbFile usbFile, File f) throws IOException {
        try {
            FileInputStream in = new FileInputStream(f);
            UsbFileOutputStream os = new UsbFileOutputStream(usbFile);
            readFileStream(os, in);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } catch (final Exception e1) {
            runOnUiThread(new Runnable() {
                @Override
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
     * Starts an asynchronous DownloadUtil download of tUrl into FilePath/FileName and reports the
     * outcome only through Downloadsongfile; downloadname is not passed on.
     */
    public void downFile(String tUrl, String FileName, String downloadname, String FilePath) {
        Log.i("tag", "devlog download " + FilePath);
        DownloadUtil.get().download(tUrl, FilePath, FileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                // Releases the wait loop in downloadmidifile for the current file.
                Downloadsongfile = 1;
                Log.i("tag", "devlog download over=" + Downloadsongfile);
            }

            @Override
            public void onDownloading(int progress) {
                // The reported progress value is replaced by a percentage of the static
                // downloadfileoffset and downloadfilesize fields.
                progress = (int) ((downloadfileoffset * 1.0f / downloadfilesize) * 100); // update the progressbar
                Log.i("tag", "devlogd progress=" + progress);
                pd2.setProgress(progress);
            }

            // The failure handler sets Downloadsongfile to -1, which makes downloadmidifile return
            // and downloadmidi report failure.
            @Override
            public void onDownloadFailed(Exception e) {
                // 下载失败
                Downloadsongfile = -1;
                Log.i("tag", "devlog download error" + e);
            }
        });
    }

    /**
     * Runs on the worker thread and downloads the four server files one at a time, saving each
     * under its local name in DBFilePath/midi/. It waits for each download to end before starting
     * the next. It leaves 2 in Downloadsongfile when all four succeed and -1 when one fails.
     */
    public void downloadmidifile() {
        Log.i("devlog", "download song file start");
        int i = 0;
        while (i < 4) {
            // Cleared before each download so that a 1 left over from the previous file cannot end
            // this file's wait early.
            Downloadsongfile = 0;
            String name;
            String targetUrl2;
            String FilePath;
            String FileName = midiFileNames[i + 4];
            name = FileName;
            // Server name at index i, saved locally under the name at i + 4; for example
            // "230midisgmusic.dat" is stored as "sgmusic.dat".
            targetUrl2 = "http://www.songfiles.example/" + midiFileNames[i];
            FilePath = MainActivity.DBFilePath + "/midi/";
            Log.i("devlog", "download song file=" + targetUrl2 + " fien=" + FilePath);
            SetMsg(11, midiFileNames[i + 4] + " " + (i + 1) + "/4 ");
            currentProgress = 0;
            downFile(targetUrl2, name, FileName, FilePath);
            // wait until the download callback reports success, or failure (-1)
            int j = 0;
            // Waits without sleeping until a callback writes 1 or -1. The counter only limits
            // logging to one line in every 500 passes.
            while (true) {
                j++;
                if (j > 500) {
                    j = 0;
                    Log.i("tag", "devlog download " + Downloadsongfile);
                }
                if (Downloadsongfile == 1) {
                    break;
                }
                if (Downloadsongfile == -1) {
                    return;
                }
            }
            i++;
        }
        // Downloadsongfile is checked as below 0 by downloadmidi, so this value, 2, lets the copy
        // go ahead.
        Downloadsongfile = 2;
        Log.i("tag", "devlog download file over");
    }

    /**
     * Cancelable confirmation dialog; only the OK button starts downloadmidi, which shows its own
     * progress dialog.
     */
    public void displayDownLoadmidi() {
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
        tTempDialog.setTitle("Song Loader  App.");
        tTempDialog.setMessage("Downloading MIDI to usb?");
        tTempDialog.setCancelable(true);
        tTempDialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                downloadmidi();
            }
        });
        tTempDialog.show();
    }

    /**
     * Downloads into FilePath/FileName with its own dialog, which shows the progress value
     * reported by DownloadUtil. Failure only closes the dialog and leaves Downloadsongfiledb
     * unchanged.
     */
    public void downFilemidisongdb(String tUrl, String FileName, String downloadname, String FilePath) {
        final ProgressDialog progressDialog = new ProgressDialog(this);// 进度条，在下载的时候实时更新进度，提高用户友好度
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("Downloading cloud " + downloadname + "!");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Please wait.......");
        progressDialog.setProgress(0);
        progressDialog.setMax(100); // file download max value
        progressDialog.show(); // show progress dialog
        progressDialog.setCancelable(false);
        Log.i("tag", "devlog download " + FilePath);
        DownloadUtil.get().download(tUrl, FilePath, FileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                // 下载完成，参数返回的是下载的文件
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // The flag changes only while it is still 0, so later successes do not alter
                    // it.
                    if (Downloadsongfiledb == 0) {

                        Downloadsongfiledb = 1;
                    }
                    Log.i("tag", "devlog download over" + Downloadsongfiledb);
                }
            }

            @Override
            public void onDownloading(int progress) {
                progressDialog.setProgress(progress); // update the progressbar
            }

            @Override
            public void onDownloadFailed(Exception e) {
                // 下载失败
                progressDialog.dismiss();
                Log.i("tag", "devlog download error" + e);
            }
        });
    }

    /**
     * Length of DBFilePath plus tFileName, cast to int. File.length() gives 0 for a missing file,
     * so a missing local file yields 0.
     */
    public int getfilesize(String tFileName) {
        int size = 0;
        String path = MainActivity.DBFilePath;
        path = path + tFileName;
        File file = new File(path);
        size = (int) file.length();
        Log.i("tag", "path=" + path + "  devlog filesize= " + size);
        return size;
    }

    /**
     * Compares the drive's sgmusic.dat with the server's; the same size offers the MIDI already on
     * the drive, another size offers the download.
     */
    private void askMidiDownload() {
        // Read on the calling thread before the worker starts. A drive without midi/sgmusic.dat
        // gives -1, which differs from any size the server reports, so the download dialog is
        // offered.
        final int tUsbMidiDbFileSize = getusbfilesize("sgmusic.dat"); // usb file
        // the network size is asked on a thread of its own: Android forbids network on the UI thread
        new Thread() {
            @Override
            public void run() {
                // Returns 0 on a connection error; a drive file of a different size then leads to
                // the download offer as well.
                final int tnetworkMidiDbFileSize = getnetworkfilesize("/230midisgmusic.dat"); // network file
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Compared back on the UI thread, because both branches build and show
                        // dialogs.
                        if (tUsbMidiDbFileSize == tnetworkMidiDbFileSize) {
                            displaylastmididata();
                        } else {
                            displayDownLoadmidi();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Shown when cFolder is null or CheckUsbDriver finds no permitted drive.
     */
    public void displayNoUsb() {
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
        tTempDialog.setTitle("Song Loader  App.");
        tTempDialog.setMessage(" No USB device detected ?");
        tTempDialog.setCancelable(true);
        tTempDialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        tTempDialog.show();
    }

    /**
     * Shown by the rebound control button when no song has been ticked in the list.
     */
    public void displayNoselectsong() {
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
        tTempDialog.setTitle("Song Loader  App.");
        tTempDialog.setMessage(" Please Select Songs");
        tTempDialog.setCancelable(true);
        tTempDialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        tTempDialog.show();
    }

    /**
     * Sets up the list screen: it makes sure DBFilePath is set, opens midi/midisong.db, fills the
     * adapter, and binds the search box, spinner and row clicks. It also rebinds the control
     * button so that it requires at least one selected song before asking to download.
     */
    public void displaymidisonglist() {
        Log.i("devlogmididb", "start");
        // With no stored path, the database folder is taken from a disk-cache directory named by
        // the intent's "name" extra. It is saved with SPManager and read back, so
        // MainActivity.DBFilePath holds the stored value.
        if (MainActivity.DBFilePath == null) {
            Log.i("TabHost02", "devlog MainActivity.DBFilePath = " + MainActivity.DBFilePath);
            Intent tIntent = getIntent();
            String ddname = tIntent.getStringExtra("name");
            File updateFile = FileUtil.getDiskCacheDir(getApplicationContext(), ddname + "/");
            SPManager.setDBFilePath(TabHost03.this, updateFile.getAbsolutePath());
            MainActivity.DBFilePath = SPManager.getDBFilePath(TabHost03.this);
        }
        DBstring = "select * from songlist";
        // If opening or querying fails, the error is only logged and tDbCursor may stay null, so
        // setListData and DbList skip this database.
        if (dbinfo.fileUsbSong()) {
            String FilePath = MainActivity.DBFilePath + "/midi/midisong.db";
            Log.i("devlogmididb", "FilePath=" + FilePath);
            try {
                tSongDb = SQLiteDatabase.openDatabase(FilePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                tDbCursor = tSongDb.rawQuery(DBstring, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A new list object is made here and handed to the new adapter; DbList later refills this
        // same object.
        ls = new ArrayList<Map<String, Object>>();
        adapter = new MySongList(this, this.setListData());
        mlistview.setAdapter(adapter);
        mlistview.setListViewListener(this);
        mHandler = new Handler();

        th03_points.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(TabHost03.this, TabHost05.class));
            }
        });

        // This listener replaces the one set in onCreate, and unlike it, it does not call
        // CheckUsbDriver.
        th03_control.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cFolder == null) {
                    displayNoUsb();
                } else if (MainActivity.midialreadyls.size() == 0) {
                    displayNoselectsong();
                } else {
                    askMidiDownload();
                }
            }
        });

        // Rebuilds DBstring on every edit: the upper-cased text goes through
        // utils.RetNameSeekCodea for the main condition, OR a prefix match on allname. The prefix
        // match removes spaces and doubles apostrophes, so "don't stop" becomes allname like
        // 'don''tstop%'.
        th03_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                String tDataSeek;
                switch (spinner_index) {
                case 0:
                case 3: // all
                    if (!(arg0.toString().equals(""))) { // If there is a search string
                        tDataSeek = arg0.toString().toUpperCase();
                        tDataSeek = utils.RetNameSeekCodea(tDataSeek);
                        DBstring = "select * from songlist where" + tDataSeek;
                        DBstring = DBstring + "or allname like '"
                                + arg0.toString().replaceAll(" ", "").replace("'", "''") + "%'";
                        DbList();
                    } else { // Empty string from the search box
                        DBstring = "select * from songlist";
                        DbList();
                    }
                    break;
                case 1: // OPM
                    if (!(arg0.toString().equals(""))) { // If there is a search string
                        tDataSeek = arg0.toString().toUpperCase();
                        tDataSeek = utils.RetNameSeekCodea(tDataSeek);
                        // The language condition is repeated on the OR branch, so rows from the
                        // other language cannot enter through the allname match.
                        DBstring = "select * from songlist where lang=6" + " and" + tDataSeek;
                        DBstring = DBstring + "or lang=6 and allname like '"
                                + arg0.toString().replaceAll(" ", "").replace("'", "''") + "%'";
                        DbList();
                    } else { // Empty string from the search box
                        DBstring = "select * from songlist where lang=6";
                        DbList();
                    }
                    break;
                case 2: // E
                    if (!(arg0.toString().equals(""))) { // If there is a search string
                        tDataSeek = arg0.toString().toUpperCase();
                        tDataSeek = utils.RetNameSeekCodea(tDataSeek);
                        DBstring = "select * from songlist where lang=0" + " and" + tDataSeek;
                        DBstring = DBstring + "or lang=0 and allname like '"
                                + arg0.toString().replaceAll(" ", "").replace("'", "''") + "%'";
                        DbList();
                    } else { // Empty string from the search box
                        DBstring = "select * from songlist where lang=0";
                        DbList();
                    }
                    break;
                default:
                    break;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });
        // Choosing a language reruns the query without text and clears the search box, so the text
        // filter always starts fresh for the new language.
        adapter_spinner = new ArrayAdapter<String>(this, R.layout.simple_spinner, languages);
        th03_spinner.setAdapter(adapter_spinner);
        th03_spinner.setSelection(0);
        th03_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                switch (arg2) {
                case 0:
                case 3: // All
                    spinner_index = 3;
                    DBstring = "select * from songlist";
                    DbList();
                    th03_et.setText("");
                    break;
                case 1: // OPM
                    spinner_index = 1;
                    DBstring = "select * from songlist where lang=6";
                    DbList();
                    th03_et.setText("");
                    break;
                case 2: // E
                    spinner_index = 2;
                    DBstring = "select * from songlist where lang=0";
                    DbList();
                    th03_et.setText("");
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Clicking a row toggles its idx in MainActivity.midialreadyls and redraws the list.
        mlistview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // value03 holds the row's idx column as text; parseInt turns it into the song
                // number stored in the selection list.
                String tValue03 = "" + ls.get(position).get("value03");
                int tsong = Integer.parseInt(tValue03);
                Log.i("devlogtsong", "=" + tsong + "size==" + MainActivity.midialreadyls.size());
                // Scans the whole list, so isNew is false if any entry already holds this song
                // number.
                boolean isNew = true;
                for (int i = 0; i < MainActivity.midialreadyls.size(); i++) {
                    if ((int) (MainActivity.midialreadyls.get(i).get("value")) == tsong) {
                        isNew = false;
                    }
                }

                // Song number 0 is never added; it falls through to the remove branch.
                if (isNew && tsong != 0) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("value", tsong);
                    MainActivity.midialreadyls.add(map);
                } else {
                    // HashMap equality compares content, so this new map removes the first entry
                    // whose "value" equals tsong. Nothing happens if there is none.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("value", tsong);
                    MainActivity.midialreadyls.remove(map);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reruns DBstring against each database that is open and refills ls in place, so the adapter
     * from displaymidisonglist stays valid. The main database is queried again only if its cursor
     * exists, and its old cursor is closed first.
     */
    private void DbList() {
        if (tDbCursor != null) { // the midi song database opened
            tDbCursor.close();
            tDbCursor = tSongDb.rawQuery(DBstring, null);
        }
        if (dbinfo.fileYunSong1()) {
            tDbYun1Cursor = tYunSong1Db.rawQuery(DBstring, null);
        }
        if (dbinfo.fileYunSong2()) {
            tDbYun2Cursor = tYunSong2Db.rawQuery(DBstring, null);
        }
        // Cleared only after all new cursors are ready, just before setListData appends the rows
        // again.
        ls.clear();
        this.setListData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches an optional sign followed by any number of digits, zero included. For example "+12"
     * matches, "1.5" does not, and "" and "-" both match.
     */
    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Appends rows to ls and returns it. Rows come from the second cloud database first, then the
     * midi song database, then the first cloud database. Only the two cloud cursors are closed
     * after reading; tDbCursor stays open until DbList replaces it.
     */
    public List<Map<String, Object>> setListData() {
        // The cloud cursors are read only when dbinfo reports their files, which assumes DbList
        // has queried them first.
        if (dbinfo.fileYunSong2()) {
            while (tDbYun2Cursor.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("value", tDbYun2Cursor.getString(tDbYun2Cursor.getColumnIndex("name")));
                map.put("value02", tDbYun2Cursor.getString(tDbYun2Cursor.getColumnIndex("singername")));
                map.put("value03", tDbYun2Cursor.getString(tDbYun2Cursor.getColumnIndex("idx")));
                ls.add(map);
            }
            tDbYun2Cursor.close();
        }

        if (tDbCursor != null) {
            while (tDbCursor.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("value", tDbCursor.getString(tDbCursor.getColumnIndex("name")));
                map.put("value02", tDbCursor.getString(tDbCursor.getColumnIndex("singername")));
                map.put("value03", tDbCursor.getString(tDbCursor.getColumnIndex("idx")));
                ls.add(map);
            }
        }

        if (dbinfo.fileYunSong1()) {
            while (tDbYun1Cursor.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("value", tDbYun1Cursor.getString(tDbYun1Cursor.getColumnIndex("name")));
                map.put("value02", tDbYun1Cursor.getString(tDbYun1Cursor.getColumnIndex("singername")));
                map.put("value03", tDbYun1Cursor.getString(tDbYun1Cursor.getColumnIndex("idx")));
                ls.add(map);
            }
            tDbYun1Cursor.close();
        }
        return ls;
    }

    /**
     * Called by MyListView when it asks for more rows; after 1000 ms it appends from the cursors,
     * redraws the list and stops the list's loading view.
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, the soft keyboard is hidden when dbinfo judges that the touch falls
        // outside the focused input. The event is always passed on, so normal touch handling
        // continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = TabHost03.this.getCurrentFocus();
            if (dbinfo.isShouldHideInput(v, ev)) {
                dbinfo.hideSoftInput(v.getWindowToken(), TabHost03.this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
