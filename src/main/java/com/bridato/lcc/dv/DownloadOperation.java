/*
 * Downloads one remote file into a local path. It resumes a partial copy by asking for the missing
 * bytes with an HTTP byte range, and can check a SHA-256 afterwards. run() first works out how
 * many bytes are already on disk, then builds a GET for the remaining range through one of two
 * Content request builders and runs it. The RESTCallback from createCallback appends the response
 * body to localPath, reads totalSize from the Content-Range header and records failures in a
 * one-slot array that run() inspects once the request returns. Results reach the caller only
 * through the LCCCallback, as onError or as a 200 onResponse.
 */
package com.bridato.lcc.dv;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.user.useruid.repository.repository.snapshot.snapshotuid.Content;
import com.bridato.lcc.platform.FileInputStream;
import com.bridato.lcc.platform.FileOutputStream;
import com.bridato.lcc.platform.FileStreamFactory;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

import java.io.IOException;
import java.io.InputStream;

public class DownloadOperation implements LCCOperation {
    /**
     * Request built by run(); it is replaced on each run.
     */
    private RESTOperation operation;
    LCCCallback callback;
    /**
     * Full remote length in bytes; it stays -1 until a Content-Range header with a parseable total
     * has been seen.
     */
    long totalSize;

    /**
     * Bytes already in localPath. It grows as the callback appends chunks, and it is the start of
     * the next requested range.
     */
    long downloadedBytes;
    FileStreamFactory fileStreamFactory;
    private HttpUtils httpUtils;
    /**
     * Chunk size for both the download copy loop and countLocalBytes.
     */
    int bufferSize;
    private Platform platform;
    private RESTDispatcher dispatcher;
    private Object tag;
    private String snapshotUid;
    private String folderUid;
    private String fileUid;
    private String path;
    private String repository;
    private String localPath;
    private String expectedChecksum;
    private DVOperationFactory operationFactory;
    /**
     * Cleared at the start of run() and checked between steps and inside the copy loop; volatile
     * so that a value written by another thread is seen.
     */
    volatile boolean cancelled;

    Log log;

    /**
     * Downloads the file at path in repository into localPath. downloadedBytes is how much of it an
     * earlier run left in localPath (0 for a new download, which refuses an existing file); the
     * rest is asked for with a byte range. expectedChecksum, when set, is the SHA-256 the whole
     * file must have.
     */
    public DownloadOperation(DVOperationFactory operationFactory, String repository, String path, String localPath,
            long downloadedBytes, String expectedChecksum, Object tag, LCCCallback callback, Log log) {
        this.operationFactory = operationFactory;
        this.platform = operationFactory.platform;
        this.fileStreamFactory = platform.getFileStreamFactory();
        this.dispatcher = operationFactory.dispatcher;
        this.httpUtils = operationFactory.httpUtils;
        this.repository = repository;
        this.path = path;
        this.localPath = localPath;
        this.downloadedBytes = downloadedBytes;
        this.expectedChecksum = expectedChecksum;
        this.tag = tag;
        this.callback = callback;
        this.log = log;
        this.totalSize = -1;
        this.bufferSize = 8192;
    }

    public void run()
    {
        cancelled = false;
        try
        {
            // an existing local file is only allowed when resuming a partial download
            if (fileExists(localPath)) {
                if (downloadedBytes == 0) {
                    callback.onError(new IllegalStateException(localPath + " already exists"));
                    return;
                } else {
                    // The file decides, not the passed count: the resume point becomes the byte
                    // length actually found on disk.
                    downloadedBytes = countLocalBytes();
                }
            } else {
                // With no local file there is nothing to resume, so any passed count is dropped
                // and the range starts at 0.
                downloadedBytes = 0;
            }


            if (cancelled) {
                return;
            }


            // only request the remaining bytes when the file is not yet complete
            if (totalSize == -1 || downloadedBytes < totalSize) {
                if (cancelled) {
                    return;
                }

                // With 1000 bytes on disk the header is "bytes=1000-", an open-ended range from
                // that offset to the end.
                final String range = "bytes=" + downloadedBytes + "-";
                // One-element array so that the anonymous callback can hand an error back to this
                // method.
                final Throwable[] errors = {null};
                // The snapshot builder is used when snapshotUid is set; otherwise the repository
                // file builder is used, which also takes folderUid and fileUid.
                if (snapshotUid != null) {
                    operation = new Content(dispatcher, httpUtils,
                            operationFactory.getDefaultServer(), null, null, snapshotUid, repository, operationFactory.getUserUid())
                            .getContent(false, tag, createCallback(errors), operationFactory.getContentType(), range,
                            path, null, "*/*");
                } else {
                    operation = new com.bridato.lcc.dv.user.useruid.repository.repository
                            .file.Content(dispatcher, httpUtils,
                            operationFactory.getDefaultServer(), null, null, repository, operationFactory.getUserUid())
                            .getContent(false, tag, createCallback(errors), operationFactory.getContentType(),
                            range, path, folderUid, fileUid, null, "*/*");
                }
                // errors[0] is read right after this returns, so the code relies on the callback
                // having run by then.
                operation.run();


                // After cancellation nothing is reported to the callback, neither success nor
                // error.
                if (cancelled) {
                    return;
                }

                if (errors[0] != null) {
                    callback.onError(errors[0]);
                    return;
                }
            }

            // Also reached when no bytes were requested, so an already complete file is still
            // verified.
            if (!verifyChecksum()) {
                callback.onError(new RuntimeException("Downloaded file's checksum was incorrect"));
                return;
            }
            callback.onResponse(new LCCResponse(200, new KeyValuePair[0], null, null));
        }
        catch (Throwable t)
        {
            // Any failure, including an IOException while hashing, is converted by ThrowableMapper
            // before reaching onError.
            callback.onError(ThrowableMapper.mapThrowable(t));
        }

    }

