/*
 * Shows a singer list and, after a tap on a singer, that singer's songs, read from singer.db and
 * Msong.db under MainActivity.DBFilePath. Every list change goes the same way: a handler rewrites
 * DBstring01 (the song query) or DBstring02 (the singer query), then DbList closes and reruns both
 * cursors and refills the shared list ls through setListData. setListData fills ls in pages of 200
 * rows. songMode and singersong_index together pick which cursor feeds the list, and a singer tap
 * and the back button switch them together. Tapping a song toggles its idx in
 * MainActivity.alreadyls.
 */
package com.pelvolix.loader.ORMLite.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.pelvolix.loader.splash.util.FileUtil;
import com.pelvolix.loader.splash.util.SPManager;
import com.tandong.swichlayout.BaseEffects;
import com.tandong.swichlayout.SwitchLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements MyListView.ListViewListener so the list can ask for its next page through onLoadMore.
 */
public class TabHost02 extends Activity implements MyListView.ListViewListener {
	/**
	 * Screen size in pixels, read once in onCreate and used only to size the views.
	 */
	private int displayWidth;
	private int displayHeight;

	private ImageView th02_points;
	private ImageView th02_control;
	private ImageView th02_search;
	private TextView th02_title;
	private View v01;
	private Spinner th02_spinner;
	private ArrayAdapter<String> adapter_spinner;
	private ImageView search;
	/**
	 * Labels shown in the spinner. The selected position becomes spinner_index and picks the sex
	 * and dist filter of the singer query.
	 */
	private static final String[] singerGroups = { "All Artists", "OPM Male",
			"OPM Female", "English Male", "English Female" };
	/**
	 * songMode=false:歌手リスト <br/>
	 * songMode=true:選択した歌手の歌曲リスト <br/>
	 */
	private boolean songMode = false;
	private View v2;
	
	/**
	 * Rows shown by the list. Each filled row uses the keys value, value02 and value03, and rows
	 * are added in pages of 200, so a short result is padded with empty maps.
	 */
	private List<Map<String, Object>> ls;
	private MyListView mlistview;
	private Button btBack;
	private EditText etInput;
	/**
	 * SQL text for the song cursor. DbList reruns it on every refresh, including in singer mode.
	 */
	private String DBstring01 = "";
	/**
	 * SQL text for the singer cursor, rerun together with DBstring01 by DbList.
	 */
	private String DBstring02 = "";
	private Handler mHandler; // 指定時間後の処理を可能にするHandleer
	Cursor tDbCursor; // 歌曲
	Cursor tDbCursor2; // 歌手
	SQLiteDatabase tSingerDb;
	SQLiteDatabase tSongDb;
	private Myparams mp;
	MyDbinfo dbinfo = new MyDbinfo();
	private SongUtils utils = new SongUtils();
	/**
	 * Static, so the adapter can be reached through the class.
	 */
	public static MySongList adapter;
	private int spinner_index = 0;
	private String singerName;
	/**
	 * 0 makes setListData read singer rows from tDbCursor2, and 1 makes it read song rows from
	 * tDbCursor. It is set together with songMode.
	 */
	private int singersong_index = 0;
	private RelativeLayout rlayout_mylistview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉TITLE
		setContentView(R.layout.tabhost_item02);
		((Custom) getApplication()).setTabIndex(1);

		// The display size is read first because it is passed to mp.Dpw before any of the layout
		// params below are built.
		DisplayMetrics metrics = new DisplayMetrics();
		// 取得窗口属性
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 窗口的宽度、窗口の高さ
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;

		th02_points = (ImageView) findViewById(R.id.th02_points);
		th02_control = (ImageView) findViewById(R.id.th02_control);
		th02_title = (TextView) findViewById(R.id.th02_title);
		v01 = findViewById(R.id.item02_v01);
		th02_search = (ImageView) findViewById(R.id.th02_search);
		th02_spinner = (Spinner) findViewById(R.id.item02_spinner);
		search = (ImageView) findViewById(R.id.item02_search);
		v2 = findViewById(R.id.item02_v02);
		mlistview = (MyListView) findViewById(R.id.item02_mylist);
		rlayout_mylistview = (RelativeLayout) findViewById(R.id.rlayout_myListview);
		btBack = (Button) findViewById(R.id.item02_btBack);
		etInput = (EditText) findViewById(R.id.item02_et01);
		
