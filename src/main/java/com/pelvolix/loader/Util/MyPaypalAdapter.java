/*
 * Adapter for a purchase list that shows "value", "value02" and "value03" (the last with a "$"
 * suffix) in each row. Row backgrounds alternate by position. Any row whose "value03" matches an
 * "idx" in MainActivity.buyCart is highlighted and has its checkbox ticked. Rows are recycled
 * through a ViewHolder stored in the view tag.
 */
package com.pelvolix.loader.Util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.R;

import java.util.List;
import java.util.Map;

public class MyPaypalAdapter extends BaseAdapter {
	  private LayoutInflater mInflater;
	  private List<Map<String, Object>> list;

	    public MyPaypalAdapter(Context context, List<Map<String, Object>> list1) {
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
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.listview_item, null);
            holder.text = (TextView) view.findViewById(R.id.item_tv);
            holder.text02 = (TextView) view.findViewById(R.id.item_tv02);
            holder.text03 = (TextView) view.findViewById(R.id.item_tv03);
            holder.ivCloud = (ImageView) view.findViewById(R.id.iv_cloud);
            holder.cbSelect = (CheckBox) view.findViewById(R.id.cb_selected);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String txtname = "" + list.get(position).get("value");
        if (!txtname.equals("null"))
            holder.text.setText("" + list.get(position).get("value"));
        else
            holder.text.setText("");

        String txtartist = "" + list.get(position).get("value02");
        if (!txtartist.equals("null"))
            holder.text02.setText("" + list.get(position).get("value02"));
        else
            holder.text02.setText("");

        String txtmemo = "" + list.get(position).get("value03");
        // The "$" is appended only when a value is present; a missing value shows as empty.
        if (!txtmemo.equals("null"))
            holder.text03.setText(list.get(position).get("value03") + "$");
        else
            holder.text03.setText("");

        // value03 is parsed as an int for the icon range, so it must be present and numeric.
        int number = Integer.valueOf(list.get(position).get("value03").toString());
        if (number >= 30000 && number < 40000) {
            holder.ivCloud.setVisibility(View.VISIBLE);
            holder.ivCloud.setImageResource(R.drawable.cloud_md);
        } else if (number >= 800000 && number < 900000) {
            holder.ivCloud.setVisibility(View.VISIBLE);
            holder.ivCloud.setImageResource(R.drawable.cloud_mv);
        }

        // The checkbox is shown on every row of this adapter.
        holder.cbSelect.setVisibility(View.VISIBLE);

        // Integer division tests for an even position. For example, position 5 gives pos 2, 4
        // differs from 5, so the row is odd and gets Pale02; position 4 gets Pale01.
        int pos = position / 2;
        if (pos * 2 == position)
            view.setBackgroundResource(R.color.Pale01);
        else
            view.setBackgroundResource(R.color.Pale02);

        // Each row scans the whole cart and compares values as strings. The first match replaces
        // the alternating colour, ticks the box and returns early.
        for (int i = 0; i < MainActivity.buyCart.size(); i++) {
            String items = MainActivity.buyCart.get(i).get("idx") + "";
            if (items.equals("" + list.get(position).get("value03"))) {
                Log.i("tag2", "gohere");
                view.setBackgroundResource(R.color.paypal);
                holder.cbSelect.setChecked(true);
                return view;
            }
        }
        // Unticking here clears a check carried over from a recycled row that matched an earlier
        // cart entry.
        holder.cbSelect.setChecked(false);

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
