/*
 * Upload request that sends form fields and an optional bitmap as a multipart body, while keeping
 * the tag-based JSON reply handling it inherits. The multipart builder is filled once in the
 * constructor, and the entity is built again from it in each call to getBodyContentType and
 * getBody.
 */
package com.lorsalia.common;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

public class MarkedUploadRequest extends MarkedRequest {

	protected static final String FILE_PART_NAME = "file";
	protected static final String PROTOCOL_CHARSET = "utf-8";
	protected MultipartEntityBuilder m_entity;
	protected Bitmap m_bitmap;

	public MarkedUploadRequest(int method, String url,
			Map<String, String> param, IMarkedListener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, param, listener, errorListener);
		// No bitmap: only the params are added.
		m_entity = MultipartEntityBuilder.create();
		// One boundary for the content type and the body, which are built apart.
		m_entity.setBoundary(UUID.randomUUID().toString());
		// This runs after the superclass constructor has stored the params in m_map, which
		// buildMultipartEntity reads.
		buildMultipartEntity();
	}

	public MarkedUploadRequest(int method, String url,
			Map<String, String> param, Bitmap pic,
			IMarkedListener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, param, listener, errorListener);

		try {
			// Exceptions during setup are printed and not rethrown, so the request is still
			// constructed; if the builder was never created, m_entity stays null and
			// getBodyContentType returns null.
			m_entity = MultipartEntityBuilder.create();
			m_entity.setBoundary(UUID.randomUUID().toString());
			m_bitmap = pic;
			// Only the bitmap constructor sets browser-compatible mode; the params-only
			// constructor keeps the builder's default mode.
			m_entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			buildMultipartEntity();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*************************************************************************
	 * 方法名称:getBodyContentType方法概述:
	 * 
	 * @see com.android.volley.Request#getBodyContentType()
	 *************************************************************************/
	@Override
	public String getBodyContentType() {
		// Builds a fresh entity only to read its Content-Type value, which carries the multipart
		// type and the boundary.
		return m_entity != null ? m_entity.build().getContentType().getValue()
				: null;
	}

	/*************************************************************************
	 * 方法名称:getBody方法概述:
	 * 
	 * @see com.android.volley.Request#getBody()
	 *************************************************************************/
	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// An IOException is printed, and whatever was written so far is returned, possibly an
			// empty array.
			m_entity.build().writeTo(bos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	private byte[] bitmapToBytes(Bitmap data) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 100 into memory; JPEG keeps no alpha channel.
		data.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	private void buildMultipartEntity() {
		if (m_bitmap != null) {
			// The image part is named "bitmap" and added before the text fields, so it comes first
			// in the body; with no content type given it goes out as application/octet-stream.
			m_entity.addBinaryBody("bitmap", bitmapToBytes(m_bitmap));
		}

		if (m_map != null) {
			for (Map.Entry<String, String> entry : m_map.entrySet()) {
				try {
					// Each field is sent as text/plain in UTF-8, and an entry that fails is
					// skipped while the rest are still added.
					m_entity.addTextBody(entry.getKey(), entry.getValue(),
							ContentType.TEXT_PLAIN.withCharset("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

}
