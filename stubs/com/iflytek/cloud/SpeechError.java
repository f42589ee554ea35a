/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), written for this project because the
 * SDK is not served here. The error SpeechRecognizer hands to RecognizerListener.onError, for
 * example when nothing was heard; its message says what went wrong.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	SpeechError(String description) {
		super(description);
	}
}
