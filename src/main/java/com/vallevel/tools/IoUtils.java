package com.vallevel.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copies, with an optional progress listener.
 */
public class IoUtils {

    /** Told of the progress of a stream copy. */
    public interface IStreamCopyListener {
        void onStreamCopyStart(String url);

        void onStreamCopyProgress(long copiedBytes, String url);

        void onStreamCopyEnd(String url);

        void onStreamCopyError(String url);
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return copyStream(in, out, null, 8192);
    }

    /** Copies in to out with a buffer of bufferSize bytes, telling the listener if there is one. */
    public static long copyStream(InputStream in, OutputStream out, IStreamCopyListener listener, int bufferSize)
            throws IOException {
        byte[] buffer = new byte[Math.max(1024, Math.min(bufferSize, 65536))];
        long total = 0;
        if (listener != null) {
            listener.onStreamCopyStart(null);
        }
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
                if (listener != null) {
                    listener.onStreamCopyProgress(total, null);
                }
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onStreamCopyError(null);
            }
            throw e;
        }
        if (listener != null) {
            listener.onStreamCopyEnd(null);
        }
        return total;
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        return toByteArray(in);
    }

    /** Reads the whole stream and closes it. */
    public static byte[] readFully(InputStream in) throws IOException {
        try {
            return toByteArray(in);
        } finally {
            in.close();
        }
    }
}
