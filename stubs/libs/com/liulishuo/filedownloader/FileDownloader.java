// Replacement for FileDownloader: does the real work with HttpURLConnection (see BaseDownloadTask).
package com.liulishuo.filedownloader;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class FileDownloader {
    private static final FileDownloader IMPL = new FileDownloader();

    /** Keys (url + target path) of the tasks now downloading. */
    final Set<String> running = new HashSet<>();

    /** Nothing to set up here: the tasks need no context. */
    public static void setup(Context context) {
    }

    public static FileDownloader getImpl() {
        return IMPL;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(this, url);
    }
}
