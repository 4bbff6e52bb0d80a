package com.minonia.mct.sdk.content.extractors.settings;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.settings.Bookmark;
import com.minonia.p2p.containers.settings.Bookmarks;

import java.util.List;

/**
 * Writes the old phone's browser bookmarks (title, url) into the browser's bookmarks provider.
 */
public class BookmarksIO extends SettingsIO {

    static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");

    private final Bookmarks bookmarks;

    public BookmarksIO(Context context, Bookmarks bookmarks) {
        super(context);
        this.bookmarks = bookmarks == null ? new Bookmarks() : bookmarks;
    }

    @Override
    public final String getName() {
        return "bookmarks";
    }

    /** Bookmarks are no longer readable from other apps; nothing is extracted. */
    @Override
    public final void extract(ContentProgress extractionProgress) {
    }

    public final void restore(ContentProgress restorationProgress) {
        List<Bookmark> list = bookmarks.getList();
        int done = 0;
        for (Bookmark bookmark : list) {
            try {
                ContentValues values = new ContentValues();
                values.put("title", bookmark.getValue("title"));
                values.put("url", bookmark.getValue("url"));
                values.put("bookmark", 1);
                if (context.getContentResolver().insert(BOOKMARKS_URI, values) == null) {
                    throw new IllegalStateException("bookmark not inserted: " + bookmark.getValue("url"));
                }
                restorationProgress.onProgress(getName(), new ProgressInfo(++done, list.size()));
            } catch (Exception e) {
                restorationProgress.onError(getName(), e);
            }
        }
    }
}
