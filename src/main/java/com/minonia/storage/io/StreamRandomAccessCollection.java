package com.minonia.storage.io;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Contains a RandomAccessFile WeakReference list; a file leaves it when it is closed.
 */
public class StreamRandomAccessCollection {

    final List<WeakReference<RandomAccessFile>> files = new CopyOnWriteArrayList<WeakReference<RandomAccessFile>>();

    public final void addFile(RandomAccessFile file) {
        files.add(new WeakReference<RandomAccessFile>(file));
    }
}
