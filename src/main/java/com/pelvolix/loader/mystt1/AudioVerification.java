/*
 * Wraps a cloud speech recognizer and an Android TextToSpeech engine for dictation into the tab
 * screens. Init() must run first, because startListening(), stopListening() and cancel() call the
 * recognizer without a null check. startListening() applies the session parameters, empties the
 * static mResultString and creates the speech engine before recording starts. The listener appends
 * each parsed result piece to mResultString. On the last piece it writes the text into the edit
 * field of whichever TabHost screen is in front. stopListening() ends recording and shuts the
 * speech engine down, so the next startListening() builds a new one.
 */
package com.pelvolix.loader.mystt1;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.ORMLite.main.TabHost01;
import com.pelvolix.loader.ORMLite.main.TabHost04;
import com.pelvolix.loader.ORMLite.main.TabHost06;

import java.util.List;
import java.util.Locale;

public class AudioVerification {

    public static final int VOICE_CALLBACK_PARAM_RESULT = 7;
    public static final int VOICE_CALLBACK_PARAM_SWITCH = 8;
    /**
     * Static, so the text is shared by every instance and readable from other classes;
     * startListening() resets it and onResult() appends to it.
     */
    public static String mResultString = "";//最初的文本内容

    Context mContext = null;

    // 语音识别对象
    private SpeechRecognizer mVsr = null;

    /**
     * Only logs when the recognizer reports; the init code passed in is not checked.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            System.out.println("trace ===> audio reconiger Init");
        }
    };

    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        private long tMyPrecTimeTick = 0;
        private int tMyVal = 0 ;

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each result piece arrives as a JSON string; JsonParser.parseIatResult turns it into
            // text, which is appended, so pieces accumulate in arrival order.
            String text = JsonParser.parseIatResult(results.getResultString());

            mResultString += text;
            // Only the final piece delivers the text; earlier pieces just grow the buffer.
            if (isLast) {
                //获取当前界面

                ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
                // getRunningTasks lists the most recent task first, so entry 0 is taken as the
                // task now in front; its top activity decides where the text goes.
                List<RunningTaskInfo> tRunningTaskInfo = am.getRunningTasks(Integer.MAX_VALUE);
                RunningTaskInfo rt = tRunningTaskInfo.get(0);
                String className = rt.topActivity.getClassName();

                // Drops the first character of the joined text (the blank that leads each word),
                // if there is one: nothing recognised leaves the buffer empty.
                mResultString = mResultString.substring(Math.min(1, mResultString.length()));

                // Matches on a substring of the class name, tried in this order; for example, a
                // name ending in "TabHost01" fails the first test and fills th01_et. A screen
                // matching none of the three only gets the text logged.
                if(className.indexOf("TabHost04")!=-1){
                    TabHost04.th04_et.setText(mResultString);
                }else if(className.indexOf("TabHost01")!=-1){
                    TabHost01.th01_et.setText(mResultString);
                }else if(className.indexOf("TabHost06")!=-1){
                    TabHost06.th06_et.setText(mResultString);
                }
                Log.i("devlogsp","trace ===> mResultString = " + mResultString);

                }
        }

        @Override
        public void onEvent(int event, int arg1, int arg2, Bundle bundle) {
        }

        @Override
        public void onError(SpeechError error) {
            // A failed session stops whichever tab's animation is running; each drawable is
            // null-checked because it may not have been set on that screen.
            if(TabHost06.animationDrawable!=null && TabHost06.animationDrawable.isRunning()){
                TabHost06.animationDrawable.stop();
            }
            if(TabHost01.animationDrawable!=null && TabHost01.animationDrawable.isRunning()){
                TabHost01.animationDrawable.stop();
            }
            if(TabHost04.animationDrawable!=null && TabHost04.animationDrawable.isRunning()){
                TabHost04.animationDrawable.stop();
            }
            Log.i("devlogsp","trace ===> error of speech");
        }

        @Override
        public void onEndOfSpeech() {
            System.out.println("trace ===> end of speech");
        }

        @Override
        public void onBeginOfSpeech() {
            System.out.println("trace ===> begin of speech");
        }
    };

    private TextToSpeech tts = null;

    public AudioVerification(Context context) {
        mContext = context;
    }

    /**
     * Registers the app id with the SDK before creating the recognizer, since the recognizer is
     * built on that utility.
     */
    public void Init() {
        // 设置你申请的应用appid
        SpeechUtility.createUtility(mContext, "appid=" + "YOUR_APP_ID");
        mVsr = SpeechRecognizer.createRecognizer(mContext, mInitListener);
    }

    public void startListening() {//开始录音
        // Parameters are set before startListening() so they apply to this session. The buffer is
        // cleared so text from an earlier session is not prepended.
        setParam();
        mResultString = "";//最初的文本内容
        createTTS();
        Log.i("devlogsp","trace ===> createTTS");
        mVsr.startListening(mRecognizerListener);
        Log.i("devlogsp","trace ===> star tts");
    }

    public void stopListening() {
        // 停止听写
        if ( mVsr.isListening() ) {
            mVsr.stopListening();
        }
        destroyTTS();
    }

    public void cancel() {
        // 取消听写
        mVsr.cancel();
    }

    /**
     *参数设置
     */
    private void setParam() {
        // Does nothing if Init() has not created the recognizer yet.
        if( mVsr != null ){
            // 清空参数
            mVsr.setParameter("params", null);
            // 设置听写引擎
            mVsr.setParameter("engine_type", "cloud");
            // 设置返回结果格式
            mVsr.setParameter("result_type", "json");
            // 设置语言
            mVsr.setParameter("language", "en_us");

            // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
            mVsr.setParameter("vad_bos", "4000");

            // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
            mVsr.setParameter("vad_eos", "1000");

            // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
            mVsr.setParameter("asr_ptt", "0");

            // 设置音频保存格式和路径
            mVsr.setParameter("audio_format","wav");
            // The recording goes under the app's data folder; for example, a DBFilePath of
            // "/sdcard/app" gives "/sdcard/app/msc/iat.wav".
            String datapath = MainActivity.DBFilePath;
            String mkpath = datapath + "/msc/iat.wav";
            mVsr.setParameter("asr_audio_path",mkpath);
        }
    }

    //以下将文字转换成语音的方法
    public void createTTS() {
        // Creates the engine only once; later calls reuse it until destroyTTS() clears it.
        if(tts == null) {
            tts = new TextToSpeech(mContext, new MyOnInitialListener());
        }
    }

    /**
     * Ignored until createTTS() has run; QUEUE_FLUSH drops anything still queued, so only the
     * latest text is spoken.
     */
    public void speak(String tInputText) {
        if(tts != null && tInputText != null) {
            tts.speak( tInputText, TextToSpeech.QUEUE_FLUSH, null );
        }
    }

    /**
     * Nulling the field after shutdown lets createTTS() build a fresh engine, and tells the init
     * listener not to touch the old one.
     */
    public void destroyTTS() {
        if(tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    class MyOnInitialListener implements TextToSpeech.OnInitListener {

        @Override
        public void onInit(int status) {
            // Runs once the engine reports its status; English is set only when it is ready and
            // destroyTTS() has not cleared the field tts first.
            if (status == TextToSpeech.SUCCESS && tts != null)
                tts.setLanguage(Locale.ENGLISH);//英文
        }

    }

}
