package com.pelvolix.loader.Sglist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.R;
import com.pelvolix.loader.splash.activities.SplashActivity;

/**
 * 欢迎页
 *
 */
@SuppressWarnings("deprecation")
public class StartActivity extends Activity
{
	/**
	 * Counts how many times the runnable has run; the first run comes straight from onCreate.
	 */
	int	runCount = 0;
	Handler   handler = new Handler();
	Runnable runnable = new Runnable()
	{
		
		// Re-posts itself every second; the second run (runCount 2, about one second after
		// onCreate) opens the next screen.
		public void run() 
		{
			// Posted before the check so the tick keeps going until removeCallbacks below, or
			// onDestroy when the user leaves first, cancels it.
			handler.postDelayed(runnable,1000);
			runCount++;
			if(runCount>1)
			{
				// Always true here, so only MainActivity is ever opened.
				boolean apkdebug =true;
				if(apkdebug)
				{
					startActivity(new Intent(StartActivity.this,MainActivity.class));
					handler.removeCallbacks(runnable);
					finish();
				}else
				{
					startActivity(new Intent(StartActivity.this,SplashActivity.class));
					handler.removeCallbacks(runnable);
					finish();
				}

			}
		}
	}; 

    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        handler.post(runnable);
    }

    @Override
    protected void onDestroy()
    {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
