/*
 * Supplies list rows for Song objects, building each from listview_item and filling it with the
 * song's name, its singer, and its vollevel followed by a dollar sign. An inflated row carries a
 * ViewHolder in its tag, so a recycled convertView skips the findViewById lookups. A row is
 * checked and tinted when an entry in the static MainActivity.songCart has the same idx, so rows
 * show cart changes only when getView runs again for them.
 */
package com.pelvolix.loader.Util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolix.loader.ORMLite.Song;
import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.R;

import java.util.List;

/**
 * 歌曲列表项的适配器
 * 
 */
public class BuySongAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Song> songList;
	
	public BuySongAdapter(Context context, List<Song> list) {
		// 根据context上下文加载布局
		mInflater = LayoutInflater.from(context);
		// The list is held by reference, so getCount and getView see later changes to it. The
		// ListView redraws only after notifyDataSetChanged.
		songList = list;
	}

	@Override
	public int getCount() {
		return songList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.listview_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.item_tv);
			holder.text02 = (TextView) convertView.findViewById(R.id.item_tv02);
			holder.text03 = (TextView) convertView.findViewById(R.id.item_tv03);
			holder.ivCloud = (ImageView) convertView.findViewById(R.id.iv_cloud);
			holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_selected);
			// 设置标签
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text.setText(songList.get(position).getName());
		holder.text02.setText(songList.get(position).getSingername());
		holder.text03.setText(songList.get(position).getVollevel()+"$");
		// The idx range picks the cloud icon: 30000–39999 shows cloud_md, 800000–899999 shows
		// cloud_mv, any other hides it (a recycled row may show one).
		int num = songList.get(position).getIdx();
		if(num>=30000 && num<40000){
		holder.ivCloud.setVisibility(View.VISIBLE);//云开放
		holder.ivCloud.setImageResource(R.drawable.cloud_md);
		}else if(num>=800000 && num<900000){
		holder.ivCloud.setVisibility(View.VISIBLE);//云开放
		holder.ivCloud.setImageResource(R.drawable.cloud_mv);
		}else{
		holder.ivCloud.setVisibility(View.GONE);
		}
		
		// Even positions get Pale01 and odd ones Pale02; a cart match below replaces either colour
		// with paypal.
		if(position%2==0)
		{
			convertView.setBackgroundResource(R.color.Pale01);
		}
		else
		{
			convertView.setBackgroundResource(R.color.Pale02);
		}



		//在lv动态显示cb
		holder.cbSelect.setVisibility(View.VISIBLE);//toggle
		// Each row scans the whole cart, returning at the first idx match. The checkbox is set on
		// both paths because a recycled row keeps the previous song's checked state.
		for(int i=0;i<MainActivity.songCart.size();i++){
			if(MainActivity.songCart.get(i).getIdx() == songList.get(position).getIdx()){
				convertView.setBackgroundResource(R.color.paypal);
				holder.cbSelect.setChecked(true);
				return convertView;
			}
		}
		holder.cbSelect.setChecked(false);
		return convertView;
	}

	public class ViewHolder {
		public TextView text;
		public TextView text02;
		public TextView text03;
		public ImageView ivCloud;
		public CheckBox cbSelect;

	}

}