		// 本APPの向き：縦表示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mp = new Myparams();
		mp.Dpw(displayWidth, displayHeight); // 存在所持のスクリー情報を参照する

		/* 歌手 */
		th02_points.setLayoutParams(mp.Params(0.1f, 0.05f, 0.03f, 0.02f));
		/* 歌手歌曲檢索下列 */
		th02_title.setLayoutParams(mp.Params(0.2f, 0.06f, 0.42f, 0.022f));
		/* 接続有無 */
		th02_control.setLayoutParams(mp.Params(0.08f, 0.045f, 0.87f, 0.019f));
		/* 歌手歌曲檢索下列線 */
		v01.setLayoutParams(mp.Params(1f, 0.815f, 0f, 0.185f));

		// etInput gets params twice. The later setLayoutParams call a few lines down replaces
		// these.
		etInput.setLayoutParams(mp.Params(0.92f, 0.08f, 0.15f, 0.14f));
		th02_search.setLayoutParams(mp.Params(0.9f, 0.05f, 0.05f, 0.145f));
		th02_spinner.setLayoutParams(mp.Params(0.2f, 0.05f, 0.01f, 0.11f));

		etInput.setLayoutParams(mp.Params(0.72f, 0.06f, 0.26f, 0.106f));
		rlayout_mylistview.setLayoutParams(mp.Params(1f, 0.75f, 0f, 0.185f));
		btBack.setLayoutParams(mp.Params(0.2f, 0.05f, 0.01f, 0.11f));
		/* 歌手 */
		search.setLayoutParams(mp.Params(0.07f, 0.03f, 0.9f, 0.12f));
		/* 歌手歌曲線 */
		v2.setLayoutParams(mp.Params(1f, 0.002f, 0f, 0.183f));
		
		
		// With no path in memory, a path is built from the cache directory and the intent extra
		// name. It is saved through SPManager and read back, so DBFilePath holds the stored value.
		if (MainActivity.DBFilePath == null) {
			Log.i("TabHost02", "trace MainActivity.DBFilePath = " + MainActivity.DBFilePath);
			Intent intentInfo = this.getIntent();
			File DBFileDir = FileUtil.getDiskCacheDir(getApplicationContext(), intentInfo.getStringExtra("name") + "/");
			SPManager.setDBFilePath(TabHost02.this, DBFileDir.getAbsolutePath());
			MainActivity.DBFilePath = SPManager.getDBFilePath(this);
		}
				
		// 设置数据库路径，并打开数据库//
		String datapath = MainActivity.DBFilePath + "/Msong.db";
		Log.i("TabHost02", "trace datapath = " + datapath);
		try {
			tSongDb = SQLiteDatabase.openDatabase(datapath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			e.printStackTrace();
			// Without both databases there is nothing to list, so the screen closes.
			finish();
			return;
		}

		// 设置数据库路径，并打开数据库//
		String singerdatapath = MainActivity.DBFilePath + "/singer.db";
		Log.i("TabHost02", "trace singerdatapath = " + singerdatapath);
		// Handled the same way as the song database: a failed open closes the screen before any
		// cursor exists, and onDestroy's null check depends on that.
		try {
			tSingerDb = SQLiteDatabase.openDatabase(
					singerdatapath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		// 利用游标查询数据库
		DBstring01 = "select *, count(distinct name) from songlist group by singername";
		DBstring02 = "select * from singerlist";

		tDbCursor = tSongDb.rawQuery(DBstring01, null);
		tDbCursor2 = tSingerDb.rawQuery(DBstring02, null);
		ls = new ArrayList<Map<String, Object>>();

		// setListData returns ls itself, so the adapter is built over the same list that DbList
		// later clears and refills.
		adapter = new MySongList(TabHost02.this, setListData());
		mlistview.setAdapter(adapter);
		// 为你的ListView设置监听
		mlistview.setListViewListener(this);
		// Used only to delay page loads in onLoadMore. onDestroy clears its pending work.
		mHandler = new Handler();	
		/* 画面切り替えアニメーション */
		setEnterSwichLayout();
		
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// singersong_index and songMode are reset before DbList, so the reload reads the
				// singer cursor and later taps are handled as singer taps again.
				singersong_index = 0;
				songMode = false;
				DbList();
				btBack.setVisibility(View.INVISIBLE);
				th02_spinner.setVisibility(View.VISIBLE);
			}
		});

