/*
 * Base for extractors that turn a media-store query into a list of transfer files. extract asks
 * the subclass for a cursor and for a java.io.File for each row. It keeps each file that exists
 * and is neither under an excluded path nor of an excluded extension, and reports progress for
 * each kept file before a single onComplete. Files dropped by the path or extension checks are
 * counted for getIgnoredCount, which is reset at the start of each extract.
 */
package com.minonia.mct.sdk.content.extractors;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.Extractor;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public abstract class MediaExtractor implements Extractor {
	protected final static String DATA_COLUMN = "_data";

	protected Context context;
	
    final ContentResolver contentResolver;
    final List<String> extensions;
    final Log log;
    /**
     * Cached column index.
     */
    int cachedColumnIndex = -1;
	private int ignoredCount = 0;


    protected MediaExtractor(Context context, String excludedExtensions, Log logger) {
		this.log = logger;
		this.context = context;
		contentResolver = context.getContentResolver();
        // Lowercased and split on commas, so "WAV,amr" becomes [wav, amr], and an empty string
        // gives one empty entry, which matches files with no extension.
        String[] extArr = excludedExtensions.toLowerCase().split(",");



        this.extensions =  extArr.length == 0 ?  new ArrayList<String>() : Arrays.asList(extArr);
    }

    protected MediaExtractor(Context context, Log logger) {
    	this(context,"",logger);
    }

    protected abstract Cursor queryCursor() throws SQLiteException;

    protected abstract java.io.File toFile(Cursor cursor);

    public List<File> extract(ContentProgress progress) {
        List<File> files = new ArrayList<File>();
		this.ignoredCount = 0;
        Cursor cursor = null;
        try {
            // A query failure leaves the cursor null, so the result is an empty list and
            // onComplete still fires with 0.
            cursor = queryCursor();
        } catch (SQLiteException e) {
            // unable to read cursor; suppress
        }
        if (cursor != null) {
            int max = cursor.getCount();
            int i = 0;
            while (cursor.moveToNext()) {
                if (collectFile(cursor, files)) {
                    // The counter rises only for kept files while max is the row count, so with 10
                    // rows and 2 skipped the last report is 8 of 10.
                    progress.onProgress(new ProgressInfo(++i, max));
                }
            }

            cursor.close();
        }

        log.debug(getSyncType(),"retrieved files " + files.size());

        progress.onComplete("", files.size());

        return files;

    }

    public abstract String getSyncType();

    public final int getIgnoredCount() {
        return ignoredCount;
    }

    protected static boolean isExcludedPath(java.io.File file) {
        // Matches the substring anywhere in the path, so any folder or file whose name contains
        // one of these strings is excluded.
        if (true == file.getPath().contains("SncrOtgResponderMTP") || true == file.getPath().contains("SncrOtg") || true == file.getPath().contains("speciallog.txt")) {
            return true;
        }
        return false;
    }

    private boolean collectFile(Cursor cursor, List<File> files) {
        java.io.File file = null;
        try {
            file = toFile(cursor);
        } catch (Exception e) {
            //suppress
        }

        // Rows whose path cannot be turned into a file, or whose file no longer exists, are
        // dropped without counting as ignored.
        if (file != null && file.exists() ) {
            if(isExcludedPath(file) || extensions.contains(FilenameUtils.getExtension(file.getAbsolutePath()))) {
				ignoredCount++;
				log.warn(getSyncType(),"MediaScanner ignoring " + file.getPath());
            } else{
                files.add(new File(file.getAbsolutePath()));
                return true;
            }
        }
        return false;
    }

    final int getCachedColumnIndex(Cursor cursor, String columnName) {
        if (cachedColumnIndex != -1) {
            return cachedColumnIndex;
        }

        return cachedColumnIndex = cursor.getColumnIndex(columnName);
    }
}
