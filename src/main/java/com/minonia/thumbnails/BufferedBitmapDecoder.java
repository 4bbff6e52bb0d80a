/*
 * Decodes bitmaps from content URIs or files through buffered wrapper streams taken from a shared
 * static pool, so wrapper objects are reused across decodes. Both public entry points open a
 * source stream and hand it to decodeStream, which wraps it, decodes it, closes the source and
 * returns the wrapper to the pool.
 */
package com.minonia.thumbnails;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.net.Uri;

import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class BufferedBitmapDecoder implements BitmapDecoder {
    private static ObjectPoolFactory<BufferedBitmapInputStream> streamPool;
    static {
        streamPool = new ObjectPoolFactory<BufferedBitmapInputStream>("BitmapStream");
    }
    private final Log log;

    public BufferedBitmapDecoder(final Log log) {
        this.log = log;
    }

    /**
     * Pool access is serialized on the pool object. A pooled wrapper is pointed at the new stream
     * and rewound, while a new one is created with 16 * 1024, that is 16384, as its size argument.
     */
    private static BufferedBitmapInputStream obtainStream(final InputStream stream, final Log log) {
        synchronized (streamPool) {
            BufferedBitmapInputStream bbStream = streamPool.acquire(log);
            if (bbStream == null) {
                bbStream = new BufferedBitmapInputStream(stream, 16* 1024);
            } else {
                bbStream.setStream(stream);
                bbStream.rewind();
            }
            return bbStream;
        }
    }

    /**
     * Always passes true as the OOM flag, so an OutOfMemoryError while decoding a URI is logged
     * and yields null instead of propagating. A URI that cannot be opened also yields null.
     */
    @Override
    public final Bitmap decodeUri(final ContentResolver resolver, final Uri uri, final Rect rect,
            final Options options) {
        try {
            return decodeStream(resolver.openInputStream(uri), null, options, true);
        } catch (FileNotFoundException e) {
            log.d("BufferedBitmapDecoder", "decodeBitmap, not found, uri :%s", uri);
            return null;
        }
    }

    /**
     * A missing file gives null after an error log. If the file disappears between the exists
     * check and the open, the catch below logs a warning and also gives null.
     */
    @Override
    public final Bitmap decodeFile(final String fileName, final Options options,
                                   final boolean useFourNCheck) {
        final File file = new File(fileName);
        if (file.exists()) {
            try {
                return decodeStream(new FileInputStream(file), null, options, useFourNCheck);
            } catch (FileNotFoundException e) {
                log.w("BufferedBitmapDecoder", "decodeBitmap, not found, file: %s", fileName);
            }
        } else {
            log.e("BufferedBitmapDecoder", "can't find file: %s", fileName);
        }
        return null;
    }

    /**
     * When useFourNCheck is false, an OutOfMemoryError is rethrown. The finally block still closes
     * the source, but the pool release below is skipped on that path.
     */
    private Bitmap decodeStream(final InputStream stream, final Rect rect, final Options options,
                                final boolean useFourNCheck) throws OutOfMemoryError {
        Bitmap bitmap = null;
        BufferedBitmapInputStream bbStream = null;
        try {
            bbStream = obtainStream(stream, log);
            bitmap = BitmapFactory.decodeStream(bbStream, rect, options);
        } catch (OutOfMemoryError e) {
            log.d("BufferedBitmapDecoder", "OOM: %s", e);
            if (!useFourNCheck) {
                throw e;
            }
        } finally {
            IOUtils.closeQuietly(stream);
        }
        // Also reached after a caught OutOfMemoryError, which returns the wrapper to the pool
        // together with a null bitmap.
        streamPool.release(bbStream);
        return bitmap;
    }

}
