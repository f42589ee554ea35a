/*
 * Shows a song list read from newsong.db in the data folder, lets the user filter it by language
 * and search text, and copies the songs the user picks onto a USB drive. Each spinner or text
 * change builds an SQL string in DBstring, and DbList reruns it and refills ls 200 rows at a time,
 * with MyListView asking for more pages through onLoadMore. Tapping a row toggles its song number
 * in the shared MainActivity.alreadyls. The add-to-USB button checks for a permitted mass-storage
 * device and confirms, then testpre starts a worker thread that downloads each song, copies it
 * under songs/<number/1000>/ on the drive, writes SgList.dat and DLoad.db, and reports to the UI
 * through handler messages 11, 22, 44 and 55. The worker and the download callbacks share the
 * volatile stage flag Downloadsongfile and the counters currentProgress, copyfilesize and
 * copyfileoffset, while checkfordl searches only the folder listing that the last addfile call
 * cached in usbFiles.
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
 * Activity for the song-list tab; it also acts as the MyListView listener, so the list calls
 * onLoadMore when the user asks for the next page.
 */
public class TabHost06 extends Activity implements MyListView.ListViewListener {

    /**
     * Top of the pd2 progress scale; once currentProgress reaches this value the worker loop ends
     * and the handler closes pd2.
     */
    private static final int MAXVALUE = 100;

    /**
     * Action of the broadcast PendingIntent passed with every USB permission request in
     * CheckUsbDriver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

/**
 * Spinner labels by position; positions 0 and 5 both show every song, and positions 1 to 4 filter
 * on lang values 6, 0, 2 and 27 in both the spinner listener and the text watcher.
 */
private static final String[] languages = {"Language","OPM", "English","Spanish","Other","All"};

    /**
     * Search box; every edit rebuilds the query in afterTextChanged, and a spinner change clears
     * it.
     */
    public static EditText th06_et;
    /**
     * USB folder that copies are written under; the add-to-USB click treats null as "no USB
     * device".
     */
    public static UsbFile cFolder = null;
    /**
     * Cursor of the current query; setListData reads it forward 200 rows per call, so its position
     * marks how far the list has been paged.
     */
    Cursor tDbCursor;
    public static MySongList adapter;
    MyDbinfo dbinfo = new MyDbinfo();
    SQLiteDatabase tSongDb;
    private SongUtils utils = new SongUtils();
    /**
     * SQL text of the current filter, written by the spinner listener and the text watcher and run
     * by DbList.
     */
    private String DBstring = "";
    /**
     * Chooses which language clause the text watcher adds; the spinner listener overwrites it, and
     * position 0 is stored as 5.
     */
    private int spinner_index = 3;
    private int displayWidth;
    private int displayHeight;
    /**
     * Rows backing the adapter; each map holds the song name under "value", the singer under
     * "value02" and the idx column as a string under "value03", and the same list object is handed
     * to MySongList and refilled in place.
     */
    private List<Map<String, Object>> ls;
    private Myparams mp;
    private RelativeLayout rlayout_mylistview;
    public static AnimationDrawable animationDrawable;
    private ImageView common_header;
    private ImageView th04_mic;
    private ImageView th04_search;
    private ImageView search;
    private ImageView th04_points;
    private ImageView th04_control;
    private TextView th04_title;
    private MyListView mlistview;
    private ArrayAdapter<String> adapter_spinner;
    private UsbMassStorageDevice[] storageDevices;
    private Spinner item04_spinner;
    private ImageButton addtousb;
    private View v2;
    private View v01;

    /**
     * Children of the last folder passed to addfile; checkfordl returns indexes into this list, so
     * those indexes are valid only until the next addfile call.
     */
    private List<UsbFile> usbFiles = new ArrayList<UsbFile>();

    /**
     * Download stage shared between the worker thread, which polls it in a loop, and the download
     * callbacks, which set it; volatile makes each write visible to the polling thread.
     */
    private volatile int Downloadsongfile = 0;
    /**
     * Byte size of the file being copied and bytes copied so far; readFileStream turns them into a
     * percentage, so 2,500,000 of 5,000,000 shows 50.
     */
    int copyfilesize = 0;
    int copyfileoffset = 0;
    /**
     * Progress of the current step on the 0 to MAXVALUE scale; the worker sets it to MAXVALUE to
     * stop its loop.
     */
    private int currentProgress = 0;
    private Handler mHandler;
    /**
     * Counter that usetime increments; testpre resets it to zero.
     */
    private int add = 0;
    private ProgressDialog progressDialog;

