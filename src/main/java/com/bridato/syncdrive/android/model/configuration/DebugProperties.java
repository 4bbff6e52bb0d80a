/*
 * Loads optional debug overrides from a properties file on removable or external storage and
 * answers typed lookups that fall back to caller-supplied defaults. The constructor resolves the
 * injected file name against the SD card or external storage directory; when that file exists, it
 * posts a notice toast to the main thread and loads the file. Each getter returns its default when
 * no file was loaded, or when the key is missing or empty.
 */
package com.bridato.syncdrive.android.model.configuration;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileInputStreamFactory;

import java.io.FileInputStream;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;

@Singleton
public class DebugProperties {
    /**
     * Stays null when no debug file exists, which makes every getter return its default.
     */
    private Properties properties = null;

    private final FileFactory fileFactory;
    private final FileInputStreamFactory fileInputStreamFactory;
    private final Storage storage;

    @Inject
    public DebugProperties(Context context, FileFactory fileFactory, FileInputStreamFactory fileInputStreamFactory, @Named("applicationDebugFile") String debugFile,
            final Storage storage, final ToastFactory toastFactory) {
        this.fileFactory = fileFactory;
        this.fileInputStreamFactory = fileInputStreamFactory;
        this.storage = storage;

        try {
            debugFile = resolveFilePath(debugFile);
            if (this.fileFactory.create(debugFile).exists()) {
                Handler handler = new Handler(context.getMainLooper());
                // The toast is posted through a handler on the main looper so that it shows on the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toastFactory.showToast("Application debug properties are present");
                    }
                });

                loadProperties(debugFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String resolveFilePath(String fileName) {
        String directory = null;

        // Prefers a mounted SD card, then the external storage directory. With neither, the bare
        // name is returned as is, e.g. "/mnt/sdcard" and "debug.properties" give
        // "/mnt/sdcard/debug.properties".
        if (Environment.MEDIA_MOUNTED.equals(this.storage.getSdCardState("DebugProperties", HandsetStorageDetectionReason.READ_ONLY_ACCESS))) {
            directory = this.storage.getSdCardDirectory("DebugProperties", HandsetStorageDetectionReason.READ_ONLY_ACCESS).getAbsolutePath();
        } else if (this.storage.getExternalStorageDirectory("DebugProperties", HandsetStorageDetectionReason.READ_ONLY_ACCESS) != null) {
            directory = this.storage.getExternalStorageDirectory("DebugProperties", HandsetStorageDetectionReason.READ_ONLY_ACCESS).getAbsolutePath();
        }

        if (directory == null) {
            return fileName;
        }

        return directory + "/" + fileName;
    }

    private boolean loadProperties(String file) {
        // The Properties object is created before reading, so a failed or partial load still
        // leaves a non-null, possibly empty or incomplete, set. The constructor ignores the
        // returned flag.
        properties = new Properties();
        FileInputStream stream = null;
        try {
            stream = fileInputStreamFactory.create(file);
            properties.load(stream);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    public final String getStringProperty(String key, String defaultValue) {
        String result = defaultValue;
        if (properties != null) {
            String tempResult = properties.getProperty(key);
            if (!TextUtils.isEmpty(tempResult)) {
                result = tempResult;
            }
        }
        return result;
    }

    public final int getIntProperty(String key, int defaultValue, int placeholderValue) {
        int result = defaultValue;
        if (properties != null) {
            String tempResult = properties.getProperty(key);
            if (!TextUtils.isEmpty(tempResult)) {
                // A non-numeric value makes parseInt throw NumberFormatException to the caller
                // instead of falling back to the default.
                result = Integer.parseInt(tempResult);
            }
        }
        return result;
    }

    public final boolean getBooleanProperty(String key, boolean defaultValue) {
        boolean result = defaultValue;
        if (properties != null) {
            String tempResult = properties.getProperty(key);
            if (!TextUtils.isEmpty(tempResult)) {
                // Any value other than "true" (ignoring case) gives false, e.g. "yes" or "1" yield
                // false rather than the default.
                result = Boolean.parseBoolean(tempResult);
            }
        }
        return result;
    }

}
