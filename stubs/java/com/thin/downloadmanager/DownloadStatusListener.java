// Stand-in for the ThinDownloadManager library (com.thin.downloadmanager):
// progress, failure and completion of a download, reported on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
