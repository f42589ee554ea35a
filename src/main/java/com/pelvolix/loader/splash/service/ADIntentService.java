/*
 * Handles one started intent: reads the "downUrl" extra, names the file after the text past its
 * last '/', and hands the download to DownloadUtil. DownloadUtil's callback runs on OkHttp's
 * thread, after onHandleIntent has already returned. On success the file's path goes under one of
 * three SPManager keys and SplashActivity.addownover is set to 1. A failure is only logged.
 */
package com.pelvolix.loader.splash.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.pelvolix.loader.Util.DownloadUtil;
import com.pelvolix.loader.splash.activities.SplashActivity;
import com.pelvolix.loader.splash.util.FileUtil;
import com.pelvolix.loader.splash.util.SPManager;

import java.io.File;

/**
 * Downloads the ad image given by the "downUrl" extra into the cache and stores its path with
 * SPManager: ad2.png as the second ad, ad3.png as the third, any other as the first.
 */
public class ADIntentService extends IntentService {

    public ADIntentService() {
        super("ADIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String downUrl = intent.getStringExtra("downUrl");
        if (downUrl == null) {
            return;
        }
        // A downUrl ending in "/ad2.png" gives ad2.png. One ending in '/' gives "", which becomes
        // ad.png below.
        String name = downUrl.substring(downUrl.lastIndexOf('/') + 1);
        if (name.length() == 0) {
            name = "ad.png";
        }
        File dir = FileUtil.getDiskCacheDir(getApplicationContext(), "ad");
        DownloadUtil.get().download(downUrl, dir.getAbsolutePath(), name, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                String path = file.getAbsolutePath();
                // The key is chosen by the end of downUrl, so any downUrl ending in "ad2.png",
                // such as one ending "xad2.png", counts as the second ad.
                if (downUrl.endsWith("ad2.png")) {
                    SPManager.setADFilePath1(getApplicationContext(), path);
                } else if (downUrl.endsWith("ad3.png")) {
                    SPManager.setADFilePath2(getApplicationContext(), path);
                } else {
                    SPManager.setADFilePath(getApplicationContext(), path);
                }
                SplashActivity.addownover = 1;
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
                Log.i("TAG", "devlog ad download fail " + e);
            }
        });
    }
}
