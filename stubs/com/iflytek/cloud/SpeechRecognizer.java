/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), written for this project because the
 * SDK is not served here and there is no microphone or speech cloud to reach.
 *
 * What it really does: the recognizer "hears" the words given by the Java system property
 * loader.speech.words (words separated by blanks, e.g. -Dloader.speech.words="love story").
 * startListening reads the property and, like the real recognizer, answers later on the main
 * looper: onBeginOfSpeech, then one onResult(result, true) whose getResultString() is the SDK's
 * dictation ("iat") JSON form
 *   {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"WORD"}]}, ...]}
 * with one "ws" entry per word, each word led by a blank as English dictation gives it (" love",
 * " story"), then onEndOfSpeech. When the property is unset or blank nothing
 * was heard, and the listener gets onError with a SpeechError instead.
 * cancel() drops an answer not yet given; setParameter keeps the settings ("params" with null
 * clears them).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

	/** The system property holding the words the recognizer hears. */
	static final String WORDS_PROPERTY = "loader.speech.words";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	private Runnable session = null;
	private boolean listening = false;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			recognizer.handler.post(new Runnable() {
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		if (key == null) {
			return false;
		}
		if ("params".equals(key) && value == null) {
			params.clear();
		} else if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		cancel();
		String heard = System.getProperty(WORDS_PROPERTY, "").trim();
		final String[] words = heard.length() == 0 ? new String[0] : heard.split("\\s+");
		session = new Runnable() {
			public void run() {
				if (session != this) {
					return;
				}
				session = null;
				listening = false;
				if (words.length == 0) {
					listener.onError(new SpeechError("no speech heard (" + WORDS_PROPERTY + " is empty)"));
					return;
				}
				listener.onBeginOfSpeech();
				listener.onResult(new RecognizerResult(iatJson(words)), true);
				listener.onEndOfSpeech();
			}
		};
		listening = true;
		handler.post(session);
		return 0;
	}

	public boolean isListening() {
		return listening;
	}

	/** Stops taking in speech; the words heard so far are still answered. */
	public void stopListening() {
		listening = false;
	}

	/** Ends the session without an answer. */
	public void cancel() {
		if (session != null) {
			handler.removeCallbacks(session);
			session = null;
		}
		listening = false;
	}

	private static String iatJson(String[] words) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[");
		for (int i = 0; i < words.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append("{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\" ");
			appendEscaped(sb, words[i]);
			sb.append("\"}]}");
		}
		sb.append("]}");
		return sb.toString();
	}

	private static void appendEscaped(StringBuilder sb, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
	}
}
