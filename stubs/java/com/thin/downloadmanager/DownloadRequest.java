// Stand-in for the ThinDownloadManager library (com.thin.downloadmanager):
// what to download (URL), where to (a file path URI), how urgent, and who hears of it.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    /** Queued requests start highest priority first. */
    public enum Priority {
        LOW, NORMAL, HIGH
    }

    private final Uri mUri;
    private Uri mDestinationUri;
    private Priority mPriority = Priority.NORMAL;
    private DownloadStatusListener mListener;
    int mId;

    public DownloadRequest(Uri uri) {
        mUri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        mDestinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        mPriority = priority;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        mListener = listener;
        return this;
    }

    Uri getUri() {
        return mUri;
    }

    Uri getDestinationURI() {
        return mDestinationUri;
    }

    Priority getPriority() {
        return mPriority;
    }

    DownloadStatusListener getDownloadListener() {
        return mListener;
    }
}
