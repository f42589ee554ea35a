/*
 * Groups three string constants in a nested Intent class, with values "title", "url" and
 * "no_back".
 */
package com.pelvolix.loader.splash.util;

/**
 * 内部类中包含与该项目相关的一些常量
 */
public class ConstantUtil {
    public static class Intent {
        public static final String AD_TITLE = "title";
        public static final String AD_CONTENT_URL = "url";
        public static final String NO_BACK = "no_back";
    }
}
