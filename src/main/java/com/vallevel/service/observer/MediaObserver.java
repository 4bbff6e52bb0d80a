package com.vallevel.service.observer;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.util.Map;

public class MediaObserver extends BAbstractContentObserver {

	/**
	 * Keeps its last value when onCreate gets no parameter map.
	 */
	private String mediaPathSuffix	= "";

	@Override
	public void onCreate(Context a_context, Map<String, String> a_parameters) {
		if(LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, "MediaObserver - onCreate");

		super.onCreate(a_context, a_parameters);

		if (a_parameters != null)
		{
			String mediaPathSuffix2	= a_parameters.get("MediaPathSuffix");
			// An empty or missing parameter resets the suffix.
			if (!TextUtils.isEmpty(mediaPathSuffix2))
				mediaPathSuffix	= mediaPathSuffix2;
			else
				mediaPathSuffix	= "";
		}
		if(LOCAL_DEBUG)
			Log.i(CoreConfig.serviceName, "MediaObserver - onCreate - mediaPathSuffix");

		uris = new Uri[3];
		// The suffix is appended as a path segment to each external images, video and audio URI.
		uris[0] = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaPathSuffix);
		uris[1] = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaPathSuffix);
		uris[2] = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaPathSuffix);
		changedType = DataObserversManager.NotificationContentChanged.MEDIA;
	}

}
