/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), written for this project because the
 * SDK is not served here. Told when a recognizer has been set up; SpeechRecognizer.createRecognizer
 * calls onInit with 0 (success) on the main looper.
 */
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}
