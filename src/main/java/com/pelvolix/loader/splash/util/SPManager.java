/*
 * Saves and reads four path strings in private SharedPreferences files named "app", "app1", "app2"
 * and "app3". Every file uses the same key, "adfilePath", so the file name alone keeps the four
 * values apart. Each setter and its matching getter must name the same file. Getters return null
 * when nothing was stored.
 */
package com.pelvolix.loader.splash.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 常用的Sharedpreferences操作
 */
public class SPManager {

    /**
     * The private constructor blocks instances, since every method is static.
     */
    private SPManager() {

    }

    /**
     * A null path clears the stored value, because putString with null acts like remove.
     */
    public static void setADFilePath(Context context, String path) {
        SharedPreferences sp = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sp.edit();
        mEditor.putString("adfilePath", path);
        // commit writes the file before it returns, so the caller waits until the write finishes.
        mEditor.commit();
    }

    public static void setADFilePath1(Context context, String path) {
        SharedPreferences sp = context.getSharedPreferences("app1",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sp.edit();
        mEditor.putString("adfilePath", path);
        mEditor.commit();
    }

    public static void setADFilePath2(Context context, String path) {
        SharedPreferences sp = context.getSharedPreferences("app2",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sp.edit();
        mEditor.putString("adfilePath", path);
        mEditor.commit();
    }
    /**
     * This uses the file "app3" and still uses the key "adfilePath", like the other setters.
     */
    public static void setDBFilePath(Context context, String path) {
        SharedPreferences sp = context.getSharedPreferences("app3",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sp.edit();
        mEditor.putString("adfilePath", path);
        mEditor.commit();
    }

    public static String getADFilePath(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        // The null default means callers must handle a path that was never set.
        return sp.getString("adfilePath", null);
    }

    public static String getADFilePath1(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app1",
                Context.MODE_PRIVATE);
        return sp.getString("adfilePath", null);
    }

    public static String getADFilePath2(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app2",
                Context.MODE_PRIVATE);
        return sp.getString("adfilePath", null);
    }
    public static String getDBFilePath(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app3",
                Context.MODE_PRIVATE);
        // This reads "app3", the file setDBFilePath writes.
        return sp.getString("adfilePath", null);
    }
}
