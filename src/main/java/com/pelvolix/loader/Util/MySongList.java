/*
 * Adapter for song rows that shows "value", "value02" and "value03" in a shared typeface. It marks
 * online songs with an icon except on tab 1, which it reads from the application object. The
 * background is set in order: default, then queued if the number is in either MainActivity queue
 * list, then downloaded if it is in sglist. Each later match overrides an earlier one, so a
 * downloaded song shows the downloaded background even when it is also queued.
 */
package com.pelvolix.loader.Util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.R;
import com.pelvolix.loader.Sglist.sglist;

import java.util.List;
import java.util.Map;

public class MySongList extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> list;
    /**
     * The application context must be a Custom instance, or the cast in the constructor throws.
     */
    private Custom app;
    public MySongList(Context context, List<Map<String, Object>> list1){
        this.mInflater = LayoutInflater.from(context);
        this.list = list1;
        app = (Custom)context.getApplicationContext();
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

            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listview_item, null);
                holder.text = (TextView) view.findViewById(R.id.item_tv);
                holder.text02 = (TextView) view.findViewById(R.id.item_tv02);
                holder.text03 = (TextView) view.findViewById(R.id.item_tv03);
                holder.ivCloud = (ImageView) view.findViewById(R.id.iv_cloud);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.text.setTypeface(MainActivity.tf);
            holder.text02.setTypeface(MainActivity.tf);
            holder.text03.setTypeface(MainActivity.tf);

            String txtname = "" + list.get(position).get("value");
            if (!txtname.equals("null")){
                holder.text.setText("" + list.get(position).get("value"));
            }else{
                holder.text.setText("");
            }

            String txtartist = "" + list.get(position).get("value02");
            if (!txtartist.equals("null")){
                holder.text02.setText("" + list.get(position).get("value02"));
            }else{
                holder.text02.setText("");
            }

            String txtmemo = "" + list.get(position).get("value03");
            if (!txtmemo.equals("null")){
                holder.text03.setText("" + list.get(position).get("value03"));
            }else{
                holder.text03.setText("");
            }

            // On tab 1 the icon is left untouched.
            int currentTabPosition = app.getTabIndex();
            if(currentTabPosition != 1) {
                // The icon is hidden first so a recycled row does not keep the previous row's
                // icon.
                holder.ivCloud.setVisibility(View.INVISIBLE);
                int number = Integer.valueOf(list.get(position).get("value03").toString());
                // The lower bound is exclusive: 30000 gets no icon, 30001 gets cloud_md and 850000
                // gets cloud_mv.
                if (number > 30000 && number < 99990) {
                    holder.ivCloud.setVisibility(View.VISIBLE);
                    holder.ivCloud.setImageResource(R.drawable.cloud_md);
                } else if (number >= 800000 && number < 900000) {
                    holder.ivCloud.setVisibility(View.VISIBLE);
                    holder.ivCloud.setImageResource(R.drawable.cloud_mv);
                }
            }
          //background 
            view.setBackgroundResource(R.drawable.songlist);
            
  		    // Each queued entry's "value" is compared as a string with this row's value03, and the
  		    // scan stops at the first match.
  		    for(int i = 0; i< MainActivity.alreadyls.size(); i++ ){ 
 		    	String items = MainActivity.alreadyls.get(i).get("value")+"";   //根据已点列表改变背景色 
 		    	if(items.equals(""+list.get(position).get("value03"))){ 
 		    		view.setBackgroundResource(R.drawable.ssonglist);  
 		    		break;
 		    	} 
 		       }
  		    
 		   // The same check is repeated for the MIDI queue list and sets the same background.
 		   for(int i = 0; i< MainActivity.midialreadyls.size(); i++ ){ 
		    	String items = MainActivity.midialreadyls.get(i).get("value")+"";   //根据已点列表改变背景色  (MIDI custom)
		    	if(items.equals(""+list.get(position).get("value03"))){ 
		    		view.setBackgroundResource(R.drawable.ssonglist);
		    		break;
		    	} 
		       }
  		   
 		   // Walks the first getsgsongnum entries of sglist.getsongList.
 		   for(int i = 0; i < sglist.getsgsongnum; i++ ){ 
		    	// The cast requires value03 to be a String or null here, whereas the icon check
		    	// above accepts any type through toString.
		    	String items = (String)list.get(position).get("value03") ;   //根据已下载改变背景色  
 		    	Log.i("sjdingytsong","songnumber="+items);
 		    	if(items != null){
			    	// The downloaded song number is turned into a string so it can be compared
			    	// with the row's text.
			    	if(items.equals(""+sglist.getsongList[i].getSongNumber())){ 
			    		view.setBackgroundResource(R.drawable.dsonglist);
			    		break;
			    	} 
 		    	}
		       }
 		   
            return view;
        }
 
        /**
         * Returns 1 when the number appears among the first getsgsongnum downloaded songs and 0
         * otherwise. It compares integers directly instead of strings.
         */
        int checkgetdownloaded(int inputnumber){
        	 
		       for(int i = 0; i < sglist.getsgsongnum; i++ ){ 
		    	  
			       if(inputnumber == sglist.getsongList[i].getSongNumber()){
			    	   return 1; 
			    	   }   
		       } 
		       return 0;
        }
        /**
         * Holds the row's three text views and its icon; unlike the other adapters, there is no
         * checkbox.
         */
        public final class ViewHolder{
            public TextView text;
            public TextView text02;
            public TextView text03;
            public ImageView ivCloud;
        }
}