    private ProgressDialog pd1 = null;
    /**
     * Progress dialog of a USB job; testpre creates it, and the worker, the handler,
     * readFileStream and the download callback all update it.
     */
    private ProgressDialog pd2 = null;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tabhost_item06);
        ((Custom) getApplication()).setTabIndex(3);
        Log.i("devlogt6", "datapathsssss1111=");
       DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        th04_points = (ImageView) findViewById(R.id.th04_points);
        th04_control = (ImageView) findViewById(R.id.th04_control);
        th04_search = (ImageView) findViewById(R.id.th04_search);
        th04_title = (TextView) findViewById(R.id.th04_title);
        common_header = (ImageView) findViewById(R.id.item06_header);
        addtousb = (ImageButton) findViewById(R.id.addtousb);
        v01 = findViewById(R.id.item04_v01);
        th04_mic = (ImageView) findViewById(R.id.mic);
        item04_spinner = (Spinner) findViewById(R.id.item04_spinner);
       th06_et = (EditText) findViewById(R.id.item04_et01);
        mlistview = (MyListView) findViewById(R.id.item04_mylist);
        rlayout_mylistview = (RelativeLayout) findViewById(R.id.rlayout_myListview);
        search = (ImageView) findViewById(R.id.item04_search);
        v2 = findViewById(R.id.item04_v02);

        Log.i("devlogt6", "datapathsssss=");
       mp = new Myparams();

        // The screen size is handed to mp before the Params calls below, so the display size must
        // be measured first.
        mp.Dpw(displayWidth, displayHeight);
        th04_points.setLayoutParams(mp.Params(0.08f,0.045f,0.87f,0.019f));
        th04_title.setLayoutParams(mp.Params(0.5f,0.06f,0.28f,0.022f));
        th04_control.setLayoutParams(mp.Params(0.08f,0.045f,1.87f,0.019f));
        item04_spinner.setLayoutParams(mp.Params(0.2f,0.05f,0.01f,1.11f));
        th04_mic.setBackgroundResource(R.drawable.frame_animation);
        animationDrawable =(AnimationDrawable) th04_mic.getBackground();
        th04_mic.setLayoutParams(mp.Params(0.075f,0.04f,0.85f,0.15f));
        search.setLayoutParams(mp.Params(0.07f,0.03f,0.9f,1.92f));
        v2.setLayoutParams(mp.Params(1.0f,0.815f,0.0f,0.14f));
        v01.setLayoutParams(mp.Params(1.0f,0.815f,0.0f,0.185f));
        common_header.setLayoutParams(mp.Params(1.0f,0.2f,0.0f,0.01f));
        th06_et.setLayoutParams(mp.Params(0.92f,0.08f,0.15f,0.14f));
        th04_search.setLayoutParams(mp.Params(0.9f,0.05f,0.05f,0.145f));
        // On API 28 and up the USB button sits at 0.92 instead of 0.885, and the list is 0.72 high
        // instead of 0.685.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            addtousb.setLayoutParams(mp.Params(1.0f,0.06f,0.0f,0.92f));
            rlayout_mylistview.setLayoutParams(mp.Params(1.0f,0.72f,0.0f,0.2f));
        } else {
            addtousb.setLayoutParams(mp.Params(1.0f,0.06f,0.0f,0.885f));
            rlayout_mylistview.setLayoutParams(mp.Params(1.0f,0.685f,0.0f,0.2f));
        }
        th04_title.setTypeface(MainActivity.tf);
        th06_et.setTypeface(MainActivity.tf);



        // When no data folder is known yet, one is built in the disk cache from the intent's
        // "name" extra, saved through SPManager and read back, so the static path and the stored
        // value match.
        if (MainActivity.DBFilePath == null) {
           Log.i("TabHost02", "devlog MainActivity.DBFilePath = " + MainActivity.DBFilePath);
            Intent intent = getIntent();
        File updateFile = FileUtil.getDiskCacheDir(getApplicationContext(), intent.getStringExtra("name") + "/");
            SPManager.setDBFilePath(this, updateFile.getAbsolutePath());
            MainActivity.DBFilePath = SPManager.getDBFilePath(this);
}

        // The song catalogue is expected at <data folder>/newsong.db; creatdatabase writes
        // DLoad.db and the downloads land in the same folder.
        String datapath = MainActivity.DBFilePath + "/newsong.db";
       Log.i("devlogt6", "datapath=" + datapath);
        // The database opens read-write with no localized collators; if it fails, tSongDb stays
        // null and the block below skips creating ls, the adapter, the list listener and mHandler.
        try {
          tSongDb = SQLiteDatabase.openDatabase(datapath, null, SQLiteDatabase.OPEN_READWRITE
                        + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Exception e) {
          e.printStackTrace();
            }
      Log.i("devlogt4", "tSongDbn=" + tSongDb);
if (tSongDb != null) {
            DBstring = "select * from songlist";
            // The first query takes every row; setListData then loads the first 200 into ls before
            // the adapter is built on that same list.
            tDbCursor = tSongDb.rawQuery(DBstring, null);

                    ls = new ArrayList<Map<String, Object>>();
                    adapter = new MySongList(this, setListData());
                    mlistview.setAdapter(adapter);
                    mlistview.setListViewListener(this);
                    // Created here on the main thread, so the load-more runnables posted by
                    // onLoadMore run on the UI thread.
                    mHandler = new Handler();
            }

        th04_points.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(TabHost06.this, TabHost05.class));
            }

        });

        th04_control.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(TabHost06.this, AlreadyActivity.class));
            }
        });

        // A mic tap starts the frame animation when it isn't running, then initializes and starts
        // MainActivity.mAudioVerification if that object exists; the text watcher stops the
        // animation in the "all" case.
        th04_mic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i("devlog","mic");
                if(animationDrawable!= null) {
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                }
    if (MainActivity.mAudioVerification != null) {
                    MainActivity.mAudioVerification.Init();

                    MainActivity.mAudioVerification.startListening();
            }
            }
        });


        // Each text change rebuilds DBstring for the current spinner_index and reruns DbList;
        // empty text falls back to the plain language filter.
        th06_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

                String abbr;

                // single quotes are doubled so the text stays inside the SQL string literal
                switch (spinner_index) {
                    case 0:
                    case 5://all
                        if (animationDrawable != null) {
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                            }
                        }
                        if (!arg0.toString().equals("")) {
                            // The fragment from RetNameSeekCodea is placed straight between
                            // "where" and "or", so the query is valid SQL only when that fragment
                            // carries its own leading and trailing whitespace.
                            abbr = utils.RetNameSeekCodea(arg0.toString().toUpperCase());
                            DBstring = "select * from songlist where" + abbr;
                            // The "all" search matches the abbreviation clause, a prefix of
                            // allname or a prefix of singername; typing Ab adds allname like 'Ab%'
                            // and singername like 'Ab%', with NOCASE on the last clause only.
                            DBstring = DBstring + "or allname like '" + arg0.toString().replace("'", "''") + "%'";
                            DBstring = DBstring + "or singername like '" + arg0.toString().replace("'", "''") + "%'COLLATE NOCASE";
                            DbList();
                        } else {
                            DBstring = "select * from songlist";
                            DbList();
                        }
                        break;
                    case 1://OPM
                        if (!arg0.toString().equals("")) {
                            abbr = utils.RetNameSeekCodea(arg0.toString().toUpperCase());
                            // AND binds tighter than OR in SQL, so the lang test is repeated in
                            // each alternative to keep both branches limited to lang 6.
                            DBstring = "select * from songlist where lang=6 and" + abbr;
                            // The language searches strip spaces before matching allname, so
                            // typing my way looks for allname like 'myway%', and they do not
                            // search singernames.
                            DBstring = DBstring + "or lang=6 and allname like '" + arg0.toString().replaceAll(" ", "").replace("'", "''") + "%'";
                            DbList();
                        } else {

                            DBstring = "select * from songlist where lang=6";
                            DbList();
                        }
                        break;

                    case 2://English
                        if (!arg0.toString().equals("")) {
                            abbr = utils.RetNameSeekCodea(arg0.toString().toUpperCase());
                            DBstring = "select * from songlist where lang=0 and" + abbr;
                            DBstring = DBstring + "or lang=0 and allname like '" + arg0.toString().replaceAll(" ", "").replace("'", "''") + "%'";
                            DbList();
                        } else {
                            DBstring = "select * from songlist where lang=0";
                            DbList();
                        }
                        break;
                    case 3://spanish
                        if (!arg0.toString().equals("")) {
                            abbr = utils.RetNameSeekCodea(arg0.toString().toUpperCase());
                            DBstring = "select * from songlist where lang=2 and" + abbr;
                            DBstring = DBstring + "or lang=2 and allname like '" + arg0.toString().replaceAll(" ", "").replace("'", "''") + "%'";
                            DbList();
                        } else {
                            DBstring = "select * from songlist where lang=2";
                            DbList();
                        }
                        break;
                    case 4://special
                        if (!arg0.toString().equals("")) {
                            abbr = utils.RetNameSeekCodea(arg0.toString().toUpperCase());
                            DBstring = "select * from songlist where lang=27 and" + abbr;
                            DBstring = DBstring + "or lang=27 and allname like '" + arg0.toString().replaceAll(" ", "").replace("'", "''") + "%'";
                            DbList();
                        } else {
                            DBstring = "select * from songlist where lang=27";
                            DbList();
                        }
                        break;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }
        });

