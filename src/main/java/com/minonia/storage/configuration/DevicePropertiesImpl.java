/*
 * Works out device-dependent sizing once, when the object is built. The thumbnail size in dp comes
 * from the screen size class, the storage capacity and the display. Whether thumbnail swapping is
 * enabled comes from the platform level and the total RAM. The constructor runs these steps in
 * order, and the file-cache size it computes only decides the large-thumbnail case and is not
 * kept. readTotalRam is called from the constructor and reads the context and log fields, so those
 * must be assigned before it.
 */
package com.minonia.storage.configuration;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.minonia.storage.factory.StatFsFactory;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

import java.io.RandomAccessFile;

/**
 * Implementation class for device properties.
 */
public class DevicePropertiesImpl implements DeviceProperties {

    private static final int KILOBYTE_CONST = 1024;
    /**
     * 1024 * 1024 is evaluated in int and then widened to long; the product fits, so the value is
     * 1048576.
     */
    private static final long MEGABYTE_CONST = KILOBYTE_CONST * KILOBYTE_CONST;
    private static final int LARGE_THUMBNAIL_WIDTH_DP = 164;
    private static final int LARGE_THUMBNAIL_HEIGHT_DP = 360;
    private static final int DEFAULT_THUMBNAIL_WIDTH_DP = 128;
    private static final int DEFAULT_THUMBNAIL_HEIGHT_DP = 300;
    private static final int OLD_THUMBNAIL_WIDTH_DP = 64;
    private static final int OLD_THUMBNAIL_HEIGHT_DP = 180;
    /**
     * The constructor sets both dimensions from the size table, and the height may then be raised
     * to the display's smaller side in dp; both start at zero.
     */
    private int thumbnailHeight = 0;
    private int thumbnailWidth = 0;
    /**
     * Floor for the reported RAM: readTotalRam never returns less than 256 MB, whatever it reads.
     */
    private static final long MIN_DEFAULT_RAM_SIZE = 256 * MEGABYTE_CONST;

    private final Context context;
    private final Log log;
    private final Environment environment;
    private final StatFsFactory statFsFactory;
    private final boolean preferLargeThumbnails;

