package com.pelvolix.loader.splash.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件缓存目录
 */
public class FileUtil {

    private FileUtil() {

    }

    /**
     * The folder uniqueName in the app's cache: the external one when it is mounted, else the
     * internal one.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        // The external cache is tried only when it is mounted. getExternalCacheDir can still give
        // null, hence the fallback below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        // The folder is not made here; DownloadUtil makes it with mkdirs before writing.
        return new File(cacheDir.getPath() + File.separator + uniqueName);
    }
}
