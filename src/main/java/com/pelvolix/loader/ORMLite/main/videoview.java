/*
 * Plays a network video full-screen without a title bar, setting the VideoView's path and starting
 * playback as soon as the activity is created.
 */
package com.pelvolix.loader.ORMLite.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.VideoView;

import com.pelvolix.loader.R;

// 这个类是播放视频
public class videoview extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.videwview);
        initView();
    }

    private void initView() {
        //视频地址在服务器上
        String url = "http://www.youtube.com/watch?v=iVUvn2qa0H4";
        VideoView videoView = (VideoView) findViewById(R.id.mVideoView);
        videoView.setVideoPath(url);
        //让VideoView获取焦点
        videoView.requestFocus();
        //开始播放视频
        videoView.start();
    }
}
