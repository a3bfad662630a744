// Replacement for FileDownloader: does the real work with HttpURLConnection (see BaseDownloadTask).
package com.liulishuo.filedownloader;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class FileDownloader {
    private static final FileDownloader IMPL = new FileDownloader();
    private static Context appContext;

    /** Keys (url + target path) of the tasks now downloading. */
    final Set<String> running = new HashSet<>();

    public static void setup(Context context) {
        appContext = context.getApplicationContext();
    }

    public static FileDownloader getImpl() {
        return IMPL;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(this, url);
    }
}
