/*
 * Adapter that fills list rows from string maps, showing "songname", "artist" and "idx" in three
 * text views. It recycles rows with a ViewHolder kept in the view tag. The numeric range of idx
 * picks a cloud icon. getItem and getItemId return null and 0 rather than data from the list.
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

import com.pelvolix.loader.R;

import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends BaseAdapter {
	  private LayoutInflater mInflater;
	  private List<Map<String, String>> list;

	    public MyOrderAdapter(Context context,List<Map<String,String>> list1){
	        this.mInflater = LayoutInflater.from(context);
	        this.list = list1; 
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
		public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listview_item, null);
                holder.text = (TextView) view.findViewById(R.id.item_tv);
                holder.text02 = (TextView) view.findViewById(R.id.item_tv02);
                holder.text03 = (TextView) view.findViewById(R.id.item_tv03);
                holder.ivCloud = (ImageView) view.findViewById(R.id.iv_cloud);
                holder.cbSelect =(CheckBox)view.findViewById(R.id.cb_selected);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
           
            // Concatenating with "" turns a missing key into "null", so a missing value, or the
            // literal text "null", shows as empty.
            String txtsongname = "" + list.get(position).get("songname");
            if (!txtsongname.equals("null"))
                holder.text.setText("" + list.get(position).get("songname"));
            else
                holder.text.setText("");

            String txtartist = "" + list.get(position).get("artist");
            if (!txtartist.equals("null"))
                holder.text02.setText("" + list.get(position).get("artist"));
            else
                holder.text02.setText("");

            String txtidx = "" + list.get(position).get("idx");
            if (!txtidx.equals("null"))
                holder.text03.setText("" + list.get(position).get("idx"));
            else
                holder.text03.setText("");

            // idx must be present and numeric here, or toString or Integer.valueOf throws.
            int number = Integer.valueOf(list.get(position).get("idx").toString());
            // For example, idx 30500 shows cloud_md and idx 850000 shows cloud_mv. Outside both
            // ranges the icon's visibility is left as it was.
            if (number >= 30000 && number < 40000) {
                holder.ivCloud.setVisibility(View.VISIBLE);
                holder.ivCloud.setImageResource(R.drawable.cloud_md);
            } else if (number >= 800000 && number < 900000) {
                holder.ivCloud.setVisibility(View.VISIBLE);
                holder.ivCloud.setImageResource(R.drawable.cloud_mv);
            }

            // Every row gets the same background regardless of position.
            view.setBackgroundResource(R.color.Pale02);
            return view;
		}

        public class ViewHolder{
            public TextView text;
            public TextView text02;
            public TextView text03;
            public ImageView ivCloud;
             public CheckBox cbSelect;
        }
}
