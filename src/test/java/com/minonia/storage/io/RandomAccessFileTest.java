package com.minonia.storage.io;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class RandomAccessFileTest {

    @Test
    public void anOpenFileIsListedUntilItIsClosed() throws Exception {
        File file = File.createTempFile("random", ".bin");
        file.deleteOnExit();
        StreamRandomAccessCollection collection = new StreamRandomAccessCollection();
        RandomAccessFile randomFile = new RandomAccessFile(file, "rw", collection);
        randomFile.write(7);
        assertEquals(1, collection.files.size());
        randomFile.close();
        assertEquals(0, collection.files.size());
        assertEquals(1, file.length());
    }
}
