package com.minonia.mct.sdk.content.extractors.settings;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.settings.WallPapers;
import com.minonia.p2p.containers.settings.Wallpaper;

import java.io.ByteArrayOutputStream;

/**
 * Reads the home-screen wallpaper as a PNG into a Wallpaper entry named "main" ("pixels" holds it
 * in Base64) and sets it back on restore.
 */
public class WallpaperIO extends SettingsIO {

    private final WallPapers wallpapers;

    public WallpaperIO(Context context) {
        this(context, new WallPapers());
    }

    public WallpaperIO(Context context, WallPapers wallpapers) {
        super(context);
        this.wallpapers = wallpapers == null ? new WallPapers() : wallpapers;
    }

    @Override
    public final String getName() {
        return "wallpapers";
    }

    public final WallPapers getWallpapers() {
        return wallpapers;
    }

    @Override
    public final void extract(ContentProgress extractionProgress) {
        try {
            Drawable drawable = WallpaperManager.getInstance(context).getDrawable();
            if (drawable == null) {
                return;
            }
            Bitmap bitmap;
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                        Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Wallpaper wallpaper = new Wallpaper();
            wallpaper.setValue("name", "main");
            wallpaper.setValue("pixels", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            wallpapers.getList().add(wallpaper);
            extractionProgress.onCategoryProgress(getName(), new ProgressInfo(1, 1));
        } catch (Exception e) {
            extractionProgress.onCategoryError(getName(), e);
        } catch (LinkageError e) {
            // a platform without the wallpaper classes: no wallpaper to move
            extractionProgress.onCategoryError(getName(), new IllegalStateException(e));
        }
    }

    /**
     * Sets the entry named "main" as the wallpaper.
     */
    public final void importWallpapers(ContentProgress restorationProgress) {
        for (Wallpaper wallpaper : wallpapers.getList()) {
            try {
                if (!"main".equals(wallpaper.getValue("name"))) {
                    continue;
                }
                byte[] pixels = wallpaper.getBytes("pixels");
                Bitmap bitmap = BitmapFactory.decodeByteArray(pixels, 0, pixels.length);
                WallpaperManager.getInstance(context).setBitmap(bitmap);
                restorationProgress.onCategoryComplete(getName(), 1);
            } catch (Exception e) {
                restorationProgress.onCategoryError(getName(), e);
            }
        }
    }
}
