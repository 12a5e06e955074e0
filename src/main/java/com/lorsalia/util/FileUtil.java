/*
 * Small I/O helpers: they read an asset as UTF-8 text, check that external storage is mounted, and
 * download a URL to a file over a blocking HttpURLConnection. Both stream paths share one 8 KB
 * copy loop.
 */
package com.lorsalia.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {

	/**
	 * The whole asset as UTF-8 text.
	 */
	public static String getAssetsContent(Context context, String assetName) throws IOException {
		InputStream in = context.getAssets().open(assetName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Downloads url to dirPath/fileName (the folder is created when missing) and returns the file.
	 */
	public static File downloadUrl(String url, String dirPath, String fileName) throws IOException {
		File dir = new File(dirPath);
		// Fails early, before any network work, when the folder is missing and cannot be made.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dirPath);
		}
		File file = new File(dir, fileName);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The file is opened only after the response stream is obtained, so a request whose
			// response stream cannot be opened creates no file.
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return file;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at end of stream; only the n bytes actually read are written.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
