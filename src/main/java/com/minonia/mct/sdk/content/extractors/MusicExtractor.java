/*
 * Lists audio files from the external media store by path for the music.sync transfer, and leaves
 * cursor walking and filtering to MediaExtractor.
 */
package com.minonia.mct.sdk.content.extractors;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.minonia.util.Log;

import java.io.File;

public class MusicExtractor extends MediaExtractor {

    /**
     * Extensions listed here, comma-separated, are skipped by the base class. For example,
     * "wav,amr" drops files ending in .wav or .amr.
     */
    public MusicExtractor(Context context, String excludedExtensions, Log log) {
        super(context, excludedExtensions, log);
    }

    @Override
    protected final Cursor queryCursor() {
        return contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{DATA_COLUMN},
                null, null, null);
    }

    @Override
    protected final File toFile(Cursor cursor) {
        String path = cursor.getString(getCachedColumnIndex(cursor, DATA_COLUMN));
        return new File(path);
    }

    @Override
    public final String getSyncType() {
        return "music.sync";
    }
}
