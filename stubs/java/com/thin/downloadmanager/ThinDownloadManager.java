// Stand-in for the ThinDownloadManager library (com.thin.downloadmanager):
// downloads each added request's URL into its destination file on a pool of worker threads
// (queued requests by priority) and tells the request's listener, on the main thread, of
// progress (whenever the percentage changes), failure or completion. query(id) gives the state of
// an added request; a finished or unknown id gives STATUS_NOT_FOUND (32).
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each added download to its end on the worker pool, with no way to stop it early: the
 * library offers cancel, cancelAll and release on its download manager, but this stub has none of
 * them.
 */
public class ThinDownloadManager {

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_NOT_FOUND = 32;

    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final ThreadPoolExecutor mExecutor;
    private final Map<Integer, Integer> mStatus = new ConcurrentHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ThinDownloadManager(int threadPoolSize) {
        mExecutor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues the request and returns its id.
     */
    public int add(DownloadRequest request) {
        request.mId = sNextId.getAndIncrement();
        mStatus.put(request.mId, STATUS_PENDING);
        mExecutor.execute(new Task(request));
        return request.mId;
    }

    public int query(int id) {
        Integer status = mStatus.get(id);
        return status == null ? STATUS_NOT_FOUND : status;
    }

    private class Task implements Runnable, Comparable<Task> {
        private final DownloadRequest mRequest;

        Task(DownloadRequest request) {
            mRequest = request;
        }

        @Override
        public int compareTo(Task other) {
            return other.mRequest.getPriority().compareTo(mRequest.getPriority());
        }

        @Override
        public void run() {
            int id = mRequest.mId;
            mStatus.put(id, STATUS_RUNNING);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(mRequest.getUri().toString()).openConnection();
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    failed(ERROR_UNHANDLED_HTTP_CODE, "HTTP " + code);
                    return;
                }
                long total = connection.getContentLength();
                File file = new File(mRequest.getDestinationURI().getPath());
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                long done = 0;
                try (InputStream in = connection.getInputStream()) {
                    OutputStream out;
                    try {
                        out = new FileOutputStream(file);
                    } catch (IOException e) {
                        failed(ERROR_FILE_ERROR, e.getMessage());
                        return;
                    }
                    try {
                        byte[] buffer = new byte[8192];
                        int lastProgress = -1;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                progress(total, done, progress);
                            }
                        }
                    } finally {
                        out.close();
                    }
                }
                if (total > 0 && done != total) {
                    failed(ERROR_HTTP_DATA_ERROR, "got " + done + " of " + total + " bytes");
                    return;
                }
                completed();
            } catch (IOException e) {
                failed(ERROR_HTTP_DATA_ERROR, e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void progress(final long total, final long done, final int progress) {
            final DownloadStatusListener listener = mRequest.getDownloadListener();
            if (listener != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(mRequest.mId, total, done, progress);
                    }
                });
            }
        }

        private void failed(final int errorCode, final String message) {
            mStatus.remove(mRequest.mId);
            final DownloadStatusListener listener = mRequest.getDownloadListener();
            if (listener != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed(mRequest.mId, errorCode, message);
                    }
                });
            }
        }

        private void completed() {
            mStatus.remove(mRequest.mId);
            final DownloadStatusListener listener = mRequest.getDownloadListener();
            if (listener != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete(mRequest.mId);
                    }
                });
            }
        }
    }
}
