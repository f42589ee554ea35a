/*
 * Looks up a song name by index in a local song database and falls back to a second database on
 * external storage. It also checks whether several database files exist and offers two helpers for
 * dismissing the soft keyboard. Playname checks that each file exists before opening it, then runs
 * one query text against one database and then the other. The database handles and cursor live in
 * fields and are overwritten on each call.
 */
package com.pelvolix.loader.Util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelvolix.loader.ORMLite.main.MainActivity;

import java.io.File;

public class MyDbinfo {
	
	private SQLiteDatabase tSongDb;

	private SQLiteDatabase tUsbSongDB;
    private Cursor tDbCursor;
    private String DBstring = "";
	
	public String Playname(int index){
		
		// If the primary file is absent the result is "-" at once, so the external database is not
		// consulted even when it exists.
		if (!fileSong()) return "-";
		String DB_NAME = "Msong.db";
		String datapath = MainActivity.DBFilePath + "/" + DB_NAME;
		// The handle is reopened on every call.
		tSongDb = SQLiteDatabase.openDatabase(datapath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		// The index is appended as a number, and the same query text is reused unchanged for the
		// fallback database below.
		DBstring = "select * from songlist" + " where idx=" + index;
		tDbCursor = tSongDb.rawQuery(DBstring, null);
		// Only the first matching row is read, and its "name" column is returned.
		if (tDbCursor.moveToNext()) {
			return tDbCursor.getString(tDbCursor.getColumnIndex("name"));
		}
		else{
			// The fallback runs only when the primary database returned no row for this index.
			if (!fileUsbSong()) return "-";
			tUsbSongDB = SQLiteDatabase.openDatabase("/mnt/sdcard/usbsong.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			tDbCursor = tUsbSongDB.rawQuery(DBstring, null);
			if (tDbCursor.moveToNext()) {
				return tDbCursor.getString(tDbCursor.getColumnIndex("name"));
			}
			
		}
		return "-";
	}
		
	public boolean fileSong() {
		String DB_NAME = "Msong.db";
		String datapath = MainActivity.DBFilePath + "/" + DB_NAME;
		File file = new File(datapath);
		if (!file.exists()) {
			return false;
		}
		else return true;
    }
	public boolean fileUsbSong() {
		File file = new File("/mnt/sdcard/usbsong.db");
		if (!file.exists()) {
			return false;
		}
		else return true;
    }
	
	
	public boolean fileYunSong1() {
        File file = new File("/mnt/sdcard/yunsong1.db");
		if (!file.exists()) {
			return false;
		}
		else return true;
    }
	public boolean fileYunSong2() {
        File file = new File("/mnt/sdcard/yunsong2.db");
		if (!file.exists()) {
			return false;
		}
		else return true;
    }
	
	/**
	 * Returns true only when the view is an EditText and the touch lies outside its window
	 * rectangle. The comparisons are strict, so a touch exactly on an edge counts as outside. For
	 * example, a field at (100, 200) of size 300x50 spans x 100..400 and y 200..250, so a touch at
	 * (50, 220) returns true. Any other view, or null, returns false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };//输入框的左上角位置 
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/** 
	 * 多种隐藏软件盘方法的其中一种 
	 */
	public void hideSoftInput(IBinder token, Context context) {
		// A null token does nothing. HIDE_NOT_ALWAYS leaves the keyboard up if the user forced it
		// open.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	
}
