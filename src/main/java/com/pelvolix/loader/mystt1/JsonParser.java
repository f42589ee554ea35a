package com.pelvolix.loader.mystt1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the dictation result JSON of the speech recognizer.
 */
public class JsonParser {

    /**
     * Joins the first candidate word ("cw"[0]."w") of each word slot ("ws"); "" when the text is
     * not such a result.
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // Only the first candidate counts. A slot with an empty "cw" throws, and the words
                // joined before it are still returned.
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
