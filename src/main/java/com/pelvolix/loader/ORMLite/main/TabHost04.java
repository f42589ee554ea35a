/*
 * Shows a searchable song list read from the allcloudsong.db SQLite file and loads it into a
 * MyListView 200 rows at a time. onCreate sizes the views, opens the database, runs an unfiltered
 * query and wires the listeners. The language spinner and the search box both rebuild the SQL text
 * in DBstring and call DbList, which swaps the shared cursor and refills the shared row list
 * through setListData. Scrolling for more calls onLoadMore, which reads the next 200 rows from the
 * same cursor after a one-second delay. The database, the cursor and spinner_index are state
 * shared by these callbacks, and onDestroy releases the database and cursor.
 */
package com.pelvolix.loader.ORMLite.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvolix.loader.R;
import com.pelvolix.loader.Util.Custom;
import com.pelvolix.loader.Util.MyDbinfo;
import com.pelvolix.loader.Util.MyListView;
import com.pelvolix.loader.Util.MySongList;
import com.pelvolix.loader.Util.SongUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements MyListView.ListViewListener so the list can ask for more rows through onLoadMore.
 */
public class TabHost04 extends Activity implements MyListView.ListViewListener  {
    /**
     * Width that resetDensity maps the screen onto; at 750, a 1080-pixel-wide screen gives 1080 /
     * 750 = 1.44 pixels per unit.
     */
    public final static float DESIGN_WIDTH = 750.0f;

    MyDbinfo dbinfo = new MyDbinfo();
    SQLiteDatabase tSongDb;
    /**
     * Cursor of the current query, read forward by setListData in 200-row pages; DbList replaces
     * it for each new query and onDestroy closes the last one.
     */
    Cursor tDbCursor;
    /**
     * Static, so the one adapter is reachable through the class; it is built from ls and told to
     * redraw after each page or new query.
     */
    public static MySongList adapter;
    private Spinner item04_spinner;
    public static EditText th04_et;
    /**
     * Rows shown by the list, each a map with keys value (name), value02 (singername) and value03
     * (idx); pages are appended, and a new query clears it first.
     */
    private List<Map<String, Object>> ls;
    private MyListView mlistview;
    private RelativeLayout rlayout_mylistview;

    private ArrayAdapter<String> adapter_spinner;
    /**
     * Entry order must match the index switch in the spinner listener: indexes 0 and 5 query all
     * songs, and 1 to 4 pick lang 6, 0, 2 and 27.
     */
    private static final String[] languages = {"Language","OPM","English","Spanish","Other","All"};
    private View v01,v2;
    private int displayWidth,displayHeight;
    private Myparams mp;

