package com.minonia.thumbnails;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.minonia.storage.HandsetStorageHandler;
import com.minonia.storage.Storage;
import com.minonia.util.LogImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThumbnailCacheManagerImplTest {

    private Context context;
    private Storage storage;
    private File cacheDir;
    private File photo;
    private ThumbnailCacheManagerImpl manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LogImpl log = new LogImpl();
        storage = new Storage(log, new HandsetStorageHandler(log, context));
        cacheDir = new File(context.getCacheDir(), "thumbs");
        photo = new File(context.getFilesDir(), "photo.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        manager = newManager();
    }

    private ThumbnailCacheManagerImpl newManager() {
        return new ThumbnailCacheManagerImpl(new LogImpl(), context, storage, cacheDir, 96, 800, 600, null);
    }

    @After
    public void tearDown() {
        manager.stop();
    }

    private BitmapDrawable load(ThumbnailCacheManagerImpl m, String uri) throws Exception {
        return m.loadLocalThumbnail(uri, -1, "0", null).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void localPhotoGetsSquareThumbnailThenComesFromCache() throws Exception {
        String uri = Uri.fromFile(photo).toString();
        BitmapDrawable first = load(manager, uri);
        assertNotNull(first);
        Bitmap bitmap = first.getBitmap();
        assertEquals(96, bitmap.getWidth());
        assertEquals(96, bitmap.getHeight());

        // the photo is gone: only the caches can answer now
        assertTrue(photo.delete());
        assertNotNull(load(manager, uri));

        // a new manager over the same folder finds it in the disk cache
        manager.stop();
        manager = newManager();
        BitmapDrawable fromDisk = load(manager, uri);
        assertNotNull(fromDisk);
        assertEquals(96, fromDisk.getBitmap().getWidth());
    }

    @Test
    public void missingPhotoGivesNoThumbnail() throws Exception {
        assertNull(load(manager, Uri.fromFile(new File(context.getFilesDir(), "none.png")).toString()));
    }

    /** A value request with a listener: a missing value is reported failed, a saved one is handed over. */
    @Test
    public void valueRequestTellsItsListener() throws Exception {
        Heard heard = new Heard();
        value(ThumbnailCacheManagerImpl$ValueLoadRequest$ValueRequestMode.GET, null, heard);
        assertEquals("failed", heard.what);
        value(ThumbnailCacheManagerImpl$ValueLoadRequest$ValueRequestMode.SAVE, "/sdcard/a.jpg", heard);
        assertEquals("/sdcard/a.jpg", heard.what);
        heard.what = null;
        value(ThumbnailCacheManagerImpl$ValueLoadRequest$ValueRequestMode.GET, null, heard);
        assertEquals("/sdcard/a.jpg", heard.what);
    }

    private void value(ThumbnailCacheManagerImpl$ValueLoadRequest$ValueRequestMode mode, String value,
            ThumbnailCacheManager$OnLoadResponseListener listener) throws Exception {
        ThumbnailCacheManagerImpl$ValueLoadRequest request = new ThumbnailCacheManagerImpl$ValueLoadRequest();
        request.requestId = request.cacheKey = "photo-key";
        request.valueMode = mode;
        request.valueType = ThumbnailCacheManagerImpl$ValueLoadRequest$ValueType.OTHER;
        request.value = value;
        retrieve(request, listener);
    }

    /** A cloud request that can't be downloaded (it has no URL) is reported failed to its listener. */
    @Test
    public void cloudRequestWithoutUrlIsReportedFailed() throws Exception {
        ThumbnailCacheManagerImpl$CloudLoadRequest request = new ThumbnailCacheManagerImpl$CloudLoadRequest();
        request.requestId = request.cacheKey = "cloud-key";
        Heard heard = new Heard();
        retrieve(request, heard);
        assertEquals("failed", heard.what);
    }

    /** A cloud thumbnail the download task finds (here already in the cache) is handed to the listener. */
    @Test
    public void downloadedCloudThumbnailReachesItsListener() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        manager.bitmapCache.cacheBitmap("cloud-key", bitmap, 1L, true);
        ThumbnailCacheManagerImpl$CloudLoadRequest request = new ThumbnailCacheManagerImpl$CloudLoadRequest();
        request.requestId = request.cacheKey = "cloud-key";
        Heard heard = new Heard();
        request.listenerRef = new WeakReference<ThumbnailCacheManager$OnLoadResponseListener>(heard);
        ThumbnailDownloadManager$ThumbnailDownloadParams params =
                new ThumbnailDownloadManager$ThumbnailDownloadParams("cloud-url", 96, 96, 96, 96, 1L);
        params.setRequest(request);
        manager.downloadManager.createTask(params).call();
        assertEquals("loaded", heard.what);
        assertEquals(bitmap, heard.drawable.getBitmap());
    }

    /** A local photo's thumbnail is handed to the listener by the retriever, and once through loadLocalThumbnail. */
    @Test
    public void localThumbnailReachesItsListener() throws Exception {
        String uri = Uri.fromFile(photo).toString();
        ThumbnailCacheManagerImpl$LocalLoadRequest request = new ThumbnailCacheManagerImpl$LocalLoadRequest();
        request.requestId = uri;
        request.cacheKey = ThumbnailCacheManagerImpl.pathMapper.getKey(uri);
        request.altKey = "0";
        request.type = -1;
        request.isLocal = true;
        request.width = request.height = 96;
        Heard heard = new Heard();
        retrieve(request, heard);
        assertEquals("loaded", heard.what);
        assertEquals(96, heard.drawable.getBitmap().getWidth());

        Heard viaManager = new Heard();
        assertNotNull(manager.loadLocalThumbnail(uri, -1, "0", viaManager).get(10, TimeUnit.SECONDS));
        assertEquals(1, viaManager.loadedTimes);
    }

    private void retrieve(ThumbnailCacheManagerImpl$LoadRequest request, ThumbnailCacheManager$OnLoadResponseListener listener)
            throws Exception {
        request.listenerRef = new WeakReference<ThumbnailCacheManager$OnLoadResponseListener>(listener);
        ThumbnailCacheManagerImpl$Retriever retriever = new ThumbnailCacheManagerImpl$Retriever();
        retriever.manager = manager;
        retriever.request = request;
        retriever.call();
    }

    /** Records how a request ended: "loaded" with its drawable (and how often), "failed" or the value. */
    private static class Heard implements ThumbnailCacheManager$OnLoadResponseListener {
        String what;
        BitmapDrawable drawable;
        int loadedTimes;

        public void onLoaded(ThumbnailCacheManager$LoadRequest request, BitmapDrawable drawable) {
            what = "loaded";
            this.drawable = drawable;
            loadedTimes++;
        }

        public void onLoadFailed(ThumbnailCacheManager$LoadRequest request, ThumbnailModelException error) {
            what = "failed";
        }

        public void onValueLoaded(ThumbnailCacheManager$LoadRequest request, String value) {
            what = value;
        }
    }
}
