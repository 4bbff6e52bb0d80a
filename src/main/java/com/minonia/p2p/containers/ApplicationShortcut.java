/*
 * Stores one launcher shortcut as string entries in the inherited value map. The constructor
 * records the package name and label, draws the drawable onto a bitmap, compresses it as PNG, and
 * stores the bytes Base64-encoded under "apps_icon". getIcon reverses that encoding. The enabled
 * flag is an ordinary field, not a map entry, so it is not part of toJson.
 */
package com.minonia.p2p.containers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/** This represents Application Shortcut item */
public class ApplicationShortcut extends NpValues {

    private boolean enabled;
    private BitmapFactory.Options decodeOptions;

    public ApplicationShortcut() {
        super();
    }

    /**
     * Bitmap size choice: a drawable with positive intrinsic sizes no larger than iconSize keeps
     * those sizes; anything else gets an iconSize square. For example, with iconSize 96, a 48x48
     * drawable gives a 48x48 bitmap, while a 200x100 one (or one reporting -1) is stretched onto
     * 96x96 by setBounds. If rendering fails, the stack trace is printed, no icon entry is stored,
     * and the two text entries remain.
     */
    public ApplicationShortcut(String pkgName, String shortLabel, Drawable d, int iconSize) {

        this();

        putString("package_name", pkgName);
        putString("short_label", shortLabel);

        Bitmap bitmap = null;
        int d_width = d.getIntrinsicWidth();
        int d_height = d.getIntrinsicHeight();

        try {
            if (d_width > 0 && d_height > 0 && d_width <= iconSize && d_height <= iconSize ) {
                bitmap = android.graphics.Bitmap.createBitmap(d_width, d_height,
                        Bitmap.Config.ARGB_8888);
            }  else {
                bitmap = android.graphics.Bitmap.createBitmap(iconSize, iconSize,
                        Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
            ByteArrayOutputStream toByteOut = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, toByteOut);
            putBytes("apps_icon", toByteOut.toByteArray());

            // Safe to release here because compress has already copied the pixels into the byte
            // stream.
            bitmap.recycle();

        } catch (Exception exception) {
            exception.printStackTrace();

        }
        enabled = false;
    }

    public final String getProperty(String key) {
        return getValue(key);
    }

    /**
     * With no "apps_icon" entry, getBytes decodes "" into an empty array, and decodeByteArray then
     * returns null rather than a bitmap.
     */
    public final Bitmap getIcon() {
        byte[] raws = getBytes("apps_icon");
        return BitmapFactory.decodeByteArray(raws, 0, raws.length, decodeOptions);
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
