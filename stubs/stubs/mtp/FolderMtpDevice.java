// Stand-in for a phone attached over a USB cable (MTP): the phone's shared storage is a local folder.
// It answers what an MTP device answers (storages, object handles, object infos, object data,
// delete, copy to a local file) over that folder, so the cable transfer code can run without a
// device. Tests attach it behind android.mtp.MtpDevice; nothing starts it in the app.
package stubs.mtp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FolderMtpDevice {

    /** MTP object formats (PTP/MTP spec codes). */
    public static final int FORMAT_UNDEFINED = 0x3000;
    public static final int FORMAT_ASSOCIATION = 0x3001;
    public static final int FORMAT_MP3 = 0x3009;
    public static final int FORMAT_EXIF_JPEG = 0x3801;
    public static final int FORMAT_PNG = 0x380B;
    public static final int FORMAT_MP4_CONTAINER = 0xB982;
    public static final int STORAGE_ID = 0x00010001;
    /** The parent handle given for the top of the storage. */
    public static final int ROOT = 0xFFFFFFFF;

    /** What an object info carries. */
    public static final class Entry {
        public final int handle;
        public final int parent;
        public final String name;
        public final int format;
        public final long size;
        public final long modified;
        public final boolean folder;

        Entry(int handle, int parent, File file, int format) {
            this.handle = handle;
            this.parent = parent;
            this.name = file.getName();
            this.format = format;
            this.size = file.isDirectory() ? 0 : file.length();
            this.modified = file.lastModified();
            this.folder = file.isDirectory();
        }
    }

    private final File root;
    private final String description;
    private final Map<String, Integer> handles = new HashMap<String, Integer>();
    private final Map<Integer, File> files = new HashMap<Integer, File>();
    private int nextHandle = 1;

    public FolderMtpDevice(File root, String description) {
        this.root = root;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int[] getStorageIds() {
        return new int[] { STORAGE_ID };
    }

    public long getCapacity() {
        return root.getTotalSpace();
    }

    public long getFreeSpace() {
        return root.getFreeSpace();
    }

    private synchronized int handleOf(File file) {
        String key = file.getAbsolutePath();
        Integer h = handles.get(key);
        if (h == null) {
            h = nextHandle++;
            handles.put(key, h);
            files.put(h, file);
        }
        return h;
    }

    private synchronized File fileOf(int handle) {
        File f = files.get(handle);
        return f != null && f.exists() ? f : null;
    }

    /** The objects directly in a folder (ROOT or 0: the top), or null for an unknown folder. */
    public int[] getObjectHandles(int storageId, int format, int parent) {
        File dir = (parent == ROOT || parent == 0) ? root : fileOf(parent);
        if (storageId != STORAGE_ID || dir == null || !dir.isDirectory()) {
            return null;
        }
        File[] children = dir.listFiles();
        List<Integer> result = new ArrayList<Integer>();
        if (children != null) {
            for (File child : children) {
                if (format == 0 || formatOf(child) == format) {
                    result.add(handleOf(child));
                }
            }
        }
        int[] out = new int[result.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = result.get(i);
        }
        return out;
    }

    public Entry getObjectInfo(int handle) {
        File f = fileOf(handle);
        if (f == null) {
            return null;
        }
        File parent = f.getParentFile();
        int parentHandle = root.equals(parent) ? 0 : handleOf(parent);
        return new Entry(handle, parentHandle, f, formatOf(f));
    }

    public byte[] getObject(int handle) {
        File f = fileOf(handle);
        try {
            return f == null || f.isDirectory() ? null : Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public boolean deleteObject(int handle) {
        File f = fileOf(handle);
        return f != null && f.delete();
    }

    public boolean importFile(int handle, String destination) {
        File f = fileOf(handle);
        if (f == null || f.isDirectory()) {
            return false;
        }
        try {
            File dest = new File(destination);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            Files.copy(f.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static int formatOf(File f) {
        if (f.isDirectory()) {
            return FORMAT_ASSOCIATION;
        }
        String name = f.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return FORMAT_EXIF_JPEG;
        } else if (name.endsWith(".png")) {
            return FORMAT_PNG;
        } else if (name.endsWith(".mp4")) {
            return FORMAT_MP4_CONTAINER;
        } else if (name.endsWith(".mp3")) {
            return FORMAT_MP3;
        }
        return FORMAT_UNDEFINED;
    }
}
