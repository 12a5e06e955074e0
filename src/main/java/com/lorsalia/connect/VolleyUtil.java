package com.lorsalia.connect;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.lorsalia.application.AppApplication;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * The app's request queues, made on first use from the application context. The first use also
 * installs a cookie store as the default CookieHandler, so every HTTP call of the app keeps the
 * server's session cookie.
 */
public class VolleyUtil {

	/** Uploads get longer to finish and are not sent twice. */
	private static final int UPLOAD_TIMEOUT_MS = 30000;

	private static final URI SESSION_URI = URI.create("http://backend/");

	private static RequestQueue sRequestQueue;
	private static RequestQueue sUploadQueue;

	public static void addToRequestQueue(Request<?> request) {
		getRequestQueue().add(request);
	}

	public static void addToUploadQueue(Request<?> request) {
		request.setRetryPolicy(new DefaultRetryPolicy(UPLOAD_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getUploadQueue().add(request);
	}

	private static synchronized RequestQueue getRequestQueue() {
		if (sRequestQueue == null) {
			sRequestQueue = newQueue("volley");
		}
		return sRequestQueue;
	}

	private static synchronized RequestQueue getUploadQueue() {
		if (sUploadQueue == null) {
			sUploadQueue = newQueue("volley-upload");
		}
		return sUploadQueue;
	}

	private static RequestQueue newQueue(String cacheDirName) {
		if (!(CookieHandler.getDefault() instanceof CookieManager)) {
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL) {
				// The backend is one service under several host names: its session cookie goes with every call.
				@Override
				public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
					return super.get(SESSION_URI, headers);
				}

				@Override
				public void put(URI uri, Map<String, List<String>> headers) throws IOException {
					super.put(SESSION_URI, headers);
				}
			});
		}
		Context context = AppApplication.getAppContext();
		RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), cacheDirName)),
				new BasicNetwork(new HurlStack()));
		queue.start();
		return queue;
	}
}
