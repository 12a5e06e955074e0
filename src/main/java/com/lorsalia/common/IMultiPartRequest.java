/*
 * Describes a request that collects text fields and files, each keyed by parameter name, for a
 * multipart upload.
 */
package com.lorsalia.common;

import java.io.File;
import java.util.Map;

public interface IMultiPartRequest {
	Map<String, String> getStringUploads();

	Map<String, File> getFileUploads();

	void addStringUpload(String param, String value);

	void addFileUpload(String param, File file);
}
