/*
 * Tracks one download: its progress, its destination path, and a cache path in a downloadCache
 * folder under the app's files directory, made unique per instance by a random UUID.
 */
package com.dravorio.wordgrams.nativehelper;

import com.tormerio.app.framework.HSApplication;

import java.util.UUID;

public class DownloadInfo {
    public float progress;
    public String savePath;
    public String cachePath;

    public DownloadInfo(final String path) {
        savePath = path;
        cachePath = HSApplication.getContext().getFilesDir().getAbsolutePath() + "/downloadCache/" + UUID.randomUUID();
    }
}