    private ImageView th04_points,th04_control,search,th04_mic,th04_search,th04_header;
    private TextView th04_title;
    private Handler mHandler;
    public static AnimationDrawable animationDrawable;
    private SongUtils utils = new SongUtils();
    /**
     * SQL text of the last query built by the spinner or the search box; DbList runs whatever it
     * holds.
     */
    private String DBstring="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the rescaled xdpi.
        resetDensity();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tabhost_item04);

        /*宣告全域變數*/
        Custom app = (Custom)getApplication();
        MainActivity.verifyAudioPermissions(this);
        app.setTabIndex(3);
        /*取得裝置解析*/
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;

        th04_points = (ImageView)findViewById(R.id.th04_points);
        th04_control = (ImageView)findViewById(R.id.th04_control);
        th04_mic = (ImageView)findViewById(R.id.mic);
        th04_search = (ImageView)findViewById(R.id.th04_search);
        th04_title = (TextView)findViewById(R.id.th04_title);
        th04_header = (ImageView)findViewById(R.id.item04_header);
        v01 = findViewById(R.id.item04_v01);
        item04_spinner = (Spinner)findViewById(R.id.item04_spinner);
        th04_et = (EditText)findViewById(R.id.item04_et01);
        mlistview = (MyListView)findViewById(R.id.item04_mylist);
        rlayout_mylistview = (RelativeLayout)findViewById(R.id.rlayout_myListview);
        search = (ImageView)findViewById(R.id.item04_search);
        v2 = findViewById(R.id.item04_v02);

        /*畫面元件位置*/
        mp = new Myparams();
        mp.Dpw(displayWidth,displayHeight);
        Log.i("songtab ", "quan ping"+Build.VERSION.SDK+" 2="+Build.VERSION.SDK_INT);

        th04_points.setLayoutParams(mp.Params(0.08f, 0.045f, 0.87f, 0.019f));
        th04_title.setLayoutParams(mp.Params(0.5f, 0.06f, 0.28f, 0.022f));
        th04_control.setLayoutParams(mp.Params(0.08f, 0.045f, 1.87f, 0.019f));
        item04_spinner.setLayoutParams(mp.Params(0.2f, 0.05f, 0.01f,1.11f));
        search.setLayoutParams(mp.Params(0.07f, 0.03f, 0.9f,1.92f));
        v2.setLayoutParams(mp.Params(1.0f, 0.06f, 0.0f,0.14f));
        th04_header.setLayoutParams(mp.Params(1.0f, 0.2f,0.0f, 0.01f));
        v01.setLayoutParams(mp.Params(1.0f, 0.815f, 0.0f,0.185f));
        th04_et.setLayoutParams(mp.Params(0.92f, 0.08f,0.15f,0.14f));
        th04_search.setLayoutParams(mp.Params(0.9f, 0.05f, 0.05f,0.145f));
        th04_mic.setBackgroundResource(R.drawable.frame_animation);
        // The mic background is the frame animation, kept in a static field so the mic click and
        // the text watcher can start and stop it.
        animationDrawable = (AnimationDrawable) th04_mic.getBackground();
        th04_mic.setLayoutParams(mp.Params(0.075f, 0.04f, 0.85f,0.15f));

        // On API 28 (P) and above the list area gets a second argument of 0.8 instead of 0.74; the
        // other arguments are the same.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            rlayout_mylistview.setLayoutParams(mp.Params(1.0f, 0.8f, 0.0f, 0.2f));
        }else{
            rlayout_mylistview.setLayoutParams(mp.Params(1.0f, 0.74f, 0.0f, 0.2f));
        }

        /*設立字型*/
        th04_title.setTypeface(MainActivity.tf);
        th04_et.setTypeface(MainActivity.tf);

        /*db*/
        String datapath=MainActivity.DBFilePath+"/allcloudsong.db";
        Log.i("songtab4", "tSongDbn datapath="+datapath);
        try{
            // No read-only flag is given, so the file is opened read-write; if opening throws, the
            // error is only logged and tSongDb stays null.
            tSongDb =   SQLiteDatabase.openDatabase(datapath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }catch(Exception tE0){
            Log.i("songtab4", "tSongDbn error="+tE0);
            tE0.printStackTrace();
        }
        Log.i("songtab4", "tSongDbn="+tSongDb);
        // Everything that needs the database is set up only here: the cursor, ls, the adapter, the
        // load-more listener and mHandler. A failed open therefore leaves the list empty and these
        // fields null.
        if(tSongDb != null){
            DBstring="select * from songlist";
            // Starts with every song; setListData below takes the first 200 rows.
            tDbCursor = tSongDb.rawQuery(DBstring, null);
            ls= new ArrayList<Map<String, Object>>();
            adapter=new MySongList(TabHost04.this, setListData());
            mlistview.setAdapter(adapter);
            mlistview.setListViewListener(TabHost04.this);
            mHandler = new Handler();
        }

        /*跳頁*/
        //跳到下一頁
        th04_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(TabHost04.this, TabHost05.class));
            }
        });

        th04_control.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(TabHost04.this, AlreadyActivity.class));
            }

        });

        //點選麥克風開始錄音
        th04_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.i("songtab","mic");
                // A network state of 1 shows the no-network dialog and returns before the
                // animation or listening starts.
                if( MainActivity.apknetworkstate==1) {
                    displaynonetwork();
                    return;
                }
                if(animationDrawable != null) {
                    // Checking isRunning keeps repeated taps from restarting the animation.
                    if (animationDrawable.isRunning() == false) {
                        animationDrawable.start();
                    }
                }
               if(MainActivity.mAudioVerification != null)
                {
                    // Init is called before every startListening.
                    MainActivity.mAudioVerification.Init();
                    MainActivity.mAudioVerification.startListening();
                }

            }
        });
        /*that is the EditText onchange function and to search
        function name need use edittext incase a,b,c,d,e*/
        th04_et.addTextChangedListener(new TextWatcher() {

            // Holds the clause returned by RetNameSeekCodea; it is rebuilt whenever cases 1 to 3
            // see non-empty text.
            String abbr="";
            @Override
            public void afterTextChanged(Editable arg0) {

                switch(spinner_index){
                    case 0:
                    case 5:  //all
                        // Only the all-songs branch stops the mic animation when the text changes.
                        if(animationDrawable != null ) {
                            if (animationDrawable.isRunning() == true) {
                                animationDrawable.stop();
                            }
                        }
                        if(arg0.toString().equals("")==false){
                            DBstring="select * from songlist where";
                            // Doubling single quotes keeps the text inside the SQL literal, so
                            // Don't becomes 'Don''t%'. Typing lo matches names or singer names
                            // that start with lo, in any case, through COLLATE NOCASE.
                            DBstring += " name like '" + arg0.toString().replace("'", "''") + "%' COLLATE NOCASE";
                            DBstring += " or singername like '" + arg0.toString().replace("'", "''") + "%' COLLATE NOCASE ";
                            DbList();
                        }else{
                            // Empty text returns to the full list.
                            DBstring="select * from songlist";
                            DbList();
                        }
                        break;
                    case 1:
                        if(arg0.toString().equals("") == false) {
                            Log.i("songtab", "char:" + arg0.toString());
                            // The uppercased text goes to RetNameSeekCodea, and its result is
                            // appended after "and" as a clause. The second clause matches names
                            // that start with the text once its spaces are removed, so typing my
                            // way matches names starting with myway.
                            abbr = utils.RetNameSeekCodea(arg0.toString().toUpperCase());
                            DBstring = "select * from songlist where lang=" + 6 + " and" + abbr;
                            DBstring += "or lang=" + 6 + " and name like '" + arg0.toString().replaceAll(" ", "").replace("'", "''") + "%' COLLATE NOCASE";
                            DbList();
                        }else{
                            // Empty text shows every song of lang 6, the OPM entry.
                            DBstring="select * from songlist where lang="+6;
                            DbList();
                        }
                        break;
                    case 2:
                        if(arg0.toString().equals("")==false){
                            abbr=utils.RetNameSeekCodea(arg0.toString().toUpperCase());
                            DBstring="select * from songlist where lang="+0+" and"+abbr;
                            DBstring+="or lang="+0+" and name like '"+arg0.toString().replaceAll(" ","").replace("'", "''")+"%' COLLATE NOCASE";
                            DbList();
                        }else{
                            DBstring="select * from songlist where lang="+0;
                            DbList();
                        }
                        break;
                    case 3:
                        if(arg0.toString().equals("")==false){
                            abbr=utils.RetNameSeekCodea(arg0.toString().toUpperCase());

                            DBstring="select * from songlist where lang="+2+" and"+abbr;
                            DBstring+="or lang="+2+" and name like '"+arg0.toString().replaceAll(" ","").replace("'", "''")+"%' COLLATE NOCASE";

                            DbList();
                        }else{
                            DBstring="select * from songlist where lang="+2;
                            DbList();
                        }
                        break;
                    case 4:
                        if(arg0.toString().equals("")==false){
                            // The Other entry matches only the name prefix, with no abbreviation
                            // or singer clause.
                            DBstring="select * from songlist where lang="+27;
                            DBstring+=" and name like '"+arg0.toString().replaceAll(" ","").replace("'", "''")+"%' COLLATE NOCASE";
                            DbList();
                        }else{
                            DBstring="select * from songlist where lang="+27;
                            DbList();
                        }
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

        });

        /*the function is spinner */
        adapter_spinner = new ArrayAdapter<String>(TabHost04.this,R.layout.simple_spinner, languages);
        //將adapter 加入spinner中 adapter
        item04_spinner.setAdapter(adapter_spinner);
        //spinner的預設值為0
        item04_spinner.setSelection(0);
        //Spinner的事件處理
        item04_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Each entry runs its unfiltered language query and then clears the search box.
                // The clear goes through the text watcher, whose empty-text branch for the new
                // spinner_index issues that language's query again.
                switch(arg2){
                    case 0:
                    case 5: //all
                        // Index 0, the Language heading, is stored as 5 and behaves like All.
                        spinner_index=5;
                        DBstring="select * from songlist";
                        DbList();
                        th04_et.setText("");
                        break;
                    case 1: //OPM
                        spinner_index=1;
                        DBstring="select * from songlist where lang = 6";
                        DbList();
                        th04_et.setText("");
                        break;
                    case 2://En
                        spinner_index=2;
                        DBstring="select * from songlist where lang = 0";
                        DbList();
                        th04_et.setText("");
                        break;
                    case 3: //sp
                        spinner_index=3;
                        DBstring="select * from songlist where lang = 2";
                        DbList();
                        th04_et.setText("");
                        break;
                    case 4: //oth
                        spinner_index=4;
                        DBstring="select * from songlist where lang = 27";
                        DbList();
                        th04_et.setText("");
                        break;
                    default:
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

            }
        });
    }

    /**
     * Picks the query shape in the text watcher; it stays 3 until the spinner listener first sets
     * it.
     */
    private int   spinner_index=3;
    /**
     * The dialog can't be dismissed by back or by touching outside it; only OK closes it.
     */
    public void displaynonetwork(){
        AlertDialog.Builder tTempDialog = new AlertDialog.Builder(TabHost04.this);
        tTempDialog.setTitle(" Song Loader  APP.");
        tTempDialog.setMessage("Can not connect cloud.\n Please check network!");
        tTempDialog.setCancelable(false);
        tTempDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        tTempDialog.show();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetDensity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database and its last cursor are released with the screen, and a pending page load
        // with them.
        if(tSongDb != null){
            // mHandler and tDbCursor are only created when tSongDb opened, so this check covers
            // them too. Dropping queued callbacks keeps a delayed onLoadMore page from reading a
            // closed cursor.
            mHandler.removeCallbacksAndMessages(null);
            tDbCursor.close();
            tSongDb.close();
        }
    }

    public void resetDensity() {
        Point size = new Point();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Android converts pt units at xdpi / 72 pixels per pt, so setting xdpi to width / 750 *
        // 72 makes one pt one 750th of the screen width. At 1080 pixels wide, xdpi becomes 103.68
        // and 750 pt spans the screen.
        wm.getDefaultDisplay().getSize(size);
        // scale xdpi relative to the design width
        getResources().getDisplayMetrics().xdpi = size.x / DESIGN_WIDTH * 72.0f;
    }

    private void DbList(){
        try {
            Log.i("songtab4", "DBstring="+DBstring);
            // Replaces the cursor and closes the old one, so paging restarts from the first row
            // of the new query. Any exception, such as a malformed query, is only logged, and the
            // list keeps its old rows.
            Cursor old = tDbCursor;
            tDbCursor = tSongDb.rawQuery(DBstring, null);
            // The old cursor is closed only after the new query has succeeded.
            old.close();
            // ls is cleared in place, and setListData adds into that same object and returns it,
            // so the list handed to MySongList at creation is the one refilled.
            ls.clear();
            ls=setListData();
            adapter.notifyDataSetChanged();
        }catch(Exception tE0){
            Log.i("songtab4", "sql fail");
        }
    }

    public static boolean isInteger(String str) {
        // Matches an optional sign followed by any run of digits, so 42, -7 and +12 pass and 12a
        // fails. Since zero digits are allowed, an empty string and a lone sign also pass.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    public List<Map<String, Object>> setListData(){

        // Reads up to 200 more rows from the cursor's current position. Once moveToNext fails, the
        // remaining passes add nothing, so a short last page just adds fewer rows.
        for(int i=0;i<200;i++){
            if(tDbCursor.moveToNext()){
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("value", tDbCursor.getString(tDbCursor.getColumnIndex("name")));
                m.put("value02", tDbCursor.getString(tDbCursor.getColumnIndex("singername")));
                m.put("value03", tDbCursor.getString(tDbCursor.getColumnIndex("idx")));
                ls.add(m);
            }
        }
        // The choice depends on the query's total count, not on the rows left. With 450 rows,
        // calls bring ls to 200, 400 and 450 and ShowLayout runs each time. A 150-row result calls
        // HideLayout after the first page.
        if(tDbCursor.getCount()<=200){
            mlistview.HideLayout();
        }else{
            mlistview.ShowLayout();
        }
        return ls;
    }

    @Override
    public void onLoadMore() {
        // The next page is loaded one second later on the main thread through mHandler, and onLoad
        // then calls stopView on the list. This listener is registered only in the branch that
        // creates mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setListData();
                adapter.notifyDataSetChanged();
                onLoad();
            }
        }, 1000);
        return;
    }

    public void onLoad() {
        mlistview.stopView();
    }

    /**
     * 　　* 获取InputMethodManager，隐藏软键盘
     *
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked on ACTION_DOWN before any child view sees the touch. The event is always passed
        // on to super, so hiding the keyboard doesn't swallow the tap.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (dbinfo.isShouldHideInput(v, ev)) {
                dbinfo.hideSoftInput(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
