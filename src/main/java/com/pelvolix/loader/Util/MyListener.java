/*
 * Handles clicks for playback control buttons: volume, tone, tempo and key steppers, sound effect
 * triggers, a "more" button and four buttons that open the left pane. Each stepper changes a
 * static value on MainActivity, sends it through the callback with a type code (0 volume, 1 tone,
 * 2 tempo, 3 key), and refreshes static views on AlreadyActivity. All state is shared through
 * those static fields, so AlreadyActivity's views must be assigned before a stepper is clicked.
 */
package com.pelvolix.loader.Util;

import android.view.View;

import com.pelvolix.loader.ORMLite.main.AlreadyActivity;
import com.pelvolix.loader.ORMLite.main.MainActivity;
import com.pelvolix.loader.R;

public class MyListener implements View.OnClickListener {

    /**
     * This is read once when the listener is created; replacing MainActivity.CimovTunerCallBack
     * later does not affect an existing instance.
     */
    public CimovCallBack tCallBack = MainActivity.CimovTunerCallBack;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.control_volume011:
                // Volume is kept within 0..11, and the label, seek bar and text all show the raw
                // value.
                if (MainActivity.tVolVal < 11) {
                    MainActivity.tVolVal++;
                    tCallBack.CallBack(0, MainActivity.tVolVal, null);
                    AlreadyActivity.control_volumeValue.setText("" + MainActivity.tVolVal);
                    AlreadyActivity.volSeek.setProgress(MainActivity.tVolVal);
                    AlreadyActivity.tvVol.setText("volumn:" + MainActivity.tVolVal);
                }
                break;
            case R.id.control_volume022:
                if (MainActivity.tVolVal > 0) {
                    MainActivity.tVolVal--;
                    tCallBack.CallBack(0, MainActivity.tVolVal, null);
                    AlreadyActivity.control_volumeValue.setText("" + MainActivity.tVolVal);
                    AlreadyActivity.volSeek.setProgress(MainActivity.tVolVal);
                    AlreadyActivity.tvVol.setText("volumn:" + MainActivity.tVolVal);
                }
                break;

            case R.id.control_melody011:
                // Tone is kept within 0..15 and shown offset by 8, so 8 displays as 0 and the
                // visible range is -8..7.
                if (MainActivity.tToneVal < 15) {
                    MainActivity.tToneVal++;
                    tCallBack.CallBack(1, MainActivity.tToneVal, null);
                    AlreadyActivity.control_melodyValue.setText("" + (MainActivity.tToneVal - 8));
                }
                break;
            case R.id.control_melody022:
                if (MainActivity.tToneVal > 0) {
                    MainActivity.tToneVal--;
                    tCallBack.CallBack(1, MainActivity.tToneVal, null);
                    AlreadyActivity.control_melodyValue.setText("" + (MainActivity.tToneVal - 8));
                }
                break;

            case R.id.control_tempo011:
                // Tempo uses the same 0..15 range and the same -8 display offset as tone.
                if (MainActivity.tXuanLvVal < 15) {
                    MainActivity.tXuanLvVal++;
                    tCallBack.CallBack(2, MainActivity.tXuanLvVal, null);
                    AlreadyActivity.control_tempoValue.setText("" + (MainActivity.tXuanLvVal - 8));
                }
                break;
            case R.id.control_tempo022:
                if (MainActivity.tXuanLvVal > 0) {
                    MainActivity.tXuanLvVal--;
                    tCallBack.CallBack(2, MainActivity.tXuanLvVal, null);
                    AlreadyActivity.control_tempoValue.setText("" + (MainActivity.tXuanLvVal - 8));
                }
                break;

            case R.id.control_key011:
                // Key goes up to 15, shown as 7 after the -8 offset.
                if (MainActivity.tGaoYingVal < 15) {
                    MainActivity.tGaoYingVal++;
                    tCallBack.CallBack(3, MainActivity.tGaoYingVal, null);
                    AlreadyActivity.control_keyValue.setText("" + (MainActivity.tGaoYingVal - 8));
                }
                break;
            case R.id.control_key022:
                // Here the lower bound is 1, shown as -7, and the callback and label update run
                // even when the value is already at 1.
                if (MainActivity.tGaoYingVal > 1) {
                    MainActivity.tGaoYingVal--;
                }
                tCallBack.CallBack(3, MainActivity.tGaoYingVal, null);
                AlreadyActivity.control_keyValue.setText("" + (MainActivity.tGaoYingVal - 8));
                break;

            case R.id.control_more2:
                AlreadyActivity.setControl_second_layout();
                break;
            // Effect buttons send type 10 with an argument of 1 to 4, one per button; no stored
            // value changes.
            case R.id.effect_applause2:
                tCallBack.CallBack(10, 1, null);
                break;
            case R.id.effect_drums2:
                tCallBack.CallBack(10, 2, null);
                break;
            case R.id.effect_whistle2:
                tCallBack.CallBack(10, 3, null);
                break;
            case R.id.effect_trumpet2:
                tCallBack.CallBack(10, 4, null);
                break;

            // All four of these buttons open the same left pane.
            case R.id.th01_points:
                MainActivity.showLeftPane();
                break;
            case R.id.th02_points:
                MainActivity.showLeftPane();
                break;
            case R.id.th03_points:
                MainActivity.showLeftPane();
                break;
            case R.id.th04_points:
                MainActivity.showLeftPane();
                break;
		}
	}
}
