/*
 * Produces thumbnail bitmaps for local pictures and videos. For a picture with both handset
 * storages mounted it decodes straight from the content URI; otherwise, and always for videos, it
 * first asks MediaStore for a stored thumbnail through reflection, with URI decoding as the
 * fallback for pictures. The result is then scaled to the configured size and rotated by the
 * orientation string. createSquareThumbnail takes a video frame through a MediaMetadataRetriever
 * resolved in the constructor and center-crops it. Those Method fields are set only at
 * construction, so a failed lookup disables video frames for the instance's lifetime.
 */
package com.minonia.thumbnails;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LocalThumbnailsFactory
{
    private Log log;
    private Context context;
    private Storage storage;
    private Class<?> metadataRetrieverClass;
    private Method setDataSourceUriMethod;
    private Method setDataSourceMethod;
    private Method getFrameAtTimeMethod;
    private Method releaseMethod;
    private Field optionField;
    /**
     * True only when the class and all three methods resolved; createVideoThumbnail returns null
     * while it is false.
     */
    private boolean canUseMediaMetadataRetriever;
    private boolean hasOptionArgument;
    private PictureHelper pictureHelper;
    private ThumbnailConfigHelper thumbnailConfig;

    public LocalThumbnailsFactory(Log log, Context context, Storage storage, PictureHelper pictureHelper, ThumbnailConfigHelper thumbnailConfig) {
        this.log = log;
        this.context = context;
        this.storage = storage;
        this.pictureHelper = pictureHelper;
        this.thumbnailConfig = thumbnailConfig;
        // Any lookup failure lands in the catch and leaves canUseMediaMetadataRetriever false, so
        // the instance still serves picture thumbnails.
        try {
            // Video frames come from MediaMetadataRetriever: setDataSource(path), getFrameAtTime(), release().
            this.metadataRetrieverClass = Class.forName("android.media.MediaMetadataRetriever");
            this.setDataSourceUriMethod = this.metadataRetrieverClass.getMethod("setDataSource", String.class);
            this.getFrameAtTimeMethod = this.metadataRetrieverClass.getMethod("getFrameAtTime");
            this.releaseMethod = this.metadataRetrieverClass.getMethod("release");
            this.canUseMediaMetadataRetriever = true;
        } catch (Exception e) {
            this.log.w("LocalThumbnailsFactory", "MediaMetadataRetriever not usable: %s", e);
        }
    }
    
	/**
	 * Returns a bitmap of the configured width and height, or null when neither MediaStore nor
	 * decoding yields one. Reflection failures during the MediaStore lookup propagate as the
	 * declared exceptions, but an InvocationTargetException from getThumbnail itself is swallowed
	 * and treated as no thumbnail. orientation must be null or a numeric degree string, because
	 * rotation parses it as a float.
	 */
	public final Bitmap createThumbnail(Uri mediaUri, long mediaId, boolean isPicture, String orientation, byte[] inTempStorage) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, IllegalArgumentException, SecurityException, NoSuchFieldException {
        Bitmap bitmap = null;
        boolean needRotate = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Both roots must be non-null and both states mounted; if any check fails, pictures go
        // through MediaStore as videos always do.
        if (isPicture  && this.storage.getPrimaryStorageRoot("LocalThumbnailsFactory", HandsetStorageDetectionReason.READ_ONLY_ACCESS) != null &&  this.storage.getSecondaryStorageRoot("LocalThumbnailsFactory", HandsetStorageDetectionReason.READ_ONLY_ACCESS) != null && this.storage.getPrimaryStorageState("LocalThumbnailsFactory", HandsetStorageDetectionReason.READ_ONLY_ACCESS).equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED) && this.storage.getSecondaryStorageState("LocalThumbnailsFactory", HandsetStorageDetectionReason.READ_ONLY_ACCESS).equals(android.os.Environment.MEDIA_MOUNTED))
        {
            // Storage is mounted: the picture thumbnail is decoded directly below instead of through MediaStore
        }
        else
        {
            Method getThumbnailsMethod = null;
            Object[] params = null;
            int kind = 0;
            // Signature shared by the image and video getThumbnail methods: resolver, media id,
            // thumbnail kind and decode options.
            Class<?>[] paramTypes = { ContentResolver.class, long.class, int.class, BitmapFactory.Options.class };
            if (isPicture)
            {
                getThumbnailsMethod = MediaStore.Images.Thumbnails.class.getMethod("getThumbnail", paramTypes);
                // Marks the MediaStore picture result for rotation by the orientation string after
                // scaling.
                needRotate = true;
                kind = this.thumbnailConfig.getPictureThumbnailKind();
            }
            else
            {
                Class<?> klazzThumb = Class.forName("android.provider.MediaStore$Video$Thumbnails");
                getThumbnailsMethod = klazzThumb.getMethod("getThumbnail", paramTypes);
                // The config supplies a constant name, and that static int field on
                // MediaStore.Video.Thumbnails becomes the kind; an unknown name throws
                // NoSuchFieldException to the caller.
                String value = this.thumbnailConfig.getVideoThumbnailKindName();
                Field f1 = klazzThumb.getField(value);
                kind = f1.getInt(null);
            }
            params = new Object[] { this.context.getContentResolver(), mediaId, kind, options };
            this.log.d("LocalThumbnailsFactory", "getThumbnailsMethod.invoke>>");
            try
            {
                // getThumbnail is static, so the receiver is null; a failure inside it only prints
                // the trace and leaves bitmap null.
                bitmap = (Bitmap) getThumbnailsMethod.invoke(null, params);
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            this.log.d("LocalThumbnailsFactory", "<<getThumbnailsMethod.invoke");
        }
        // Reached both when storage is mounted and when MediaStore returned nothing for a picture;
        // videos never take this fallback.
        if (bitmap == null && isPicture)
        {
            this.log.d("LocalThumbnailsFactory", "createPictureThumbnail>>");
            ContentResolver resolver = this.context.getContentResolver();
			// The picture is decoded at thumbnail size and rotated here, so needRotate is cleared
			// to keep the rotation from being applied a second time.
			bitmap = this.pictureHelper.createPictureFromUri(resolver, mediaUri, this.thumbnailConfig.getThumbnailWidth(), this.thumbnailConfig.getThumbnailHeight(), inTempStorage);
			if (bitmap != null) {
				bitmap = rotateBitmap(bitmap, orientation);
			}
            this.log.d("LocalThumbnailsFactory", "<<createPictureThumbnail");
            needRotate = false;
        }
        if (bitmap != null)
        {
            // Stretches to the exact configured size without keeping the aspect ratio; for
            // example, a 320x240 source with a 96x96 config becomes 96x96.
            bitmap = Bitmap.createScaledBitmap(bitmap, this.thumbnailConfig.getThumbnailWidth(), this.thumbnailConfig.getThumbnailHeight(), true);
            if (needRotate && !"0".equals(orientation))
            {
				bitmap = rotateBitmap(bitmap, orientation);
            }
        }
        try
        {
            // Static reset on a framework class reached by reflection; every reflection failure is
            // logged and ignored, so the thumbnail is still returned.
            Class<?> klazz = Class.forName("android.media.MiniThumbFile");
            Method m = klazz.getMethod("reset");
            m.invoke(null, (Object[]) null);
        }
        catch (ClassNotFoundException e)
        {
            this.log.w("LocalThumbnailsFactory", "e: %s", e);
        }
        catch (SecurityException e)
        {
            this.log.w("LocalThumbnailsFactory", "e: %s", e);
        }
        catch (NoSuchMethodException e)
        {
            this.log.w("LocalThumbnailsFactory", "e: %s", e);
        }
        catch (IllegalArgumentException e)
        {
            this.log.w("LocalThumbnailsFactory", "e: %s", e);
        }
        catch (IllegalAccessException e)
        {
            this.log.w("LocalThumbnailsFactory", "e: %s", e);
        }
        catch (InvocationTargetException e)
        {
            this.log.w("LocalThumbnailsFactory", "e: %s", e);
        }

        return bitmap;
    }

	/**
	 * Returns the frame from getFrameAtTime() for the file path, or null if the retriever is
	 * unavailable or a reflective call fails. A new retriever is created on every call.
	 */
	private Bitmap createVideoThumbnail(String path) {
        this.log.v("LocalThumbnailsFactory", "createVideoThumbnail()");
        Bitmap bitmap = null;
        if (this.canUseMediaMetadataRetriever)
        {
            try
            {
                Object mediaMetadataRetriever = this.metadataRetrieverClass.getConstructor().newInstance();
                if (hasOptionArgument) {
                    int option = this.optionField.getInt(null);
                    this.setDataSourceMethod.invoke(mediaMetadataRetriever, option);
                }
                this.setDataSourceUriMethod.invoke(mediaMetadataRetriever, new Object[] { path });
                bitmap = (Bitmap) this.getFrameAtTimeMethod.invoke(mediaMetadataRetriever, new Object[] { });
                this.releaseMethod.invoke(mediaMetadataRetriever, new Object[] {});
            }
            catch (SecurityException e)
            {
                this.log.v("LocalThumbnailsFactory", "Exception caught when trying to retrieve thumbnail from mMediaMetadataRetriever");
            }
            catch (NoSuchMethodException e)
            {
                this.log.v("LocalThumbnailsFactory", "NoSuchMethodException caught when trying to retrieve thumbnail from mMediaMetadataRetriever");
            }
            catch (IllegalArgumentException e)
            {
                this.log.v("LocalThumbnailsFactory", "IllegalArgumentException caught when trying to retrieve thumbnail from mMediaMetadataRetriever");
            }
            catch (InstantiationException e)
            {
                this.log.v("LocalThumbnailsFactory", "InstantiationException caught when trying to retrieve thumbnail from mMediaMetadataRetriever");
            }
            catch (IllegalAccessException e)
            {
                this.log.v("LocalThumbnailsFactory", "IllegalAccessException caught when trying to retrieve thumbnail from mMediaMetadataRetriever");
            }
            catch (InvocationTargetException e)
            {
                this.log.v("LocalThumbnailsFactory", "InvocationTargetException caught when trying to retrieve thumbnail from mMediaMetadataRetriever");
                this.log.v("LocalThumbnailsFactory", "InvocationTargetException: %s", new Object[] { e.getTargetException() });
                e.printStackTrace();
            }
        }
        else
        {
            this.log.e("LocalThumbnailsFactory", "mCanUsemediaMetadataRetriever = false");
        }

        return bitmap;
    }

	/**
	 * Center-crops the video frame and draws it into a new ARGB_8888 bitmap whose two sides both
	 * equal the configured thumbnail width; returns null when no frame was obtained.
	 */
	public final Bitmap createSquareThumbnail(String path) {
        Bitmap bitmap = createVideoThumbnail(path);
        if (bitmap != null) {
			Bitmap out = Bitmap.createBitmap(this.thumbnailConfig.getThumbnailWidth(), this.thumbnailConfig.getThumbnailWidth(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(out);
            
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int left, right, top, bottom;
            // Trims the longer side evenly around the center: a 640x480 frame gives left 80, right
            // 560, top 0, bottom 480, a 480x480 region.
            if (w >= h) {
                left = (w - h) / 2;
                right = left + h;
                top = 0;
                bottom = h;
            } else {
                left = 0;
                right = w;
                top = (h - w) / 2;
                bottom = top + w;
            }
            
            Rect srcRect = new Rect(left, top, right, bottom);
            Rect dstRect = new Rect(0, 0, out.getWidth(), out.getHeight());
            
            // the Filter flag is useful when you might be scaling the bitmap. Without the filter, scaling can introduce aliasing,
            // i.e. hard edges may be visible in the resulting image. With the filter, such edges are smoothed out.
            canvas.drawBitmap(bitmap, srcRect, dstRect, new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG|Paint.FILTER_BITMAP_FLAG));
            // The frame is only a drawing source, so it is recycled once drawn and only out
            // survives.
            bitmap.recycle();
            
            return out;
        } else {
            return null;
        }
    }
	
	/**
	 * Rotates by the orientation parsed as degrees into a new bitmap; a null bitmap, a null
	 * orientation or "0" returns the argument itself. For "90", a 100x50 bitmap comes back 50x100,
	 * and a non-numeric string throws NumberFormatException.
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, String orientation) {
		if (bitmap == null || orientation == null || orientation.equals("0")) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(Float.parseFloat(orientation));
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return bitmap;
	}
}
