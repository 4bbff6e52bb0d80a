package com.minonia.p2p.io;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.containers.Item;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several items in one stream, as served by /getItemsZipped. Each entry is a 4-byte big-endian
 * header length, the header (UTF-8 JSON: the item's fields, "length" of the content and
 * "status" 200, or 410 for an unknown id) and then the content bytes; a header length of 0 ends
 * the stream.
 * The server side builds the stream from item ids. The client side reads the first header when
 * it is made (getHeader()) and moves on with nextEntry(); read() returns the current entry's
 * content.
 */
public class ItemContainerStream extends InputStream {
    private final InputStream in;
    private final boolean reading;
    private long remaining;
    private JSONObject header;

    /** Server side: the container of the given items. */
    public ItemContainerStream(List<String> ids, IServerCallback callback) throws IOException, JSONException {
        List<InputStream> parts = new ArrayList<InputStream>();
        for (String id : ids) {
            Item item = callback.getItem(id);
            File file = item == null ? null : new File(item.getPath());
            JSONObject header;
            if (file == null || !file.isFile()) {
                header = new JSONObject();
                header.put("id", id);
                header.put("status", 410);
                header.put("length", 0);
                parts.add(headerStream(header));
            } else {
                header = item.toJson();
                header.put("status", 200);
                header.put("length", file.length());
                parts.add(headerStream(header));
                parts.add(new LazyFileStream(file));
            }
        }
        parts.add(new ByteArrayInputStream(new byte[4]));
        this.in = new SequenceInputStream(Collections.enumeration(parts));
        this.reading = false;
    }

    /** Client side: reads a container received from the server, up to its first header. */
    public ItemContainerStream(InputStream in) throws IOException, JSONException {
        this.in = new DataInputStream(in);
        this.reading = true;
        nextEntry();
    }

    /** Client side: the header of the current entry, null at the end of the container. */
    public final JSONObject getHeader() {
        return header;
    }

    private static InputStream headerStream(JSONObject header) throws IOException {
        byte[] h = header.toString().getBytes("UTF-8");
        byte[] b = new byte[4 + h.length];
        b[0] = (byte) (h.length >>> 24);
        b[1] = (byte) (h.length >>> 16);
        b[2] = (byte) (h.length >>> 8);
        b[3] = (byte) h.length;
        System.arraycopy(h, 0, b, 4, h.length);
        return new ByteArrayInputStream(b);
    }

    /**
     * Client side: skips what is left of the current entry and reads the next header.
     * @return the header, or null at the end of the container.
     */
    public final JSONObject nextEntry() throws IOException, JSONException {
        while (remaining > 0) {
            long n = in.skip(remaining);
            if (n <= 0) {
                if (in.read() == -1) {
                    throw new EOFException();
                }
                n = 1;
            }
            remaining -= n;
        }
        DataInputStream data = (DataInputStream) in;
        int length = data.readInt();
        if (length == 0) {
            header = null;
            return null;
        }
        byte[] h = new byte[length];
        data.readFully(h);
        header = new JSONObject(new String(h, "UTF-8"));
        remaining = header.optLong("length", 0);
        return header;
    }

    @Override
    public int read() throws IOException {
        if (!reading) {
            return in.read();
        }
        if (remaining <= 0) {
            return -1;
        }
        int c = in.read();
        if (c == -1) {
            throw new EOFException();
        }
        remaining--;
        return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (!reading) {
            return in.read(b, off, len);
        }
        if (remaining <= 0) {
            return -1;
        }
        int n = in.read(b, off, (int) Math.min(len, remaining));
        if (n == -1) {
            throw new EOFException();
        }
        remaining -= n;
        return n;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    /** Opens the file only when the stream reaches it, so no file stays open before. */
    private static final class LazyFileStream extends InputStream {
        private final File file;
        private InputStream stream;

        LazyFileStream(File file) {
            this.file = file;
        }

        private InputStream stream() throws IOException {
            if (stream == null) {
                stream = new FileInputStream(file);
            }
            return stream;
        }

        @Override
        public int read() throws IOException {
            return stream().read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return stream().read(b, off, len);
        }

        @Override
        public void close() throws IOException {
            if (stream != null) {
                stream.close();
            }
        }
    }
}