    private final long totalRam;
    private final boolean thumbnailSwapEnabled;

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param log The logger to use.
     * @param environment The platform environment to use.
     * @param statFsFactory The factory to use for creating {@link StatFs}
     * instances.
     */
    public DevicePropertiesImpl(Context context, Log log,
            Environment environment, StatFsFactory statFsFactory,
            int screenLayout, boolean preferLargeThumbnails) {
        this.context = context;
        this.log = log;
        this.environment = environment;
        this.statFsFactory = statFsFactory;


        boolean mIsLargeCandidate0 = false;
        // Masking keeps only the size-class bits; small and undefined screens match none of the
        // three classes and leave the flag false.
        int displayCategory = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        if (displayCategory == Configuration.SCREENLAYOUT_SIZE_XLARGE
                || displayCategory == Configuration.SCREENLAYOUT_SIZE_LARGE
                || displayCategory == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            mIsLargeCandidate0 = true;
        }
        this.log.debug("DevicePropertiesImpl", "mIsLargeCandidate0: %b, displayCategory: %d", mIsLargeCandidate0,
                displayCategory);

        // The cache target is driven by the total capacity of the storage directory (block size
        // times block count), not by its free space.
        StatFs cacheFreeSpaceCheck = this.statFsFactory.create(Environment.getStorageDirectory().getPath());
        long blockSize = cacheFreeSpaceCheck.getBlockSize();
        long blockCount = cacheFreeSpaceCheck.getBlockCount();
        long spaceForCache = blockSize * blockCount;

        int allowedFileCacheSize; // Target size of the file caching layer.
        // Below 900 MB the target is 5 MB, above 4096 MB it is 50 MB, and in between it is 1.25%
        // of capacity clamped to 5..50 MB; for 2048 MB that gives 25.6 MB. The int casts hold
        // because 50 MB fits in an int.
        if (spaceForCache < MEGABYTE_CONST * 900) {
            allowedFileCacheSize = (int) (MEGABYTE_CONST * 5);
        } else if (spaceForCache > MEGABYTE_CONST * 4096) {
            allowedFileCacheSize = (int) (MEGABYTE_CONST * 50);
        } else {
            allowedFileCacheSize = (int) Math.min(Math.max((long)(spaceForCache * 0.0125), MEGABYTE_CONST * 5), MEGABYTE_CONST * 50);
        }
        this.log.debug("DevicePropertiesImpl", "allowedFileCacheSize: %d", allowedFileCacheSize);

        boolean mIsLargeCandidate = false;
        // The 15 MB threshold needs a capacity of at least 1200 MB (15 / 0.0125), so a 1000 MB
        // device (12.5 MB target) gets the 64x180 thumbnails even with a large screen.
        if (allowedFileCacheSize >= MEGABYTE_CONST * 15) {
            mIsLargeCandidate = mIsLargeCandidate0 & true;
        }
        this.log.debug("DevicePropertiesImpl", "mIsLargeCandidate: %b", mIsLargeCandidate);
        
        // Large candidates get 164x360 dp or 128x300 dp, depending on preferLargeThumbnails; all
        // others get 64x180 dp.
        if (mIsLargeCandidate) {
            if (preferLargeThumbnails) {
                thumbnailWidth = LARGE_THUMBNAIL_WIDTH_DP;
                thumbnailHeight = LARGE_THUMBNAIL_HEIGHT_DP;
            } else {
                thumbnailWidth = DEFAULT_THUMBNAIL_WIDTH_DP;
                thumbnailHeight = DEFAULT_THUMBNAIL_HEIGHT_DP;
            }
        }else {
            thumbnailWidth = OLD_THUMBNAIL_WIDTH_DP;
            thumbnailHeight = OLD_THUMBNAIL_HEIGHT_DP;
        }

        // Only the height is adjusted to the display, and the width keeps the table value; without
        // a window manager both table values stand.
        WindowManager manager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            Display display = manager.getDefaultDisplay();
            int smallerDimPx;
            // getSize is used from API 13, and older levels fall back to getWidth and getHeight;
            // either way the smaller side is taken, so orientation does not change the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point outDim = new Point();
                display.getSize(outDim);
                smallerDimPx = (outDim.x > outDim.y) ? outDim.y : outDim.x;
            }
            else {
                smallerDimPx = (display.getWidth() > display.getHeight()) ? display.getHeight() : display.getWidth();
            }
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // Pixels divided by density give dp: 1080 px at density 2.0 is 540 dp, which exceeds
            // 360 and becomes the height, while 720 px gives 360 and leaves the height unchanged.
            int smallerDim = (int) (smallerDimPx / dm.density);
            if (smallerDim > thumbnailHeight) {
                thumbnailHeight = smallerDim;
            }
        }

        this.preferLargeThumbnails = preferLargeThumbnails;

        this.totalRam = readTotalRam();
        // Swapping needs API 11 or later and at least 512 MB of RAM, so the 256 MB floor that
        // readTotalRam falls back to never enables it on its own.
        this.thumbnailSwapEnabled = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (totalRam >= (512 * MEGABYTE_CONST)));
        this.log.debug("DevicePropertiesImpl", "mThumbnailSwapEnabled: %b", this.thumbnailSwapEnabled);

    }

    @SuppressLint("NewApi")
    private long readTotalRam() {
        // Starting from the floor means a failed read still returns a value.
        long mTotalRam = MIN_DEFAULT_RAM_SIZE;
        try {
            // Only the first line of /proc/meminfo is read. For "MemTotal:  1024000 kB", dropping
            // " kB" and taking the last space-separated token gives 1024000, which times 1024 is
            // the size in bytes. Any read or parse failure is caught and the default is kept.
            final String line = new RandomAccessFile("/proc/meminfo", "r").readLine();
            final String totalStr = line.split(" kB")[0];
            final String[] totalParts = totalStr.split(" ");
            // Assume the value is last on the line
            mTotalRam = Long.parseLong(totalParts[totalParts.length - 1]) * KILOBYTE_CONST;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From API 16, the ActivityManager total replaces the /proc value whenever the service is
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
                mTotalRam = memoryInfo.totalMem;
                log.debug("DevicePropertiesImpl", "version 16,  memoryInfo.totalMem: %d", memoryInfo.totalMem);
            }
        }
        // The clamp comes after both sources, so neither can report less than the floor.
        if (mTotalRam < MIN_DEFAULT_RAM_SIZE) {
            log.debug("DevicePropertiesImpl", "The read tm is less than MIN_DEFAULT_RAM_SIZE: %d, " +
                    "correct it now", MIN_DEFAULT_RAM_SIZE);
            mTotalRam = MIN_DEFAULT_RAM_SIZE;
        }
        log.debug("DevicePropertiesImpl", "ram size: %d", mTotalRam);
        return mTotalRam;
    }
}
