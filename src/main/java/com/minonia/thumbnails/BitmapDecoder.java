package com.minonia.thumbnails;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Decodes bitmaps from a content Uri or a file.
 */
interface BitmapDecoder {

    Bitmap decodeUri(ContentResolver resolver, Uri uri, Rect rect, Options options);

    Bitmap decodeFile(String fileName, Options options, boolean useFourNCheck);
}