// Before checking the drive, the selection in MainActivity.alreadyls goes through
// sglist.getsongdata and checksonginfo; a null folder or no permitted device shows the no-USB
// dialog, an empty selection asks the user to pick songs, and otherwise the download is confirmed.
addtousb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                sglist.getsongdata(MainActivity.alreadyls);
                sglist.checksonginfo(MainActivity.alreadyls);
                if (cFolder != null) {
                    if (CheckUsbDriver()) {
                        if (MainActivity.alreadyls.size() == 0) {
                            displaynosong();
} else {
                            displayDownLoad();
                        }
                    } else {
                        displayNoUsb();
                    }
                } else {
                    displayNoUsb();
                }
            }
        });
        // The listener is attached after setSelection(0); each chosen position stores its filter
        // in spinner_index (position 0 as 5), reruns the language query and clears the search box.
        adapter_spinner = new ArrayAdapter<String>(this, R.layout.simple_spinner, languages);
item04_spinner.setAdapter(adapter_spinner);

                item04_spinner.setSelection(0);
        item04_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                switch (arg2) {
                    case 0:
                    case 5://all
                        spinner_index = 5;
                        DBstring = "select * from songlist";
                        DbList();
                        th06_et.setText("");
                        break;
                    case 1://OPM
                        spinner_index = 1;
                        DBstring = "select * from songlist where lang=6";
                        DbList();
                        th06_et.setText("");
                        break;

                    case 2://English
                        spinner_index = 2;
                        DBstring = "select * from songlist where lang=0";
                        DbList();
                        th06_et.setText("");
                        break;
                    case 3://spanish
                        spinner_index = 3;
                        DBstring = "select * from songlist where lang=2";
                        DbList();
                        th06_et.setText("");
                        break;
                    case 4://special
                        spinner_index = 4;
                        DBstring = "select * from songlist where lang=27";
                        DbList();
                        th06_et.setText("");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // A tap on a song already on the downloaded list only shows a notice; any other tap
        // toggles that song number in the shared selection and refreshes both the selection list
        // and this list.
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // value03 holds the idx column as text, so parseInt throws if a row has a null or
                // non-numeric idx.
                int idx = Integer.parseInt("" + ls.get(arg2).get("value03"));
                Log.i("devloggs", "idx=" + idx);
                if (checkgetdownloaded(idx) == 1) {
                    displayDownloaded();
                } else {
                    boolean notChosen = true;

                    for (int i = 0; i < MainActivity.alreadyls.size(); i++) {
                        // The stored value is cast to Integer and unboxed for the comparison, so
                        // each entry in alreadyls must hold an Integer under "value".
                        if ((Integer) MainActivity.alreadyls.get(i).get("value") == idx) {
                            notChosen = false;
                        }
                    }

                    // Song number 0 is never added; a tap on it falls through to the remove
                    // branch.
                    if (notChosen == true && idx != 0) {
                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put("value", idx);
                        MainActivity.alreadyls.add(m);
} else {
                        // The removal works because HashMap equality compares entries, so a new
                        // map holding the same "value" equals the stored one; with duplicates only
                        // the first is removed.
                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put("value", idx);
                        MainActivity.alreadyls.remove(m);
                    }

                    MainActivity.alreadyadapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }
                // This runs for downloaded and toggled songs alike, whenever the selection holds
                // at most one entry.
                if (MainActivity.alreadyls.size() <= 1) {
                    MainActivity.CimovSysShowPlaying();
                }
            }

        });

}

    /**
     * If rawQuery throws, for example on text the SQL cannot parse, the exception is swallowed
     * before tDbCursor changes, so the old cursor and rows stay on screen.
     */
    private void DbList() {
        try {
            // Replaces the cursor, closing the old one, so paging in onLoadMore restarts on the
            // new query's rows.
            Cursor old = tDbCursor;
            tDbCursor = tSongDb.rawQuery(DBstring, null);
            old.close();
            // ls is cleared in place, not replaced, because the adapter keeps a reference to this
            // same list.
            ls.clear();
            setListData();
            adapter.notifyDataSetChanged();
} catch (Exception e) {

        }
    }

