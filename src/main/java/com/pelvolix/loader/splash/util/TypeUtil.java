package com.pelvolix.loader.splash.util;

/**
 * 类型判断
 */
public class TypeUtil {

    private TypeUtil() {

    }

    /**
     * True for null, empty or white space only.
     */
    public static boolean isBlank(String str) {
        // trim drops all characters up to U+0020, so tabs and line breaks count as blank too.
        return str == null || str.trim().length() == 0;
    }
}
