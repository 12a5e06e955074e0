package com.lorsalia.connect;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorsalia.util.ErrorUtil;
import com.lorsalia.util.ToastUtil;

/**
 * Turns a Volley error into a message, toasts it when asked to, and passes it on to the optional
 * listener.
 */
public class VolleyErrorListener implements Response.ErrorListener {

	public interface OnErrRespListener {
		void onErrorResponsed(String msg);
	}

	private final boolean mShowToast;
	private final OnErrRespListener mListener;

	public VolleyErrorListener(boolean showToast) {
		this(showToast, null);
	}

	public VolleyErrorListener(boolean showToast, OnErrRespListener listener) {
		mShowToast = showToast;
		mListener = listener;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		String msg = ErrorUtil.VolleyErrorToMessage(error);
		if (mShowToast) {
			ToastUtil.showToast(msg);
		}
		if (mListener != null) {
			mListener.onErrorResponsed(msg);
		}
	}
}
