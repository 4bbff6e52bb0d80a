/*
 * Downloads one cloud file over OkHttp to a path that mirrors it under the configured cache
 * directory, and returns that local path only when the whole expected size arrived. doTransfer()
 * builds the request from the configured headers plus an Authorization header made from the token
 * the CloudAuthHelper already holds. It streams the body through a shared buffer while reporting
 * progress and deletes any incomplete file. cancel() sets a volatile flag that the read loop
 * checks and aborts the active call. toFile() turns the returned path into a File that carries its
 * local size.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import android.text.TextUtils;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.TransferCallback;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Downloads a file from the cloud into the cache directory.
 * <p>
 * When the download is incomplete, the local file is deleted again.
 */
public class DownloadTransferOperation extends TransferOperation {
    /**
     * One 32 KB buffer per instance, reused for every read.
     */
    private final byte[] buffer;
    /**
     * Volatile so the read loop sees a cancel() made from another thread.
     */
    private volatile boolean cancelled = false;

    /**
     * The call in progress, kept so cancel() can abort it; cancel() clears it afterwards.
     */
    private Call call = null;

    public DownloadTransferOperation(Log log, DvConfiguration configuration,
                                     CloudAuthHelper authHelper, DvApi api) {
        super(log, configuration, authHelper, api);
        this.buffer = new byte[32768];
    }

    @Override
    protected final File toFile(Object path) {
        // Non-strings and empty strings give null. java.io.File.length() returns 0 for a missing
        // path, so the size is then 0.
        if (path instanceof String) {
            String pathStr = (String) path;
            if (!TextUtils.isEmpty(pathStr)) {
                File file = new File(pathStr);
                try {
                    java.io.File f = new java.io.File(file.getPath());
                    // the size of the file must be set correctly
                    file.setSize(f.length());
                } catch (Exception e) {
                    // the file is returned without its size
                }
                return file;
            }
        }
        return null;
    }

    @Override
    public final void cancel() {
        this.cancelled = true;
        // When there is no call yet, only the flag is set, and that flag stops the read loop once
        // it starts.
        if (this.call != null) {
            log.debug("TransferOperation", "Downloads, cancelTransfer");
            // The read loop also checks 'cancelled', in case the call is set after this method ran.
            call.cancel();
            call = null;
        }
    }


    private void reportProgress(long bytesTransferred) {
        log.debug("TransferOperation", "Downloads, bytesTransferred=%d (total=%d)", bytesTransferred, progress.getTotal());
        // The callback is held weakly; once it has been collected, progress is still recorded but
        // no one is notified.
        WeakReference<TransferCallback> ref = this.callbackRef;
        TransferCallback cb = ref == null ? null : ref.get();
        progress.setTransferred(bytesTransferred);
        if (cb != null) {
            cb.onProgress(progress);
        }
    }

