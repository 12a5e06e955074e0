package com.lorsalia.common;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

/**
 * A MarkedRequest whose body is multipart/form-data: the text parts and file parts added to it.
 * Errors are handled as in MarkedRequest (a toast).
 */
public class MarkedMultiPartRequest extends MarkedRequest implements IMultiPartRequest {

	private final Map<String, String> m_stringUploads = new HashMap<String, String>();
	private final Map<String, File> m_fileUploads = new HashMap<String, File>();
	private HttpEntity m_entity;

	public MarkedMultiPartRequest(int method, String url,
			IMarkedListener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, null, listener, errorListener);
	}

	@Override
	public Map<String, String> getStringUploads() {
		return m_stringUploads;
	}

	@Override
	public Map<String, File> getFileUploads() {
		return m_fileUploads;
	}

	@Override
	public void addStringUpload(String param, String value) {
		m_stringUploads.put(param, value);
		m_entity = null;
	}

	@Override
	public void addFileUpload(String param, File file) {
		m_fileUploads.put(param, file);
		m_entity = null;
	}

	/** Built once, so the boundary in the content type matches the one in the body. */
	private HttpEntity entity() {
		if (m_entity == null) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			for (Map.Entry<String, String> entry : m_stringUploads.entrySet()) {
				builder.addTextBody(entry.getKey(), entry.getValue(), ContentType.TEXT_PLAIN.withCharset("UTF-8"));
			}
			for (Map.Entry<String, File> entry : m_fileUploads.entrySet()) {
				builder.addBinaryBody(entry.getKey(), entry.getValue());
			}
			m_entity = builder.build();
		}
		return m_entity;
	}

	@Override
	public String getBodyContentType() {
		return entity().getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			entity().writeTo(bos);
		} catch (IOException e) {
			// The only error getBody may throw; Volley hands it to deliverError.
			throw new AuthFailureError("cannot read upload", e);
		}
		return bos.toByteArray();
	}
}
