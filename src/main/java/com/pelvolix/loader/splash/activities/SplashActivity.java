/*
 * Runs the launch splash screen. It first probes the network with one-second timeouts, and a
 * failure goes straight to MainActivity. On success it builds a fixed ad record and, on the UI
 * thread, looks for a cached ad image. If none is cached, it starts ADIntentService to download it
 * and moves on to MainActivity. Otherwise it shows the image behind a three-second skip countdown.
 * When a countdown ends it chains to a second ad, then a third, then MainActivity, tracked by
 * adtimes. Tapping the ad opens ADActivity, and tapping skip opens MainActivity; both stop the
 * countdown first.
 */
package com.pelvolix.loader.splash.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.R;
import com.pelvolix.loader.splash.bean.ADBean;
import com.pelvolix.loader.splash.service.ADIntentService;
import com.pelvolix.loader.splash.util.ConstantUtil;
import com.pelvolix.loader.splash.util.SPManager;
import com.pelvolix.loader.splash.util.TypeUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = "LogDemo";

    private CountDownTimer mDownTimer;
    private TextView mVersionTV;//版本信息
    private ADBean mAdBean;
    private boolean mIsStopTimer;
    private int currentProgress=0;  //设置初始进度值为0
    public static int addownover;
    private ProgressDialog pd1=null;
    private ProgressDialog pd2=null;

    private int add = 0;

    /**
     * Handler created with the activity, so messages sent through SetMsg are handled on the UI
     * thread. msg.obj is cast to String, so any other object type would throw here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int cur = msg.what;// 获取消息编号
            String getstring = (String)msg.obj;
            Log.i("devlog","handle!!!!!!"+cur+getstring);
            switch (cur) {

                // Message 44 marks loading complete: it lets the polling thread in loading() exit
                // and closes the dialog.
                case 44:
                    currentProgress = 100;
                    pd2.dismiss();
                    break;

                default:
            }
            // Closes the dialog whenever progress has reached 100, whatever the message number.
            if (currentProgress >= 100) {
                if (pd2 != null)
                    pd2.dismiss();
            }

        }
    };
    int adtimes = 0 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.i("TAG","devlog splash start ");

        setContentView(R.layout.activity_start);

        invadeStatusBar();
        initNet();
    }

    /**
     * File.length() gives 0 for a missing file, so a stale stored path reads as an empty file in
     * adWork(). Sizes are cut to int.
     */
    public  int getfilesize(String path){
        File file = new File(path);
        Log.i("tag","path="+path+"  "+"devlog filesize= "+(int)file.length());
        return (int)file.length();
    }


    /**
     * Asks the server for the content length of a path under the ad host; it returns -1 when the
     * length is unknown and 0 when the connection throws.
     */
    public int getnetworkfilesize(String filePath){
        String urlPath = "http://www.ad-server.example" + filePath;
        Log.i("devlog","urlString="+urlPath);

        int    length =0;
        URL url ;
        try {
            url = new URL(urlPath);
            HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
            length = urlcon.getContentLength();
            urlcon.disconnect() ;
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("devlog","urlString="+urlPath+"devlog filesize= "+length);
        return  length;
    }


    /**
     * The request is used only as a connectivity probe: its body is never read, and any response
     * counts as success. With 1000 ms timeouts, a slow network falls back to MainActivity quickly.
     */
    private void initNet() {
        Request request = new Request.Builder()
                .url("https://www.baidu.com")
                .build();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(1000, TimeUnit.MILLISECONDS)
                .readTimeout(1000, TimeUnit.MILLISECONDS)
                .writeTimeout(1000, TimeUnit.MILLISECONDS)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {

            // Runs on an OkHttp worker thread, hence the hop to the UI thread before touching
            // views.
            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {
                String imgUrl = "http://www.ad-server.example/";
                String title  = "ACME EVENTS";
                String contentUrl = "http://www.event-site.example";
                mAdBean = new ADBean(title, imgUrl, contentUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adWork(mAdBean);
                    }
                });
            }

            @Override
            public void onFailure(Call arg0, IOException arg1) {
                startActivity(MainActivity.class);
                finish();
            }
        });
    }

    /**
     * Builds the second ad's record, replacing mAdBean so a tap opens this ad's details, and shows
     * it through adWork1().
     */
    private void ad2work(){
        String imgUrl = "http://www.ad-server.example/ad2.png";
        String title  = "ACME EVENTS";
        String contentUrl = "http://www.event-site.example";

        Log.i("TAG","devlog ad "+imgUrl);
        mAdBean = new ADBean(title, imgUrl, contentUrl);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adWork1(mAdBean);
            }
        });
    }

    /**
     * Same as ad2work() for the third ad, through adWork2().
     */
    private void ad3work(){
        String imgUrl = "http://www.ad-server.example/ad3.png";
        String title  = "ACME EVENTS";
        String contentUrl = "http://www.event-site.example";

        Log.i("TAG","devlog ad "+imgUrl);
        mAdBean = new ADBean(title, imgUrl, contentUrl);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adWork2(mAdBean);
            }
        });
    }

    /**
     * Shows a spinner that cannot be cancelled. The background thread only polls every 100 ms
     * until currentProgress reaches 100, which happens when message 44 arrives.
     */
    public void loading(){
        currentProgress = 0;
        add = 0;
        //设置进度条 页面
        pd2 = new ProgressDialog(this);
        //设置进度条的最大值
        pd2.setMax(100);
        //设置页面标题
        //设置提示信息
        pd2.setTitle("ACME Song Loader for APP.");
        pd2.setMessage("loading...");
        pd2.setCancelable(false);
        pd2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd2.setIndeterminate(false);

        pd2.show();
        // 子线程等待进度达到100
        new Thread() {
            @Override
            public void run() {
                while (currentProgress < 100) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    }
                }
            }
        }.start();
    }

    /**
     * Packs val as the message number and tag as its text and queues it for the handler.
     */
    public void SetMsg(int val,String tag){
        Message msg = Message.obtain();
        msg.obj = tag ;// 把值放在Message中
        msg.what = val;// 消息类型的编号
        handler.sendMessage(msg);

    }


    /**
     * ownlen starts at 1, so it only matters when a path is stored. A stored path to a missing
     * file reads 0 bytes and triggers a new download, while a 2048-byte file goes on to
     * initViews().
     */
    private void adWork(ADBean bean){
        String adFilePath = SPManager.getADFilePath(this);
        Log.i("TAG","devlog filepath "+adFilePath);
        int      ownlen = 1;
        if (!TypeUtil.isBlank(adFilePath)){
            ownlen = getfilesize(adFilePath);
        }
        Log.i("TAG","devlog size "+ownlen);
        addownover = 0 ;
        if (TypeUtil.isBlank(adFilePath)||ownlen==0){
            loading();

            // The image URL travels to the service under "downUrl". The splash then opens
            // MainActivity and finishes, and onDestroy() closes the loading dialog.
            Intent intent = new Intent(this,ADIntentService.class);
            Log.i("TAG","devlog ad bean.geturl "+bean.getImgUrl());
            startActivity(MainActivity.class);
            intent.putExtra("downUrl",bean.getImgUrl());
            startService(intent);
            Log.i("TAG","devlog addownover "+addownover);
            finish();

        }else{
            initViews(adFilePath);
        }
    }


    /**
     * Unlike adWork(), only a blank stored path triggers the download; a non-blank path is shown
     * without checking the file size.
     */
    private void adWork1(ADBean bean){
        String adFilePath = SPManager.getADFilePath1(this);
        Log.i("TAG","devlog1 "+adFilePath);
        if(TypeUtil.isBlank(adFilePath)){
            Intent intent = new Intent(this,ADIntentService.class);
            Log.i("TAG","devlog ad bean.geturl "+bean.getImgUrl());
            intent.putExtra("downUrl",bean.getImgUrl());
            startService(intent);
            showToast("download AD PIC");
            startActivity(MainActivity.class);
            finish();
        }else{
            initViews(adFilePath);
        }
    }

    private void adWork2(ADBean bean){
        String adFilePath = SPManager.getADFilePath2(this);
        Log.i("TAG","devlog2 "+adFilePath);
        if(TypeUtil.isBlank(adFilePath)){
            Intent intent = new Intent(this,ADIntentService.class);
            Log.i("TAG","devlog ad bean.geturl "+bean.getImgUrl());
            intent.putExtra("downUrl",bean.getImgUrl());
            startService(intent);
            showToast("download AD PIC");
            startActivity(MainActivity.class);
            finish();
        }else{
            initViews(adFilePath);
        }
    }

    /**
     * Swaps in the ad layout each time it is called, so each ad in the chain gets fresh views and
     * a fresh timer.
     */
    private void initViews(String adValue) {
        setContentView(R.layout.ad_layout);
        final View layout = findViewById(R.id.splash_rl);
        final ImageView imageView = (ImageView) findViewById(R.id.splash_iv);
        final Button button = (Button) findViewById(R.id.splash_bn);

        Log.i("TAG","devlog adValue "+adValue);
        if (!TypeUtil.isBlank(adValue)) {

            // The placeholder is shown while Glide loads. The layout and skip button are made
            // visible only once the image is ready.
            Glide.with(this)
                    .load(adValue)
                    .placeholder(R.drawable.start_background)
                    .crossFade()
                    .into(new GlideDrawableImageViewTarget(imageView) {
                        @Override
                        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            super.onResourceReady(drawable, glideAnimation);
                            layout.setVisibility(View.VISIBLE);
                            button.setVisibility(View.VISIBLE);
                        }
                    });
        }

        // A 3000 ms countdown ticking every 1000 ms; the label shows whole seconds left, for
        // example 2999 ms shows "skip 2s".
        mDownTimer = new CountDownTimer(3*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText("skip " + millisUntilFinished/1000 + "s");
            }

            @Override
            public void onFinish() {
                button.setText("skip 0s");
                // mIsStopTimer is set by stopDownTimer(), so after a click the finish callback
                // does nothing, even if it fires.
                if (!mIsStopTimer) {
                    Log.i("TAG","devlog go to mainactivity "+mIsStopTimer);
                    // adtimes walks 0 → 1 → 2: the first finish shows the second ad and the second
                    // finish the third. The counter is updated right after the new timer starts,
                    // which is in time because that timer takes three seconds to finish.
                    if (adtimes==0){
                        ad2work();
                        adtimes=1;
                    } else if (adtimes==1){
                        ad3work();
                        adtimes=2;
                    } else {
                        adtimes = 0 ;
                        startActivity(MainActivity.class);
                        finish();
                    }
                }
            }
        };

        mDownTimer.start();

        button.setOnClickListener(this);
        layout.setOnClickListener(this);
    }

    /**
     * On Android 5.0 and later the content is laid out under a transparent status bar; older
     * versions keep the default bar.
     */
    protected void invadeStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Both branches stop the countdown before leaving, so the countdown cannot also start the next
     * ad or screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash_rl:
                showToast("Click for details!");
                stopDownTimer();
                Intent intent = new Intent(this,ADActivity.class);
                // The details come from whichever ad is showing, since ad2work() and ad3work()
                // replace mAdBean.
                intent.putExtra(ConstantUtil.Intent.AD_TITLE,mAdBean.getTitle());
                intent.putExtra(ConstantUtil.Intent.AD_CONTENT_URL,mAdBean.getContentUrl());
                startActivity(intent);
                finish();
                break;
            case R.id.splash_bn:
                showToast("Click skip!");
                stopDownTimer();
                startActivity(MainActivity.class);
                finish();
                break;

        }
    }

    /**
     * The flag is needed as well as cancel(), because onFinish() checks it before moving on.
     */
    private void stopDownTimer() {
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
        mIsStopTimer = true;
    }

    /**
     * Leaving the splash (back, or its own finish) stops the countdown and closes the loading
     * dialog, so neither outlives the screen.
     */
    @Override
    protected void onDestroy() {
        stopDownTimer();
        if (pd2 != null)
            pd2.dismiss();
        super.onDestroy();
    }

    /**
     * Overload that builds an explicit intent for the given activity class.
     */
    private void startActivity(Class tClass){
        Intent intent = new Intent(this,tClass);
        startActivity(intent);
    }

    private void showToast(String str){
        Toast toast= Toast.makeText(this, str, Toast.LENGTH_SHORT);
        toast.show();
    }
}
