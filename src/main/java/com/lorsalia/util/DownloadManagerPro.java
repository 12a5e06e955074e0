package com.lorsalia.util;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the state of the system DownloadManager's downloads by id.
 */
public class DownloadManagerPro {

	/** Observed to follow every download's progress. */
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

	private final DownloadManager downloadManager;

	public DownloadManagerPro(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	/**
	 * {bytes so far, total bytes, status}; -1, -1, 0 when the download is unknown.
	 */
	public int[] getBytesAndStatus(long downloadId) {
		int[] result = new int[] { -1, -1, 0 };
		Cursor c = null;
		try {
			c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
			if (c != null && c.moveToFirst()) {
				result[0] = (int) c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				result[1] = (int) c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				result[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * A DownloadManager.STATUS_* value, or -1 when the download is unknown.
	 */
	public int getStatusById(long downloadId) {
		int status = -1;
		Cursor c = null;
		try {
			c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
			if (c != null && c.moveToFirst()) {
				status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return status;
	}

	/**
	 * Local path of the downloaded file, or null.
	 */
	public String getFileName(long downloadId) {
		String path = null;
		Cursor c = null;
		try {
			c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
			if (c != null && c.moveToFirst()) {
				String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				if (localUri != null) {
					path = Uri.parse(localUri).getPath();
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return path;
	}
}
