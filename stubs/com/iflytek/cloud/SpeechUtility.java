/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), written for this project because the
 * SDK is not served here. createUtility sets up the SDK once per process with the app's
 * parameters ("appid=..."); the stand-in needs no account, so it only keeps them.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility utility = null;

	private final Context context;
	private final String params;

	private SpeechUtility(Context context, String params) {
		this.context = context;
		this.params = params;
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility(context.getApplicationContext() != null
					? context.getApplicationContext() : context, params);
		}
		return utility;
	}
}
