// Replacement for FileDownloader's download task: does the real work with HttpURLConnection on a background thread.
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseDownloadTask {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final FileDownloader owner;
    private final String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String path;
    private boolean pathAsDirectory;
    private FileDownloadListener listener;
    private String targetFilePath;
    private int id;

    BaseDownloadTask(FileDownloader owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    /** The path is the file itself. */
    public BaseDownloadTask setPath(String path) {
        return setPath(path, false);
    }

    /** As a directory, the path gets a file named by a hash of the URL. */
    public BaseDownloadTask setPath(String path, boolean pathAsDirectory) {
        this.path = path;
        this.pathAsDirectory = pathAsDirectory;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public int start() {
        if (id != 0) {
            return id;
        }
        // Ids come from a counter, so each task object gets a new one. The FileDownloader library
        // instead derives the id from the URL and path, so the same pair always gives the same id
        // there.
        id = NEXT_ID.getAndIncrement();
        if (path == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.error(BaseDownloadTask.this, new IllegalStateException("no path set"));
                }
            });
            return id;
        }
        targetFilePath = pathAsDirectory ? new File(path, Integer.toHexString(String.valueOf(url).hashCode())).getAbsolutePath() : path;
        final String key = url + "\n" + targetFilePath;
        synchronized (owner.running) {
            if (!owner.running.add(key)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.warn(BaseDownloadTask.this);
                    }
                });
                return id;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.pending(BaseDownloadTask.this, 0, 0);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download();
                    synchronized (owner.running) {
                        owner.running.remove(key);
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.completed(BaseDownloadTask.this);
                        }
                    });
                } catch (final Exception e) {
                    synchronized (owner.running) {
                        owner.running.remove(key);
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.error(BaseDownloadTask.this, e);
                        }
                    });
                }
            }
        }, "FileDownloader-" + id).start();
        return id;
    }

    private void download() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long length = conn.getContentLengthLong();
            File target = new File(targetFilePath);
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            int soFar = 0;
            long lastPost = 0;
            InputStream in = conn.getInputStream();
            // Bytes go straight into the target file, and a failure deletes it, so every attempt
            // starts again from zero. The library writes to a temporary file that a later start
            // can resume from.
            OutputStream out = new FileOutputStream(target);
            boolean done = false;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    soFar += n;
                    long now = System.currentTimeMillis();
                    if (length > 0 && soFar < length && now - lastPost >= PROGRESS_INTERVAL_MS) {
                        lastPost = now;
                        postProgress(soFar, (int) length);
                    }
                }
                if (length > 0 && soFar != length) {
                    throw new IOException("got " + soFar + " of " + length + " bytes");
                }
                done = true;
            } finally {
                out.close();
                in.close();
                if (!done) {
                    // A broken download leaves no partial file behind.
                    target.delete();
                }
            }
            // The last report always carries a known total.
            postProgress(soFar, soFar);
        } finally {
            conn.disconnect();
        }
    }

    private void postProgress(final int soFar, final int total) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.progress(BaseDownloadTask.this, soFar, total);
            }
        });
    }

    private void post(final Runnable callback) {
        if (listener != null) {
            mainHandler.post(callback);
        }
    }
}
