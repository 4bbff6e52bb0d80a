/*
 * Lists image files known to the external media store by their _data paths, for the photos.sync
 * transfer. The base MediaExtractor walks the cursor, checks each file and applies the exclusions.
 */
package com.minonia.mct.sdk.content.extractors;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.minonia.util.Log;

import java.io.File;

public class ImageExtractor extends MediaExtractor {

    public ImageExtractor(Context context, Log log) {
    	super(context,
               log);
     }

    @Override
    protected final Cursor queryCursor() {
        // Projects only the path column, which is what the cached column index in the base class
        // relies on.
        return contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{DATA_COLUMN},
                null, null, null);
    }

    @Override
    protected final File toFile(Cursor cursor) {
        String path = cursor.getString(getCachedColumnIndex(cursor, DATA_COLUMN));
        return new File(path);
    }

    @Override
    public final String getSyncType() {
        return "photos.sync";
    }

}