    /**
     * Returns true when no checksum is expected. Otherwise it hashes the whole local file and
     * compares with equals, so both strings must match exactly, including letter case.
     */
    private boolean verifyChecksum() throws IOException {
        if (expectedChecksum != null) {
            String actual = DVOperationFactory.computeSha256(platform, localPath);
            if (!expectedChecksum.equals(actual))
            {
                return false;
            }
        }
        return true;
    }

    private RESTCallback createCallback(final Throwable[] errors) {
        return new RESTCallback() {
            @Override
            public final void onResponse(RESTResponse restResponse) {
                FileOutputStream out = null;
                try {
                    InputStream in;

                    // Only a response whose header yields a number sets the total; later runs on
                    // the same object keep it.
                    if (totalSize == -1) {
                        String contentRangeHeader = null;
                        // determine the total size of the remote file by getting the content range header
                        KeyValuePair[] pairs = restResponse.getHeaders();
                        for (int i = 0; i < pairs.length; i++) {
                            KeyValuePair pair = pairs[i];
                            if (pair.getKey().equalsIgnoreCase("Content-Range")) {
                                contentRangeHeader = pair.getValue();
                                break;
                            }
                        }
                        // Example: "bytes 1000-4999/5000" yields "5000" after the slash. A total
                        // of "*" or other text fails to parse, and totalSize stays -1.
                        if ((contentRangeHeader != null) && (contentRangeHeader.indexOf("/") != -1))
                        {
                            String lengthString = contentRangeHeader.substring(contentRangeHeader.indexOf("/") + 1);
                            try {
                                totalSize = Integer.parseInt(lengthString);
                            }
                            catch (NumberFormatException nfe) {
                            }
                        }
                    }
                    // Opened in append mode so that the new bytes follow the partial file instead
                    // of replacing it.
                    out = fileStreamFactory.openOutputStream(getLocalPath(), true); // append
                    in = restResponse.getInputStream();
                    byte[] buffer = new byte[bufferSize];
                    int count;
                    // cancelled is tested after each read, so a chunk read just after cancellation
                    // is dropped without being written.
                    while ((count = in.read(buffer)) != -1 && !cancelled) {
                        out.write(buffer, 0, count);
                        // Flushing every chunk keeps the file length in step with downloadedBytes,
                        // which a later resume recounts from disk.
                        out.flush();

                        downloadedBytes += count;
                    }
                } catch (Throwable t) {
                    // Read and write failures are logged and stored in errors[0] for run() to
                    // report, not thrown.
                    log.error("DownloadOperation", t.getMessage(), t);
                    errors[0] = t;
                } finally {
                    // A close failure is only logged and does not replace an error already stored.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        log.error("DownloadOperation", e.getMessage(), e);
                    }
                }
            }

            @Override
            public final void onError(Throwable throwable) {
                // Request errors overwrite any earlier value in the slot.
                errors[0] = throwable;
            }
        };
    }

    /**
     * A file counts as existing when it can be opened for reading. Any IOException, including one
     * for an unreadable file, reads as absent.
     */
    private boolean fileExists(String filePath) {
        try {
            fileStreamFactory.openInputStream(filePath).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Gets the length by reading the whole file in bufferSize chunks. An IOException during open
     * or read is printed and the count so far is returned (0 if opening failed), but one from
     * close propagates.
     */
    private long countLocalBytes() throws IOException {
        long total = 0;
        FileInputStream in = null;
        try {
            in = platform.getFileStreamFactory()
                    .openInputStream(localPath);
            byte[] buffer = new byte[bufferSize];
            int count;
            while ((count = in.read(buffer)) >= 0) {
                total += count;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return total;
    }

    /**
     * Also the target that the callback appends to.
     */
    public final String getLocalPath() {
        return localPath;
    }
}
