/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), written for this project because the
 * SDK is not served here. One recognition result: the dictation ("iat") JSON text that
 * SpeechRecognizer builds from the words it heard.
 */
package com.iflytek.cloud;

public class RecognizerResult {

	private final String resultString;

	RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
