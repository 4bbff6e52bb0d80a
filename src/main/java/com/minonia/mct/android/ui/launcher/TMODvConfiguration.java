/*
 * Supplies fixed settings to the DvConfiguration consumer: repository name, request headers, cache
 * directory, authorization header format, server URL and sort order. Only the cache directory
 * depends on the device, through the app label and external storage.
 */
package com.minonia.mct.android.ui.launcher;

import android.content.Context;
import android.os.Environment;

import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.mct.utils.MctUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TMODvConfiguration implements DvConfiguration {
	private final Context context;
	private final String clientTag = "MCT";
	private String productName = "MCT";



	public TMODvConfiguration(Context context) {
		this.context = context;
	}

	@Override
	public final String getRepositoryName() {
		return productName;
	}

	@Override
	public final Map<String, String> getHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-Client-Platform", "HANDSET");
		headers.put("X-Client-Identifier", "samsung/Galaxy Nexus");
		headers.put("User-Agent", "MCT/15.1.3-SNAPSHOT (en_US; Android 4.3) samsung/Galaxy Nexus");
		headers.put("Accept", "application/vnd.bridato.dv-1.0+xml");
		return headers;
	}

	@Override
	public final File getCacheDirectory() {
		String appName = MctUtils.getAppLabel(context);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appName;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!dir.exists()) {
			path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + appName;
			dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}

	@Override
	public final String getAuthorizationHeader(final String token) {
		// The token is inserted verbatim, so token abc yields NWB token="abc" authVersion="1.0".
		return String.format("NWB token=\"%s\" authVersion=\"1.0\"", token);
	}

	@Override
	public final String getServerUrl() {
		return "https://dv-api.example/dv/api";
	}

	@Override
	public final String getSortOrder() {
		// Newest first, by versionCreated.
		return "versionCreated desc";
	}
}
