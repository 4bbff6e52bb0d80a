package com.minonia.storage.cache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class DiskLruCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void put(DiskLruCache cache, String key, int size) throws Exception {
        DiskLruCache.Editor editor = cache.edit(key);
        OutputStream out = editor.newOutputStream(0);
        out.write(new byte[size]);
        out.close();
        // nothing is visible before commit
        assertNull(cache.get(key));
        editor.commit();
    }

    @Test
    public void leastRecentlyUsedEntryLeavesWhenFull() throws Exception {
        File dir = tmp.newFolder("cache");
        DiskLruCache cache = DiskLruCache.open(null, dir, 1, 1, 250);
        put(cache, "a", 100);
        put(cache, "b", 100);
        cache.get("a").close(); // a is now used more recently than b
        put(cache, "c", 100);

        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        assertEquals(200, cache.size());

        // reopening finds the entries left on disk
        DiskLruCache reopened = DiskLruCache.open(null, dir, 1, 1, 250);
        InputStream in = reopened.get("c").getInputStream(0);
        assertEquals(100, in.available());
        in.close();
        assertNull(reopened.get("b"));
    }
}