/**
 * Accepts an optional sign followed by any number of digits, so "-12" and "+3" match and "12a"
 * does not; because the digits are optional, "" and "-" also match.
 */
public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();

    }

    /**
     * Reads up to 200 more rows from wherever the cursor stands, appends them to ls and returns
     * that same list; at the end of the cursor moveToNext returns false and nothing is added.
     */
    public List<Map<String, Object>> setListData() {

        for (int j = 0; j < 200; j++) {

            if (tDbCursor.moveToNext()) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("value", tDbCursor.getString(tDbCursor.getColumnIndex("name")));
                m.put("value02", tDbCursor.getString(tDbCursor.getColumnIndex("singername")));
                m.put("value03", tDbCursor.getString(tDbCursor.getColumnIndex("idx")));
                ls.add(m);
}
        }

        // The footer depends on the query's total row count, not on rows left: 150 rows hides it,
        // and 450 rows keeps it shown after every page.
        if (tDbCursor.getCount() <= 200) {
            mlistview.HideLayout();
} else {
            mlistview.ShowLayout();
        }
        return ls;
    }

    // loads the next 200 rows of the current query
@Override
    public void onLoadMore() {
        // The next page loads after a one-second delay on the main-thread handler, and onLoad then
        // stops the list's loading indicator.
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

    // hide the soft keyboard when touching outside the input
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Only ACTION_DOWN is checked, and the event always continues to super, so the
            // keyboard hides without swallowing the touch.
            if (dbinfo.isShouldHideInput(v, ev)) {
                dbinfo.hideSoftInput(v.getWindowToken(), this);
}
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shown by the item-click handler when the tapped song is already on the downloaded list.
     */
    public void displayDownloaded() {
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
        tTempDialog.setTitle("Song Loader  APP.");
        tTempDialog.setMessage("The song downloaded !");
        tTempDialog.setCancelable(true);
        tTempDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
@Override
public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        tTempDialog.show();
    }

    /**
     * Linear search over the first getsgsongnum entries of the downloaded list; finding the number
     * stops the loop with i below the count, so 3 entries with a match at index 1 return 1, and no
     * match leaves i at 3 and returns 0.
     */
    int checkgetdownloaded(int inputnumber) {
        int i = 0;
        for (i = 0; i < sglist.getsgsongnum; i++) {
            if (inputnumber == sglist.getsongList[i].getSongNumber()) {
                break;
            }
        }
        if (i < sglist.getsgsongnum) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * read file
     *流的读取
     * @param os
     * @param is
     * @throws IOException
     */
    private void readFileStream(OutputStream os, InputStream is) throws IOException {

        // 512 KiB buffer; both streams are closed here, also when read or write throws, so
        // callers must not reuse them.
        byte[] buffer = new byte[1024 * 512];
        int bytesRead;
        try {
        while ((bytesRead = is.read(buffer)) != -1) {
            os.write(buffer, 0, bytesRead);
            copyfileoffset = copyfileoffset + bytesRead;
            // The percentage uses cumulative bytes over the file size, so 262,144 of 1,048,576
            // sets 25; float division means a size of 0 does not throw.
            pd2.setProgress((int) (copyfileoffset * 1.0f / copyfilesize * 100));
        }

        os.flush();
        } finally {
            is.close();
            os.close();
        }
    }

    /**
     * save file to OTG
     *写入到OTG中
     * @param usbFile
     * @param f
     */
    private void saveSDFile2OTG(final UsbFile usbFile, File f) throws IOException {
        final FileInputStream fis;
        final UsbFileOutputStream uos;
        // The local file streams into a new USB output stream through readFileStream, which closes
        // both.
        try {
            fis = new FileInputStream(f);
            uos = new UsbFileOutputStream(usbFile);
            readFileStream(uos, fis);
            runOnUiThread(new Runnable() {
@Override
                public void run() {
                }
            });
        } catch (Exception e1) {

            // On any failure the partly written USB file is deleted on the UI thread, and the
            // error is rethrown as an IOException, so callers deal with one exception type.
            runOnUiThread(new Runnable() {
@Override
                public void run() {
                    try {
                        usbFile.delete();
                    } catch (IOException e2) {

                    }
                }
            });
            throw new IOException(e1);
        }
    }

    /**
     *
     *得到USB文件列表
     * @param usbFile
     * @throws IOException
     */
    public void addfile(UsbFile usbFile) throws IOException {
        /********** list files in usb disk *********************************/
        usbFiles.clear();
        // Replaces the cached listing with the children of one folder. checkfordl searches only
        // this listing.
        for (UsbFile file : usbFile.listFiles()) {
            usbFiles.add(file);
        }
    }

    /**
     * 检查文档夹是否存在在返回文件夹索引
     * song
     *
     * @param filename 文件目录名
     * @return
     */
    public int checkfordl(String filename) {
        // Returns the index of the last entry in usbFiles with exactly this name, or -1; for a
        // listing of [a, songs, b], "songs" gives 1.
        int cnt = 0;
        int ret = -1;

        for (UsbFile uf : usbFiles) {
            if (uf.getName().equals(filename)) {
                ret = cnt;
            }

            cnt++;

        }
        return ret;
    }

    /**
     *
     *电视上加载USB
     * @return USB是否加载成功
     */
    public boolean CheckUsbDriver() {

        boolean ret = false;
        // requestPermission only asks the user and the answer arrives later as a broadcast, so a
        // device without permission makes no difference to this call's result.
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        storageDevices = UsbMassStorageDevice.getMassStorageDevices(this);

        // The result is true when any device listed has permission; permission is requested for
        // every device that lacks it. With no devices attached the result is false.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        for (UsbMassStorageDevice device : storageDevices) {

            if (usbManager.hasPermission(device.getUsbDevice())) {
                ret = true;
} else {
                usbManager.requestPermission(device.getUsbDevice(), pendingIntent);
            }

        }

        if (storageDevices.length == 0) {
            ret =false;
        }

        return ret;
    }

    /**
     * read file
     *打开文件
     * @param f
     */
    private void readSDFile(File f, UsbFile folder) throws IOException {
        try {
            // The USB file takes the local file's name; when it is created directly in cFolder it
            // is also added to usbFiles, so the cached root listing stays current.
            UsbFile usbFile = folder.createFile(f.getName());
if (folder == cFolder) {
                usbFiles.add(usbFile);
            }
            saveSDFile2OTG(usbFile, f);

        } catch (IOException e1) {
            runOnUiThread(new Runnable() {
@Override
                public void run() {
                }
            });
            // The error is rethrown after the empty UI runnable, so the caller still sees the
            // failure.
            throw e1;
        }
    }

    /**
     * copy file to usb
     * FileName 文件名字
     * songnum 储存名
     * FilePath 文件路径
     * songname 歌名

     */
    public void copyfile(String FileName,int songnum,String FilePath,String songname) throws IOException {
        // Builds the path songs/<songnum/1000>/FileName on the drive; integer division puts song
        // 12345 in songs/12/12345.mp4. It relies on usbFiles holding cFolder's listing on entry.
        int position = -1;
        UsbFile usbFile = null;
        try {
            if ((position = checkfordl("songs")) == -1) {
                usbFile = cFolder.createDirectory("songs");
} else {
                usbFile = usbFiles.get(position);
                // When a folder already exists, the cache moves down to its children, so the next
                // checkfordl looks inside that folder.
                addfile(usbFile);
            }
            String songNUM = (songnum / 1000) + "";
            int position2 = -1;
            if ((position2 = checkfordl(songNUM)) == -1) {
                usbFile = usbFile.createDirectory(songNUM);
} else {
                usbFile = usbFiles.get(position2);
                addfile(usbFile);
            }
        } catch (IOException e) {
throw e;
        }

        // A file with this name in the cached listing is not copied again.
        position = checkfordl(FileName);
        if (position == -1) {
            File f = new File(FilePath);
            readSDFile(f, usbFile);
        }
    }

    /**
     * copy select file
     * @throws IOException
     */
    public void copyusbsglist() throws IOException {
        // Writes the local SgList.dat into the drive's songs folder, deleting any copy with the
        // same name first so the file is replaced rather than added beside.
        UsbFile usbFile = null;
        int position;
        // The root listing is loaded first because the "songs" lookup below searches usbFiles.
        addfile(cFolder);
        Log.i("devlog", "star copy");
        String FilePath = MainActivity.DBFilePath + "/SgList.dat";

        try {
            if ((position = checkfordl("songs")) == -1) {
                usbFile = cFolder.createDirectory("songs");
            } else {
                usbFile = usbFiles.get(position);
                addfile(usbFile);
            }
        } catch (IOException e) {
throw e;
        }
        position = checkfordl("SgList.dat");
        if (position >= 0) {
            usbFiles.get(position).delete();
        }

        File f = new File(FilePath);
        readSDFile(f, usbFile);
    }

    /**
     * get file size
     * filename:file name
     * @param filename
     */
    public int getfilesize(String filename) {
        // The name is appended directly to the data folder path, so callers pass a leading slash;
        // File.length returns 0 for a missing file.
        String FilePath = MainActivity.DBFilePath;
        FilePath = FilePath + filename;

        File file = new File(FilePath);
        Log.i("tag", "path=" + FilePath + "  devlog filesize= " + (int) file.length());
        return (int) file.length();
    }

    /**
     * copy download file
     * @throws IOException
     */
    public void copyusbfile() throws IOException {

        Log.i("devlog", "star copy");
        // addfile(cFolder) runs once per song because copyfile leaves usbFiles on a subfolder's
        // listing and needs the root again.
        for (int i = 0; i < sglist.addsongnum; i++) {
            addfile(cFolder);
            String songname = sglist.songList[i].getTitle();
            int songnum = sglist.songList[i].getSongNumber();
            String name = songnum + ".mp4";
            String FilePath = MainActivity.DBFilePath + "/" + name;
            // Resetting the size and offset before each copy makes readFileStream's percentage
            // start at 0 for every file.
            copyfilesize = getfilesize("/" + name);
            copyfileoffset = 0;
            SetMsg(22, songname);
            currentProgress = 0;
            // An IOException here ends the loop, so later songs are not copied and testpre reports
            // failure.
            copyfile(name, songnum, FilePath,songname);
        }

    }

    /**
     * clean song file
     */
    public void cleandata() {
        // Removes each downloaded <number>.mp4 from the data folder after the copy; File.delete
        // returns false on a missing file instead of throwing.
        for (int i = 0; i < sglist.addsongnum; i++) {
            int songnum = sglist.songList[i].getSongNumber();
            String name = songnum + ".mp4";
            String FilePath = MainActivity.DBFilePath + "/" + name;
            File file = new File(FilePath);
            file.delete();
        }
    }

    /**
     * 确认UI分層面
     */
    public void displayOK() {
        // Shown by handler message 44; it cannot be cancelled, so the user must press OK.
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
        tTempDialog.setTitle(" Song Loader  APP.");
        tTempDialog.setMessage("Download success!");
        tTempDialog.setCancelable(false);
        tTempDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
@Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        tTempDialog.show();

    }

    /**
     *
     *下载
     */
    public void displayDownLoad() {
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
        tTempDialog.setTitle(" Song Loader  APP.");
        tTempDialog.setMessage("Download to usb ?");
        tTempDialog.setCancelable(true);
        tTempDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The selection is emptied before testpre starts the job, so the selection
                        // screen clears as soon as the user confirms.
                        dialog.cancel();
                        cleanAlready();
                        testpre();
                    }
                });
        tTempDialog.show();

    }

    /**
     * no usb
     */
    public void displayNoUsb() {
        // Shown when cFolder is null or CheckUsbDriver finds no permitted device.
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
        tTempDialog.setTitle("Song Loader  APP.");
        tTempDialog.setMessage("No USB device detected ?");
        tTempDialog.setCancelable(true);
        tTempDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
@Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        tTempDialog.show();

    }

    public void displaynosong() {
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(this);
        tTempDialog.setTitle("Song Loader  APP.");
        tTempDialog.setMessage("Please select songs.");
        tTempDialog.setCancelable(true);
        tTempDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
@Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        });
        tTempDialog.show();

    }

    /**
     * The worker thread uses this to reach the UI: the message goes to handler, which runs it on
     * the thread that created the handler.
     */
    public void SetMsg(int what, String obj) {

        Message message = Message.obtain();
        message.obj = obj;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Message codes: 11 updates the download title, 22 updates the copy title, 44 closes the
     * dialog and reports success, and 55 closes it and reports failure. Any code that leaves
     * progress at 100 or more also closes pd2.
     */
    Handler handler = new Handler() {
@Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // obj carries a song title for codes 11 and 22 and is null for 44 and 55.
            final String text = (String) msg.obj;
            Log.i("devlog", "handle!!!!!!" + what + text);
            switch (what) {
                case 11:
                    pd2.setProgress(currentProgress);
                    pd2.setTitle("Downloading Songs:");
                    pd2.setMessage(text);
                    break;
                case 22:
                    pd2.setProgress(currentProgress);
                    pd2.setTitle("Copy To USB. Please do not exit app");
                    pd2.setMessage(text);
                    break;

                case 44:
                    currentProgress = MAXVALUE;
                    pd2.dismiss();
                    displayOK();
                    break;
                case 55:
                    pd2.dismiss();
                    Toast.makeText(TabHost06.this, "Download failed!", Toast.LENGTH_LONG).show();
                    break;
            }
            // Code 55 comes after the worker has already set currentProgress to MAXVALUE, so this
            // check also closes pd2 on failure.
            if (currentProgress >= MAXVALUE && pd2 != null) {
                pd2.dismiss();
            }

        }
    };

    public void testpre() {
        // Each job starts from stage 0 with progress 0, and a new non-cancelable dialog runs from
        // 0 to MAXVALUE.
        currentProgress = 0;
        add = 0;
        pd2 = new ProgressDialog(this);
        pd2.setMax(MAXVALUE);
        Downloadsongfile = 0;
        pd2.setTitle("Download song");
        pd2.setMessage("pease waiting...");
        pd2.setCancelable(false);
        pd2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置样式
        pd2.setIndeterminate(false);
        pd2.show();
        new Thread() {
@Override
            public void run() {
                // Downloadsongfile tracks the stage: 0 or 1 while downloading, 2 when all
                // downloads have finished, 4 once the copy is done, -1 when a download failed.
                // The loop ends when currentProgress reaches MAXVALUE.
                while (currentProgress < MAXVALUE) {

                    // downloadsongfile returns only with stage 2 after all songs or -1 after a
                    // failure, so downloading happens once per job.
                    if (Downloadsongfile < 2) {
                        downloadsongfile();
                    }
                    // A failed download or copy ends the job with code 55 instead.
                    if (Downloadsongfile < 0) {
                        currentProgress = MAXVALUE;
                        SetMsg(55, null);
                        break;
                    }
                    // After stage 2 this branch runs once and always ends the loop, either by
                    // break on a copy failure or by setting currentProgress to MAXVALUE; two songs
                    // downloaded, copied and listed end with stage 4 and code 44.
                    if (Downloadsongfile < 4) {
                        try {
                            copyusbfile();
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentProgress = MAXVALUE;
                            SetMsg(55, null);
                            break;
                        }
                        // Local files are deleted only after every song has been copied to the
                        // drive.
                        cleandata();
                        try {
                            // A failure here is only logged, and the loop goes on to copy whatever
                            // SgList.dat the data folder holds.
                            sglist.createsglist();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            copyusbsglist();//copy select list
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentProgress = MAXVALUE;
                            SetMsg(55, null);
                            break;
                        }
                        // The database is rebuilt from the same song list, and sglist.copylist
                        // runs after it, before the stage is set to 4.
                        creatdatabase();//creat database
                        sglist.copylist();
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
     * Adds one to add and sleeps 100 ms on the calling thread, so ten calls take about a second
     * and return 10.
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

    private void cleanAlready() {
        Log.i("devlog", "cleanAlready==" + MainActivity.alreadyls.size());
        // The size is read once and the first entry is removed that many times, which empties the
        // shared list before the adapter is told.
        int tempsize = MainActivity.alreadyls.size();
        for (int i = tempsize; i > 0; i--) {
            MainActivity.alreadyls.remove(0);
        }
        MainActivity.alreadyadapter.notifyDataSetChanged();
    }

    //creat song database
    public void creatdatabase() {
        DBHelper dh;
        SQLiteDatabase sd;
        // Deleting the old file makes getWritableDatabase create a new one, which runs
        // DBHelper.onCreate and fills the table from the current song list.
        String datapath = MainActivity.DBFilePath + "/" + "DLoad.db";
        File pathFile = new File(datapath);
        if (pathFile.exists()) {
            pathFile.delete();
        }
        dh = new DBHelper(datapath, 1);
        // Opening the database is what triggers table creation and the inserts; it is closed at
        // once because only the file is needed.
        sd = dh.getWritableDatabase();
        sd.close();

    }

    public void downloadsongfile() {

        String targetUrl2 = "";
        String FilePath = "";
        String name = "";
        Log.i("devlog", "download song file start");
        for (int i = 0; i < sglist.addsongnum; i++) {
            // The stage is reset for each song, because the previous song left it at 1 and the
            // wait loop below would otherwise end at once.
            Downloadsongfile = 0;
String songname = sglist.songList[i].getTitle();
            int songnum = sglist.songList[i].getSongNumber();
            name = songnum + ".mp4";
            // The request address and the saved file name both come from the song number plus
            // .mp4.
            targetUrl2 = "http://songs.example/" + name;
            FilePath = MainActivity.DBFilePath;
            Log.i("devlog", "download song file=" + targetUrl2 + " fien=" + FilePath);
            // Code 11 puts the song title in pd2 before the download starts.
            SetMsg(11, songname);
            currentProgress = 0;
            downFile(targetUrl2, name, songname, FilePath);
            int logCount = 0;
            // wait until the download callback reports success, or failure (-1)
            while (true) {
                // The loop spins without sleeping and logs the stage every 501 passes.
                logCount = logCount + 1;
                if (logCount > 500) {
                    logCount = 0;
                    Log.i("tag", "devlog download " + Downloadsongfile);
                }
                // Returning here leaves the stage at -1, which testpre turns into failure code 55
                // instead of moving on to the copy.
                if (Downloadsongfile == -1) {
                    return;
                }
                if (Downloadsongfile == 1) {
                    break;
                }

            }
        }
        // Stage 2 is set only after every song's download has succeeded.
        Downloadsongfile = 2;
        Log.i("tag", "devlog download file over");
    }

    /**
     * download file
     *下载文件
     * @param url url
     * FileName 文件名字
     * 下載歌名
     * @param FilePath
     */
    public void downFile(String url, String FileName, String downloadname, String FilePath) {
        Log.i("tag", "devlog download " + FilePath);
        // DownloadUtil saves the file as FilePath/FileName and reports through the listener; the
        // listener only writes the stage flag or the progress bar, and the waiting thread polls
        // the flag.
        DownloadUtil.get().download(url, FilePath, FileName, new DownloadUtil.OnDownloadListener() {
@Override
            public void onDownloadSuccess(File file) {
                Downloadsongfile = 1;
                Log.i("tag", "devlog download over=" + Downloadsongfile);
            }

@Override
            public void onDownloading(int progress) {
                // The percentage comes from the download counters held in TabHost03.
                pd2.setProgress((int) (TabHost03.downloadfileoffset * 1.0f / TabHost03.downloadfilesize * 100));
            }

@Override
            public void onDownloadFailed(Exception e) {
                // On failure the stage flag is set to -1, which ends downloadsongfile's wait loop.
                Downloadsongfile = -1;
                Log.i("tag", "devlog download error" + e);
            }
        });
    }

    /**
     * Opens or creates the SQLite file at the full path given as name; onCreate fills the new
     * table from the global song list.
     */
    class DBHelper extends SQLiteOpenHelper {
        public DBHelper(String name, int version) {
            super(TabHost06.this, name, null, version);
        }

        //创建songdatabase名為"songlist"
        // 表中包含項目名稱 歌曲idx、歌曲名稱、歌曲到哪、歌星名稱

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The songlist table holds idx, lang, name, abbr, namelen and singername.
            String createTable = "create table songlist (idx integer PRIMARY KEY AUTOINCREMENT NOT NULL,lang int, name varchar,abbr int,namelen int ,singername varchar)";
            db.execSQL(createTable);
            // One ContentValues is reused for all rows; each pass overwrites the same six keys, so
            // every insert carries only the current song's values.
            ContentValues cv = new ContentValues();
            for (int i = 0; i < sglist.addsongnum; i++) {
                String songnum = sglist.songList[i].getSongNumber() + "";
                // idx is set to the song number, which replaces the autoincrement value; an insert
                // that repeats a number fails its primary-key check, and SQLiteDatabase.insert
                // reports that as -1 rather than throwing.
                cv.put("idx", songnum);                                //歌曲idx
                String name = sglist.songList[i].getTitle();
                cv.put("name", name);                                   //歌曲名稱
                Log.i("devlogdata", "database" + name);
                String lang = sglist.songList[i].getCountry() + "";
                cv.put("lang", lang);                                   //語言
                String addr = sglist.songList[i].getsongLocate() + "";
                cv.put("abbr", addr);                                   //歌曲名稱到哪
                String namelen = sglist.songList[i].getSongTitleCnt() + "";
                cv.put("namelen", namelen);
                String singername = sglist.songList[i].getSongSinger();
                cv.put("singername", singername);                   //歌手名字
                db.insert("songlist", null, cv);


            }
        }

        /**
         * creatdatabase deletes the file and opens it with version 1 each time, so the upgrade
         * path is never reached from there.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

}
