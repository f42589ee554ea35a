/*
 * Shows a fixed about screen with no title bar. It reads the screen size in pixels and hands it to
 * a Myparams instance. It then sizes and places two images and three text views as fractions of
 * that size and fills two of the text views with fixed text. Tapping the first image closes the
 * screen.
 */
package com.pelvolix.loader.ORMLite.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolix.loader.R;

public class AboutActivity extends Activity {
	private ImageView about_iv01;
	private ImageView about_iv02;
	private TextView about_tv01;
	private TextView about_states;
	private TextView about_contacts;
	private Myparams mp;
	private int displayWidth;
	private int displayHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can no longer be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		// 获取屏幕信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		mp=new Myparams();
		// Dpw must come before any Params call; until then the stored sizes are 0, so every size
		// and margin would be 0.
		mp.Dpw(displayWidth, displayHeight);
		about_iv01 = (ImageView)findViewById(R.id.about_iv01);
		about_iv02 = (ImageView)findViewById(R.id.about_iv02);
		about_states =  (TextView)findViewById(R.id.about_states);
		about_contacts= (TextView)findViewById(R.id.about_contacts);
		about_tv01 = (TextView)findViewById(R.id.about_tv01);
		
		// The arguments are width, height, left and top as screen fractions; on a 1080x1920 screen
		// this image is 108x96 pixels at left 32, top 38.
		about_iv01.setLayoutParams(mp.Params(0.1f, 0.05f, 0.03f, 0.02f));
		about_tv01.setLayoutParams(mp.Params(0.6f, 0.06f, 0.29f, 0.022f));
		about_iv02.setLayoutParams(mp.Params(1f, 0.35f, 0f, 0.08f));
		// This block runs from 0.45 to 0.85 of the height, where contacts begins; the banner above
		// ends at 0.08 + 0.35 = 0.43.
		about_states.setLayoutParams(mp.Params(0.8f, 0.4f, 0.1f, 0.45f));
		about_contacts.setLayoutParams(mp.Params(0.7f, 0.1f, 0.1f, 0.85f));
		about_states.setText("For more than a decade, Sample Trading Company (STC) has been distributing and marketing portable videoke microphones in the Philippine market, providing countless of fun, enjoyment and relaxation to Filipinos. With the advocacy of promoting the country’s tourism, STC tied up with the Department of Tourism last 2003, which led to the birth of the WOW!  brand. Now, WOW! products is also a tourism-promoting-tool that showcase the Philippines’ best – be it the Philippine’s beautiful beaches, historical sites, culture, food, festivals, flora, fauna, and many more.");
		about_states.setTextColor(Color.BLACK);
		about_states.setTextSize(15);
		about_contacts.setText("#100 Sample Street, Example City \n"+"Tel Nos: (000)0000000, (000)0000001 ");
		about_contacts.setTextColor(Color.RED);
		about_contacts.setTextSize(18);
		about_iv01.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// Tapping the first image acts like the back key, which by default finishes this
				// activity.
				onBackPressed();
		}
		});
		
	}

}
