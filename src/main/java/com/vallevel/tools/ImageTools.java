package com.vallevel.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Photo type detection and conversion to JPEG.
 */
public class ImageTools {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_JPEG = 1;
    public static final int TYPE_PNG = 2;
    public static final int TYPE_GIF = 3;
    public static final int TYPE_BMP = 4;

    /** The type read from the first bytes of the image. */
    public static int getImageType(byte[] data) {
        if (data == null || data.length < 4) {
            return TYPE_UNKNOWN;
        }
        if ((data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) {
            return TYPE_JPEG;
        }
        if ((data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return TYPE_PNG;
        }
        if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return TYPE_GIF;
        }
        if (data[0] == 'B' && data[1] == 'M') {
            return TYPE_BMP;
        }
        return TYPE_UNKNOWN;
    }

    /** The image re-encoded as JPEG, or the given bytes when they cannot be decoded. */
    public static byte[] convertToJpeg(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
