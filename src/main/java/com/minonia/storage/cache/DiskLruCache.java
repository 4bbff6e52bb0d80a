package com.minonia.storage.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A size-bounded cache of files in one folder. Each entry has valueCount values stored as
 * "key.index"; an edit writes "key.index.tmp" files and commit renames them. When the total size
 * passes maxSize, the least recently used entries are deleted. The entry order is rebuilt from the
 * files' modification times when the cache is opened.
 */
public final class DiskLruCache {

    private final File initDir;
    private final File directory;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(16, 0.75f, true);
    private long size;
    private boolean closed;

    private DiskLruCache(File initDir, File directory, int appVersion, int valueCount, long maxSize) {
        this.initDir = initDir;
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating it when needed. initDir, when not null, is a folder
     * whose files seed an empty cache (a cache shipped or prepared beforehand).
     */
    public static DiskLruCache open(File initDir, File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        DiskLruCache cache = new DiskLruCache(initDir, directory, appVersion, valueCount, maxSize);
        cache.load();
        return cache;
    }

    private synchronized void load() throws IOException {
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File[] files = directory.listFiles();
        if ((files == null || files.length == 0) && initDir != null && initDir.isDirectory()) {
            File[] seeds = initDir.listFiles();
            if (seeds != null) {
                for (File seed : seeds) {
                    copy(seed, new File(directory, seed.getName()));
                }
            }
            files = directory.listFiles();
        }
        entries.clear();
        size = 0;
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".tmp")) {
                file.delete();
                continue;
            }
            int dot = name.lastIndexOf('.');
            if (dot <= 0 || !name.substring(dot + 1).equals("0")) {
                continue;
            }
            String key = name.substring(0, dot);
            long length = 0;
            for (int i = 0; i < valueCount; i++) {
                length += valueFile(key, i).length();
            }
            entries.put(key, length);
            size += length;
        }
        trimToSize();
    }

    private static void copy(File from, File to) throws IOException {
        if (!from.isFile()) {
            return;
        }
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private File valueFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private void checkKey(String key) {
        if (key == null || key.length() == 0 || key.contains("/") || key.contains(File.separator)) {
            throw new IllegalArgumentException("bad key: " + key);
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /**
     * @return a snapshot of the entry, or null when it is absent
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        checkKey(key);
        // get, not containsKey: it marks the entry as the most recently used
        if (entries.get(key) == null) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(valueFile(key, i));
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                if (in != null) {
                    in.close();
                }
            }
            remove(key);
            return null;
        }
        return new Snapshot(key, ins);
    }

    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        checkKey(key);
        return new Editor(key);
    }

    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        checkKey(key);
        Long length = entries.remove(key);
        for (int i = 0; i < valueCount; i++) {
            valueFile(key, i).delete();
        }
        if (length != null) {
            size -= length;
        }
        return length != null;
    }

    private synchronized void commit(Editor editor) throws IOException {
        long length = 0;
        for (int i = 0; i < valueCount; i++) {
            File tmp = new File(directory, editor.key + "." + i + ".tmp");
            File target = valueFile(editor.key, i);
            if (!tmp.exists()) {
                if (!target.exists() && !tmp.createNewFile()) {
                    throw new IOException("cannot write " + tmp);
                }
            }
            if (tmp.exists()) {
                target.delete();
                if (!tmp.renameTo(target)) {
                    throw new IOException("cannot commit " + target);
                }
            }
            length += target.length();
        }
        Long old = entries.put(editor.key, length);
        size += length - (old == null ? 0 : old);
        trimToSize();
    }

    private void trimToSize() throws IOException {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        List<String> evicted = new ArrayList<String>();
        long current = size;
        while (current > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            evicted.add(eldest.getKey());
            current -= eldest.getValue();
        }
        for (String key : evicted) {
            remove(key);
        }
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void close() {
        closed = true;
    }

    public synchronized long size() {
        return size;
    }

    public File getDirectory() {
        return directory;
    }

    /**
     * Deletes every entry and recreates the folder, e.g. after it was removed under the cache.
     * @return true when the folder exists again
     */
    public synchronized boolean recreateCacheDir() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        entries.clear();
        size = 0;
        closed = false;
        return directory.exists() || directory.mkdirs();
    }

    /** The values of one entry, open for reading. */
    public final class Snapshot implements java.io.Closeable {
        private final String key;
        private final InputStream[] ins;

        private Snapshot(String key, InputStream[] ins) {
            this.key = key;
            this.ins = ins;
        }

        public String getKey() {
            return key;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }

        @Override
        public void close() {
            for (InputStream in : ins) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Writes the values of one entry; nothing is visible until commit. */
    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            if (index < 0 || index >= valueCount) {
                throw new IllegalArgumentException("index " + index);
            }
            return new FileOutputStream(new File(directory, key + "." + index + ".tmp"));
        }

        public void commit() throws IOException {
            DiskLruCache.this.commit(this);
        }

        public void abort() {
            for (int i = 0; i < valueCount; i++) {
                new File(directory, key + "." + i + ".tmp").delete();
            }
        }
    }
}
