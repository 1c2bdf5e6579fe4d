/*
 * Fetches a URL on one background thread and puts the result at a save path, either as the
 * downloaded file itself or unpacked from a zip archive into that folder. downloadURL builds a
 * DownloadInfo from the path and queues a job. The job streams the response into the info's cache
 * file while updating its progress, then moves or unzips that file to the save path. Failures are
 * only logged, and the cache file is deleted afterwards whether the job succeeded or not.
 */
package com.dravorio.wordgrams.nativehelper;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a file for the game's scripts on a worker thread: first into the DownloadInfo's cache
 * path, keeping its progress, then moves it to the save path, or unzips it into that folder.
 */
public class NativeDownloader {
    private static final String TAG = "NativeDownloader";
    private static final NativeDownloader instance = new NativeDownloader();

    /**
     * With a single thread, queued downloads run one at a time in the order they were submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private NativeDownloader() {
    }

    public static NativeDownloader getInstance() {
        return instance;
    }

    public void downloadURL(final String url, final String path, final boolean unpack) {
        final DownloadInfo info = new DownloadInfo(path);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File cache = new File(info.cachePath);
                try {
                    download(url, cache, info);
                    if (unpack) {
                        unzip(cache, new File(info.savePath));
                    } else {
                        move(cache, new File(info.savePath));
                    }
                    Log.d(TAG, "downloaded " + url + " to " + info.savePath);
                } catch (IOException e) {
                    Log.e(TAG, "download of " + url + " failed: " + e);
                } finally {
                    // After a successful rename the cache file no longer exists and this does
                    // nothing; after a copy or unzip it removes the temporary file.
                    cache.delete();
                }
            }
        });
    }

    private static void download(String url, File cache, DownloadInfo info) throws IOException {
        // The cache's parent folders must exist before FileOutputStream can create the file.
        cache.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getContentLength returns -1 when the server gives no length, so the check below
            // skips progress updates until the end.
            long total = connection.getContentLength();
            long loaded = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(cache)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    if (total > 0) {
                        // For example, 4096 of 16384 bytes read gives 0.25.
                        info.progress = (float) loaded / total;
                    }
                }
            }
            // Set once the stream ends, so a download of unknown length still reports completion.
            info.progress = 1f;
        } finally {
            // Runs even when reading throws, so the connection is always released.
            connection.disconnect();
        }
    }

    private static void move(File from, File to) throws IOException {
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        // renameTo reports failure by returning false rather than throwing, which is what triggers
        // the copy.
        if (!from.renameTo(to)) {
            // the save path may be on another file system
            try (InputStream in = new FileInputStream(from)) {
                copy(in, to);
            }
        }
    }

    private static void unzip(File zip, File folder) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    // copy reads until -1, which ZipInputStream returns at the end of the current
                    // entry, so each file receives only its own bytes.
                    copy(in, file);
                }
            }
        }
    }

    /**
     * Overwrites any existing file, and leaves the input stream open because the caller owns it;
     * unzip relies on this to go on to the next entry.
     */
    private static void copy(InputStream in, File to) throws IOException {
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
