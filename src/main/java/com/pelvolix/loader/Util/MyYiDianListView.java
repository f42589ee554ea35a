/*
 * Adapter for the reserved-song list, where each entry is a Map whose "value" key holds a song idx
 * as an Integer. For each row, getView looks up the song's name and singer by idx in the songlist
 * table, trying several databases in turn. It tries Msong.db under MainActivity.DBFilePath first,
 * then, when dbinfo.fileUsbSong() is true, a second handle on that same path, then yunsong1.db and
 * yunsong2.db on the sdcard. Database handles are opened lazily and kept for the adapter's
 * lifetime, while a single cursor field is reopened and closed for every row. Tapping a row's icon
 * removes the entry, refreshes this adapter and the current tab's adapter, and updates the count
 * on AlreadyActivity.
 */
package com.pelvolix.loader.Util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolix.loader.ORMLite.main.AlreadyActivity;
import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.ORMLite.main.TabHost01;
import com.pelvolix.loader.ORMLite.main.TabHost02;
import com.pelvolix.loader.ORMLite.main.TabHost03;
import com.pelvolix.loader.ORMLite.main.TabHost04;
import com.pelvolix.loader.ORMLite.main.TabHost05;
import com.pelvolix.loader.R;

import java.util.List;
import java.util.Map;

public class MyYiDianListView extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<Map<String, Object>> list;
	/**
	 * Static, so every instance of this adapter shares one MyDbinfo.
	 */
	public static MyDbinfo dbinfo = new MyDbinfo();
	private SQLiteDatabase tSongDb;
	private SQLiteDatabase tUsbSongDB;
	private SQLiteDatabase tYunSong1Db;
	private SQLiteDatabase tYunSong2Db;
	/**
	 * One cursor is reused across getView calls and closed before each new query, so only one is
	 * open at a time.
	 */
	private Cursor  tDbCursor;
	private String DBstring = "";
	public Custom app;
	
	/**
	 * The list is kept by reference, so removals in the row's click handler change the caller's
	 * list too. The application context must be a Custom, or the cast throws.
	 */
	public MyYiDianListView(Context context,List<Map<String, Object>> list){
		this.mInflater=LayoutInflater.from(context);
		this.list=list;
		app=(Custom) context.getApplicationContext();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int arg0) {
		return null;
	}
	
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;		
		Log.i("sjdingy", "arg0 = " + position);
		if(convertView==null){
			holder=new ViewHolder();		
			convertView=mInflater.inflate(R.layout.item_lv_music, null);			
			holder.ivMusic = (ImageView) convertView.findViewById(R.id.ivPic);	
			holder.tvSong = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvSinger = (TextView) convertView.findViewById(R.id.tvSinger);
			holder.ivPlaying = (ImageView) convertView.findViewById(R.id.ivPlaying);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Stripes rows by position parity: position 2 gets Pale01 and position 3 gets Pale02.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.color.Pale01);
		} else {
			convertView.setBackgroundResource(R.color.Pale02);
		}
		
		holder.ivPlaying.setImageResource(R.drawable.exit_down);
		
		// "value" must hold an Integer for this unboxing cast. An idx of 100000 or more gets
		// music2, so 100250 shows music2 and 99999 shows music.
		if ((int) list.get(position).get("value") >= 100000) {
			holder.ivMusic.setImageResource(R.drawable.music2);
		} else {
			holder.ivMusic.setImageResource(R.drawable.music);
		}
		
		
		if (tSongDb == null) {
			String datapath = MainActivity.DBFilePath + "/Msong.db";
			tSongDb = SQLiteDatabase.openDatabase(datapath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		
		DBstring = "select * from songlist where idx=" + list.get(position).get("value");
		if (tDbCursor != null) {
			tDbCursor.close();
		}
		tDbCursor = tSongDb.rawQuery(DBstring, null);
		// Fall back to the other song databases when the song is not in the main one
		if (!tDbCursor.moveToNext()) {
			// When fileUsbSong() is false, the search stops here and the row is read from the main
			// database's cursor as it is.
			if (dbinfo.fileUsbSong()) {
				if (tUsbSongDB == null) {
					String datapath = MainActivity.DBFilePath + "/Msong.db";
					tUsbSongDB = SQLiteDatabase.openDatabase(datapath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				if (tDbCursor != null) {
					tDbCursor.close();
				}
				tDbCursor = tUsbSongDB.rawQuery(DBstring, null);
				if (!tDbCursor.moveToNext()) {
					if (tYunSong1Db == null && SongUtils.isFileExist("/mnt/sdcard/yunsong1.db")) {
						tYunSong1Db = SQLiteDatabase.openDatabase("/mnt/sdcard/yunsong1.db", null,
								SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					}
					if (tDbCursor != null) {
						tDbCursor.close();
					}
					if (tYunSong1Db != null) {
						tDbCursor = tYunSong1Db.rawQuery(DBstring, null);
					}
					// Falls through to yunsong2 when yunsong1.db is absent or has no row for this
					// idx.
					if (tYunSong1Db == null || !tDbCursor.moveToNext()) {
						if (tYunSong2Db == null && SongUtils.isFileExist("/mnt/sdcard/yunsong2.db")) {
							tYunSong2Db = SQLiteDatabase.openDatabase("/mnt/sdcard/yunsong2.db", null,
									SQLiteDatabase.NO_LOCALIZED_COLLATORS);
						}
						if (tDbCursor != null) {
							tDbCursor.close();
						}
						// Last source in the chain; the result of moveToNext is not checked before
						// the columns are read.
						tDbCursor = tYunSong2Db.rawQuery(DBstring, null);
						tDbCursor.moveToNext();
					}
				}
			}
		}
		// Reads from whichever database's cursor last advanced onto a row.
		holder.tvSong.setText(tDbCursor.getString(tDbCursor.getColumnIndex("name")));
		holder.tvSinger.setText(tDbCursor.getString(tDbCursor.getColumnIndex("singername")));
		Log.i("sjdingy", "get name = " + tDbCursor.getString(tDbCursor.getColumnIndex("name")));
		
		tDbCursor.close();
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		
		// position is captured from this getView call; notifyDataSetChanged rebinds every row, so
		// each icon gets its new position after a removal.
		holder.ivPlaying.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.remove(position);
				notifyDataSetChanged();
				UpdateListView();
				AlreadyActivity.tvNumber.setText("Reserved list:" + list.size());
			}
		});
		
		return convertView;
	}
	
    /**
     * Tab index 0 to 4 selects TabHost01 to TabHost05's static adapter; only TabHost03's is
     * null-checked, and any other index does nothing.
     */
    public void UpdateListView(){
    	switch (app.getTabIndex()) {
		case 0:
    		TabHost01.adapter.notifyDataSetChanged();
			break;
			
		case 1:
			TabHost02.adapter.notifyDataSetChanged();
			break;
			
		case 2:
			if (TabHost03.adapter != null) {
				TabHost03.adapter.notifyDataSetChanged();
			}
			break;
		
		case 3:
			TabHost04.adapter.notifyDataSetChanged();
			break;
			
		case 4:
			TabHost05.adapter.notifyDataSetChanged();
			break;	
		default:
			break;
		}
    }
	public final class ViewHolder{		
		public ImageView ivMusic; 
		public TextView tvSong;
		public TextView tvSinger;
		public ImageView ivPlaying;
	}

}