    private static boolean isInsideDirectory(java.io.File baseDir, String path) {
        try {
            String base = baseDir.getCanonicalPath();
            // The trailing separator stops "/data/cache2/x" from matching the base "/data/cache".
            // The base directory itself also fails the check.
            if (!base.endsWith(java.io.File.separator)) {
                base = base + java.io.File.separator;
            }
            // Canonical paths resolve "..", so "/data/cache/../x" becomes "/data/x" and is
            // rejected. An IOException counts as outside.
            String target = new java.io.File(path).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected final Object doTransfer(File transferFile, TransferCallback cb)
            throws RemoteStorageManagerException, AuthenticationException {
        String download = null;
        String cacheDir = configuration.getCacheDirectory().getAbsolutePath();
        // One trailing slash is removed, so a cache of "/data/cache/" and a path of "/a/b.txt"
        // join as "/data/cache/a/b.txt".
        if (cacheDir.endsWith("/")) {
            cacheDir = cacheDir.substring(0, cacheDir.length() - 1);
        }
        String localFilePath = cacheDir + transferFile.getPath();
        log.debug("TransferOperation", "Downloads: localFilePath=%s", localFilePath);
        if (!isInsideDirectory(configuration.getCacheDirectory(), localFilePath)) {
            log.debug("TransferOperation", "Local file path is outside the cache directory: %s", localFilePath);
            return null;
        }
        // The expected size is both the progress total and the size checked at the end of the
        // stream.
        progress.setTotal(transferFile.getSize());

        // The cast requires a CloudFile; any other File subtype throws ClassCastException here.
        String downloadURL = ((CloudFile) transferFile).getDownloadUrl();
        Request.Builder builder = new Request.Builder().url(downloadURL);
        Map<String, String> headers = configuration.getHeaders();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        // The header carries the token in the form the configuration gives it.
        final String token = authHelper.getToken().getToken();
        builder.addHeader("Authorization", configuration.getAuthorizationHeader(token));
        Request request = builder.build();
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setReadTimeout(120, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(120, TimeUnit.SECONDS);
        httpClient.setConnectTimeout(120, TimeUnit.SECONDS);
        Response fileResponse = null;
        long bytesTransferred = 0;
        FileOutputStream fos = null;
        try {
            reportProgress(0L);
            log.debug("TransferOperation", "Executing download request for URL %s", downloadURL);
            this.call = httpClient.newCall(request);
            // An IOException, including one caused by cancel(), leaves fileResponse null and
            // statusCode -1.
            fileResponse = this.call.execute();
            log.debug("TransferOperation", "Download request executed.");
        } catch (IOException e) {
            log.debug("TransferOperation", "Executing download request failed.");
        }
        int statusCode = fileResponse == null ? -1 : fileResponse.code();
        // Auth failures are thrown before any local file is touched; -1 and other statuses are
        // only logged below.
        if (statusCode == 403 || statusCode == 401) {
            throw new AuthenticationException("Authentication Error in downloads");
        }
        if (statusCode == 200) {
            java.io.File localFile = new java.io.File(localFilePath);
            // An older copy is removed first, so a failed download cannot leave stale content at
            // this path.
            if (localFile.exists()) {
                localFile.delete();
            }
            String dirName = localFilePath.substring(0, localFilePath.lastIndexOf(java.io.File.separator));
            java.io.File dir = new java.io.File(dirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The check also covers a mkdirs() call that failed.
            if (dir.exists() && dir.isDirectory()) {
                try {
                    java.io.File localFileInput = new java.io.File(localFilePath);
                    fos = new FileOutputStream(localFileInput);
                    ResponseBody body = fileResponse == null ? null : fileResponse.body();
                    InputStream is = body == null ? null : body.byteStream();
                    if (is != null) {
                        try {
                            // The loop stops between reads once cancelled; download stays null, so
                            // the partial file is deleted below.
                            while (!cancelled) {
                                try {
                                    int cnt = is.read(buffer);
                                    if (cnt ==0) {
                                        log.debug("TransferOperation", "cnt==0, continue loop");
                                    }  else if (cnt < 0) {
                                        log.debug("TransferOperation", "cnt<0, break loop");
                                        // Check if we got the entire file.
                                        if (bytesTransferred != transferFile.getSize()) {
                                            log.debug("TransferOperation", "bytesTransferred!=file.getSize()! %d vs %d", bytesTransferred, transferFile.getSize());
                                        } else {
                                            download = localFilePath;
                                            log.debug("TransferOperation", "Download result set to %s", download);
                                        }
                                        break;
                                    } else {
                                        log.debug("TransferOperation", "cnt==%d, write to file, continue loop", cnt);
                                        fos.write(buffer, 0, cnt);
                                        bytesTransferred += cnt;
                                        reportProgress(bytesTransferred);

                                    }
                                } catch (IOException e) {
                                    // a failed read or write ends the download
                                    break;
                                }
                            }
                        } finally {
                            try {
                                is.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    } else {
                        log.debug("TransferOperation", "Null input stream in download (bodyIsNull==%b, responseIsNull==%b, statusCode=%d)", (body == null),
                                (fileResponse == null), statusCode);
                    }
                } catch (IOException e) {
                    log.debug("TransferOperation", "Could not create FileOutputStream for %s", localFilePath);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
            } else {
                log.debug("TransferOperation", "Could not create directory: %s", dirName);
            }
        } else {
            log.debug("TransferOperation", "Unsupported status code in downloads: %d", statusCode);
        }

        // A cancel, a short read, an I/O error, a status other than 200, 401 or 403, or a missing
        // directory or stream all leave download null. The file is then removed, so only complete
        // downloads stay in the cache.
        if (download == null) {
            java.io.File file = new java.io.File(localFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
        return download;
    }
}