		th02_points.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(TabHost02.this, TabHost05.class));
			}
		});
		th02_control.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(TabHost02.this,AlreadyActivity.class));
			}
		});
		th02_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				if (songMode) {
					if (!arg0.toString().equals("")) {
						// In song mode the search matches either the condition built by
						// RetNameSeekCodea or a name prefix, and each arm is limited to
						// singerName. Single quotes are doubled, so text like It's becomes 'It''s'
						// inside the SQL literal.
						String abbr = utils.RetNameSeekCodea(arg0.toString()
								.toUpperCase());
						DBstring01 = "select * from songlist where" + abbr
								+ "and singername = '" + singerName.replace("'", "''") + "' ";
						DBstring01 += "or name like '" + arg0.toString().replace("'", "''")
								+ "%' and singername = '" + singerName.replace("'", "''") + "'";
						DbList();
					} else {
						// Empty input lists every song of the chosen singer again.
						DBstring01 = "select * from songlist where singername = '"
								+ singerName.replace("'", "''") + "'";
						DbList();
					}
				} else {
					// The case numbers follow the order of singerGroups: 1 OPM Male (sex 1, dist 2), 2
					// OPM Female (sex 2, dist 2), 3 English Male (sex 1, dist 1), 4 English Female
					// (sex 2, dist 1).
					switch (spinner_index) {
					// All singers: the name prefix match ignores case through COLLATE NOCASE.
					case 0:
						if (!arg0.toString().equals("")) {
							String abbr = utils.RetNameSeekCodea(arg0
									.toString().toUpperCase());
							DBstring02 = "select * from singerlist where"
									+ abbr;
							DBstring02 += "or name like '" + arg0.toString().replace("'", "''")
									+ "%' COLLATE NOCASE";
							DbList();
							// After setListData, ls holds at least 200 entries, so get(0) exists
							// even when nothing matched.
							Log.i("TabHost02", "ls[0] = " + ls.get(0));
						} else {
							DBstring02 = "select * from singerlist";
							DbList();
						}
						break;
					case 1:
						if (!arg0.toString().equals("")) {
							String abbr = utils.RetNameSeekCodea(arg0
									.toString().toUpperCase());
							DBstring02 = "select * from singerlist where sex = 1 and dist = 2 and"
									+ abbr;
							DBstring02 += "or name like '" + arg0.toString().replace("'", "''")
									+ "%' COLLATE NOCASE";
							DbList();
						} else {
							DBstring02 = "select * from singerlist where sex = 1 and dist = 2";
							DbList();
						}
						break;
					case 2:
						if (!arg0.toString().equals("")) {
							String abbr = utils.RetNameSeekCodea(arg0
									.toString().toUpperCase());
							DBstring02 = "select * from singerlist where sex = 2 and dist = 2 and"
									+ abbr;
							DBstring02 += "or name like '" + arg0.toString().replace("'", "''")
									+ "%' COLLATE NOCASE";
							DbList();
						} else {
							DBstring02 = "select * from singerlist where sex = 2 and dist = 2";
							DbList();
						}
						break;
					case 3:
						if (!arg0.toString().equals("")) {
							String abbr = utils.RetNameSeekCodea(arg0
									.toString().toUpperCase());
							DBstring02 = "select * from singerlist where sex = 1 and dist = 1 and"
									+ abbr;
							DBstring02 += "or name like '" + arg0.toString().replace("'", "''")
									+ "%' COLLATE NOCASE";
							DbList();
						} else {
							DBstring02 = "select * from singerlist where sex = 1 and dist = 1";
							DbList();
						}
						break;
					case 4:
						if (!arg0.toString().equals("")) {
							String abbr = utils.RetNameSeekCodea(arg0
									.toString().toUpperCase());
							DBstring02 = "select * from singerlist where sex = 2 and dist = 1 and"
									+ abbr;
							DBstring02 += "or name like '" + arg0.toString().replace("'", "''")
									+ "%' COLLATE NOCASE";
							DbList();
						} else {
							DBstring02 = "select * from singerlist where sex = 2 and dist = 1";
							DbList();
						}
						break;
					}
				}
			}
		});

		adapter_spinner = new ArrayAdapter<String>(TabHost02.this,
				R.layout.simple_spinner, singerGroups);
		// spinnerにアダプターを設定する
		th02_spinner.setAdapter(adapter_spinner);
		// spinnerのアイテム選択を処理する
		th02_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each choice resets the singer query to its group filter, reloads, then clears
				// the input. Clearing fires afterTextChanged, which reruns the unfiltered query
				// for the new spinner_index.
				switch (arg2) {
				case 0:
					spinner_index = 0;
					DBstring02 = "select * from singerlist";
					DbList();
					etInput.setText("");
					break;
				case 1:
					spinner_index = 1;
					DBstring02 = "select * from singerlist where sex = 1 and dist = 2";
					DbList();
					etInput.setText("");
					break;
				case 2:
					spinner_index = 2;
					DBstring02 = "select * from singerlist where sex = 2 and dist = 2";
					DbList();
					etInput.setText("");
					break;
				case 3:
					spinner_index = 3;
					DBstring02 = "select * from singerlist where sex = 1 and dist = 1";
					DbList();
					etInput.setText("");
					break;
				case 4:
					spinner_index = 4;
					DBstring02 = "select * from singerlist where sex = 2 and dist = 1";
					DbList();
					etInput.setText("");
					break;
				default:
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (songMode) {
					adapter.notifyDataSetChanged();
					// value03 holds the song's idx as text. Padding rows have no value03 and are
					// skipped.
					if (ls.get(arg2).get("value03") != null) {
						int idx = Integer.parseInt(ls.get(arg2).get("value03")
								+ "");
						boolean isNew = true;
						// The scan only sets isNew to false when idx is already present. It does not
						// stop early, so the whole list is always walked.
						for (int i = 0; i < MainActivity.alreadyls.size(); i++) {
							if (((Integer) MainActivity.alreadyls.get(i).get("value")).intValue() == idx) {
								isNew = false;
							}
						}
						// A new, nonzero idx is added. Otherwise an equal map is removed unless it
						// sits at index 0; HashMap equality compares contents, so a fresh map
						// finds the stored one. Example: with alreadyls [{value=5},{value=9}],
						// tapping idx 9 removes it because indexOf gives 1, while tapping idx 5
						// leaves it because indexOf gives 0.
						if (isNew && idx != 0) {
							Map<String, Object> m = new HashMap<String, Object>();
							m.put("value", idx);
							MainActivity.alreadyls.add(m);
						} else {
							Map<String, Object> m = new HashMap<String, Object>();
							m.put("value", idx);
							if (MainActivity.alreadyls.indexOf(m) != 0)
								MainActivity.alreadyls.remove(m);
						}
						MainActivity.alreadyadapter.notifyDataSetChanged();
						adapter.notifyDataSetChanged();							
						// MainActivity.CimovSysShowPlaying is called only when alreadyls holds at
						// most one entry after the change.
						if (MainActivity.alreadyls.size() <= 1) {
							MainActivity.CimovSysShowPlaying();
						}
					}
				} else if (ls.get(arg2).get("value") != null) {
					// A tap on a singer switches to that singer's songs. singerName keeps the name
					// for the later search queries in afterTextChanged. Empty padding rows are ignored.
					btBack.setVisibility(View.VISIBLE);
					singersong_index = 1;
					singerName = (String) ls.get(arg2).get("value");

					Log.i("TabHost02", "trace singerName = " + singerName);
					// A null singerName goes into the query as the text null.
					DBstring01 = "select * from songlist where singername ='"
							+ (singerName == null ? null : singerName.replace("'", "''")) + "'";
					DbList();
					songMode = true;
					th02_spinner.setVisibility(View.GONE);
					
					// The stack-from-bottom flag ends up false either way.
					if (!mlistview.isStackFromBottom()) {
						mlistview.setStackFromBottom(true);
					}
					mlistview.setStackFromBottom(false);
					// Clearing the input fires afterTextChanged with an empty string, which reruns
					// the unfiltered song query for singerName.
					etInput.setText("");
				}
			}
		});
	}

	/**
	 * Both cursors are closed and rerun even when only one query changed, because setListData
	 * reads whichever one singersong_index selects. ls is cleared first because setListData only
	 * appends.
	 */
	private void DbList() {
		tDbCursor.close();
		tDbCursor2.close();
		tDbCursor = tSongDb.rawQuery(DBstring01, null);
		tDbCursor2 = tSingerDb.rawQuery(DBstring02, null);
		ls.clear();
		setListData();
		adapter.notifyDataSetChanged();
	}

	/* 画面切り替えアニメーション */
	// ----------------------------------------------------------------
	public void setEnterSwichLayout() {
		SwitchLayout.get3DRotateFromLeft(TabHost02.this, false, null);
	}

	/**
	 * Slides the screen out to the left with a quick-to-slow effect.
	 */
	public void setExitSwichLayout() {
		SwitchLayout.getSlideToLeft(TabHost02.this, true,
				BaseEffects.getQuickToSlowEffect());
	}

	// ----------------------------------------------------------------
	/* 数据 */
	@SuppressWarnings("deprecation")
	public List<Map<String, Object>> setListData() {
		// Each call appends exactly 200 maps, and once the cursor runs out the rest are empty
		// padding maps. Example: 250 singers give 200 filled rows on the first call, then
		// onLoadMore adds 50 filled and 150 empty ones.
		for (int i = 0; i < 200; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			if (singersong_index == 0) {
				if (tDbCursor2.moveToNext()) {
					m = new HashMap<String, Object>();
					m.put("value",tDbCursor2.getString(tDbCursor2.getColumnIndex("name")));
					m.put("value02", tDbCursor2.getString(tDbCursor2.getColumnIndex("nbr")));

					// Each singer row runs a separate count query on the song database.
					String num = getSongNum(tDbCursor2.getString(tDbCursor2.getColumnIndex("name")));
					m.put("value03", num);
				}

				// The loading footer is shown only when the whole result is larger than one page.
				// The check repeats on every pass of the loop with the same result.
				if (tDbCursor2.getCount() <= 200) {
					mlistview.HideLayout();
				} else {
					mlistview.ShowLayout();
				}
			} else if (singersong_index == 1) {
				if (tDbCursor.moveToNext()) {
					m = new HashMap<String, Object>();
					m.put("value",tDbCursor.getString(tDbCursor.getColumnIndex("name")));
					m.put("value02", tDbCursor.getString(tDbCursor.getColumnIndex("singername")));
					m.put("value03", tDbCursor.getString(tDbCursor.getColumnIndex("idx")));
				}
				if (tDbCursor.getCount() <= 200) {
					mlistview.HideLayout();
				} else {
					mlistview.ShowLayout();
				}
			}
			ls.add(m);
		}
		return ls;
	}

	/**
	 * Counts the songs whose singername equals name, with name bound as a parameter, and returns
	 * the count as text. The query is stored in the shared DBstring01, so after a singer page is
	 * built that field holds this count query.
	 */
	private String getSongNum(String name) {
	     DBstring01 = "select * from songlist where singername = ?";
	     Cursor tCountCursor = tSongDb.rawQuery(DBstring01, new String[] { name });
	     final int num = tCountCursor.getCount();
	     tCountCursor.close();
	     if (num >= 0)
	           return num + "";
	     return "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The databases and their cursors are released with the screen, and a pending page load
		// with them. A screen that closed for a missing database holds at most the song one.
		if (tSingerDb != null) {
			mHandler.removeCallbacksAndMessages(null);
			tDbCursor.close();
			tDbCursor2.close();
			tSingerDb.close();
		}
		if (tSongDb != null)
			tSongDb.close();
	}

	@Override
	public void onLoadMore() {
		// The next page is added after a one-second delay. Posting through mHandler lets onDestroy
		// cancel it, and setListData continues from the current cursor position, so no row appears
		// twice.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setListData();
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 1000);
	}

	/**
	 * Tells the list to leave its loading state after a page has been added.
	 */
	public void onLoad() {
		mlistview.stopView();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, the soft keyboard is hidden when dbinfo.isShouldHideInput says so
		// for the focused view. The event is always passed on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();

			if (dbinfo.isShouldHideInput(v, ev)) {
				dbinfo.hideSoftInput(v.getWindowToken(), TabHost02.this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Accepts an optional + or - followed by digits only. Because the digits are optional, a lone
	 * sign such as - also matches, while 1.5 does not.
	 */
	public static boolean isInteger(String str) {
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		return pattern.matcher(str).matches();
	}
}
