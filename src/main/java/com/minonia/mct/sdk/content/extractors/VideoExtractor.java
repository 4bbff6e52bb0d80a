package com.minonia.mct.sdk.content.extractors;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.minonia.util.Log;

import java.io.File;

/**
 * Video files come from the external MediaStore by their _data path. excludedExtensions is a
 * comma-separated list.
 */
public class VideoExtractor extends MediaExtractor {

    public VideoExtractor(Context context, String excludedExtensions, Log log) {
        super(context, excludedExtensions == null ? "" : excludedExtensions, log);
    }

    @Override
    protected final Cursor queryCursor() {
        return contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{DATA_COLUMN},
                null, null, null);
    }

    @Override
    protected final File toFile(Cursor cursor) {
        String path = cursor.getString(getCachedColumnIndex(cursor, DATA_COLUMN));
        return new File(path);
    }

    @Override
    public final String getSyncType() {
        return "videos.sync";
    }
}
