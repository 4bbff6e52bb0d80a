/*
 * Builds and prepares file paths for an app's cache, preview, offline and per-user folders,
 * chooses between internal and external storage through the Storage object, and writes or clears
 * files there. generatePath is the core: it picks a root from the download, public files or vault
 * location, appends the folder for a FolderType and creates the parent folders.
 * getPublicFilesRoot, storageFallBack and backupPublicFilesToExternalStorage change which side is
 * used through the shared publicFilesOnExternalSdCard flag. resetConfigAndCachePaths fills
 * tempCacheDir, cacheListDir and the config paths, whose getters return null before it or
 * initConfigPaths has run.
 */
package com.minonia.storage;

import android.content.Context;

import com.minonia.storage.exceptions.FallbackException;
import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.StatFsFactory;
import com.minonia.storage.io.CustomFileInputStream;
import com.minonia.storage.io.FileOutputStream;
import com.minonia.storage.util.IOUtils;
import com.minonia.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DataStorage {
    /**
     * Selects the subfolder that generatePath places below the storage root.
     */
    static public enum FolderType {
        OFFLINE,
        PREVIEW,
        /**
         * Has no case of its own in generatePath, so it maps to the current user id folder, which
         * can then be placed below the download root.
         */
        THUMBNAIL,
        ALL;
    }

    private final Log log;

    private final Context context;
    private final Storage storage;
    private final StatFsFactory statFsFactory;
    /**
     * Files and streams in this class come from these factories, except the buffered wrappers and
     * the folders returned by getDir.
     */
    private final FileFactory fileFactory;
    private final FileOutputStreamFactory fileOutputStreamFactory;
    private final CustomFileInputStreamFactory customFileInputStreamFactory;

    private final String configFileName;
    private final String secondaryConfigFileName;
    private final String sncConfigFileName;

    private final String cacheListName = "cacheList";
    /**
     * With storageLocked true, externalStorage decides between the external and internal roots in
     * isDownloadStorageConnected and getDownloadRoot. With storageLocked false, as at start,
     * external is used when it is mounted and internal otherwise.
     */
    private Boolean externalStorage = true;
    private Boolean storageLocked = false;
    public static final Boolean FALSE_VALUE = false;
    /**
     * Holds the root last computed by getPublicFilesRoot. It is null before the first call and
     * whenever no vault folder exists.
     */
    private String publicFilesRoot = null;
    /**
     * When true, public files go to external storage instead of internal storage. storageFallBack
     * flips it and backupPublicFilesToExternalStorage sets it.
     */
    boolean publicFilesOnExternalSdCard = false;
    public boolean storageFallbackPending = false;
    /**
     * Set by resetCachePaths and backupPublicFilesToExternalStorage to the Cache/.temp folder with
     * a trailing slash. cacheListDir is set by resetCachePaths alone.
     */
    private String tempCacheDir;
    private String cacheListDir;
    /**
     * Absolute paths inside the app-private config folder, filled by initConfigPaths and
     * initSncConfigPath.
     */
    private String fileConfigPath;
    private String secondaryConfigPath;
    private String sncConfigPath;

    public DataStorage(Log log, Context context, Storage storage, StatFsFactory statFsFactory, FileFactory fileFactory, FileOutputStreamFactory fileOutputStreamFactory,
                       CustomFileInputStreamFactory customFileInputStreamFactory, String configFileName, String secondaryConfigFileName, String sncConfigFileName) {
        this.log = log;
        this.context = context;
        this.storage = storage;
        this.statFsFactory = statFsFactory;
        this.fileFactory = fileFactory;
        this.fileOutputStreamFactory = fileOutputStreamFactory;
        this.customFileInputStreamFactory = customFileInputStreamFactory;
        this.configFileName = configFileName;
        this.secondaryConfigFileName = secondaryConfigFileName;
        this.sncConfigFileName = sncConfigFileName;
    }

    /**
     * Example: folderType ALL, filePath ".temp", user "u1", no download storage, public storage
     * mounted with root "/r/vault/". The path "Cache/" becomes "/r/vault/Cache/.temp", and
     * createDirectories makes "/r/vault/Cache". With an empty filePath the result ends in "/", so
     * the folder itself is created.
     */
    private String generatePath(String imagesDir, String filePath, FolderType folderType, boolean enableUserSelectedStorage, String currentUserId) {
        log.d("DataStorage", "> generatePath(name=%s, content=%s)", filePath, folderType);

        String path = "";

        if (folderType == FolderType.ALL) {
            path = path + "Cache/";
        } else if (folderType == FolderType.PREVIEW) {
            path = path + ".Temp/";
        } else if (folderType == FolderType.OFFLINE) {
            path = path + "offline";
        } else {
            // Reached by THUMBNAIL and by a null folderType. Both name the user folder, which the
            // next test sends to the download root.
            path = path + nonNullOrEmpty(currentUserId);
        }

        // Pick the root: user download folder, connected public files storage, or the public files root.
        if (path.endsWith(nonNullOrEmpty(currentUserId)) && isDownloadStorageConnected(imagesDir)) {
            // Example: download root "/sd" and user "u1" give "/sd/u1", to which "/" and filePath
            // are appended below.
            path = getDownloadPath(imagesDir, currentUserId);
        } else if (isPublicFileStorageConnected(imagesDir, HandsetStorageDetectionReason.READ_WRITE_ACCESS)) {
            path = getPathOrEmpty(imagesDir, currentUserId) + path;
        } else {
            if (enableUserSelectedStorage) {
                path = getPublicFilesRoot(imagesDir, currentUserId) + path;
            } else {
                log.e("DataStorage", "< generatePath(): null");

                path = getPublicFilesRoot(imagesDir, currentUserId) + path;
            }
        }

        if (!path.endsWith("/")) {
            path = path + "/";
        }

        path = path + filePath;

        // Folders are created only up to the last slash, so the final filePath segment is not made
        // as a folder.
        createDirectories(path);
        log.d("DataStorage", "< generatePath(): %s", path);

        return path;
    }

    /**
     * Switches public files to the other storage side only when that side reports mounted, then
     * rebuilds the cache and config paths for it. Otherwise the flag keeps its value and only a
     * log entry is written. Moving back from the external side also needs hasExternalSdCard to be
     * true.
     */
    public final void storageFallBack(String imagesDir, HandsetStorageDetectionReason detectionReason, String currentUserId) {
        log.i("DataStorage", "*** storageFallBack start, publicFilesOnExternalSdCard: %b", this.publicFilesOnExternalSdCard);

        if (this.publicFilesOnExternalSdCard) {
            if (this.storage.hasExternalSdCard(imagesDir, detectionReason)
                    && "mounted".equals(this.storage.getInternalStorageState(imagesDir, detectionReason))) {
                setPublicFilesOnExternalSdCard(!this.publicFilesOnExternalSdCard);
                resetConfigAndCachePaths(imagesDir, false, currentUserId);
            } else {
                log.i("DataStorage", "storageFallBack: Can not fallback. The other storage is not available either.");
            }
        } else if ("mounted".equals(this.storage.getExternalStorageState(imagesDir, detectionReason))) {
            setPublicFilesOnExternalSdCard(!this.publicFilesOnExternalSdCard);
            resetConfigAndCachePaths(imagesDir, false, currentUserId);
        } else {
            log.i("DataStorage", "storageFallBack: Can not fallback. The other storage is not available either.");
        }

        log.i("DataStorage", "*** storageFallBack end, publicFilesOnExternalSdCard: %b", this.publicFilesOnExternalSdCard);
    }

    /**
     * Returns true when the folder before the last slash exists afterwards, whether mkdirs made it
     * or it was already there. Example: "/a/b/c.txt" creates "/a/b", and "/a/b/" also creates
     * "/a/b". A path without a slash, or an exception from the factory or from mkdirs, gives
     * false.
     */
    private Boolean createDirectories(String filePath) {
        log.d("DataStorage", "> createDirectories()");

        boolean result = false;

        int pos = filePath.lastIndexOf("/");
        if (pos != -1) {
            String dir = filePath.substring(0, pos);
            try {
                File dirPath = this.fileFactory.newFile(dir);
                result = dirPath.mkdirs();

                if (!result) {
                    log.d("DataStorage", "createDirectories() - file with was not created - perhaps it already exists?");
                    result = dirPath.exists();
                }
            } catch (Exception e) {
                log.d("DataStorage", "\tException caught while checking: %s", e.getMessage());
            }
        } else {
            log.d("DataStorage", "createDirectories() - no symbol '/' in path: %s", filePath);
        }

        log.d("DataStorage", "< createDirectories(): %b", result);

        return result;
    }

    /**
     * A null or empty path throws FileNotFoundException at once, and so does a missing file
     * reported by the factory. Any other exception is logged and null is returned, so callers must
     * handle a null stream.
     */
    public final CustomFileInputStream getFileInputStream(String path) throws FileNotFoundException {
        CustomFileInputStream fin = null;

        this.log.i("DataStorage", "getFileInputStream(path=%s)", path);
        if ((path == null) || (path.length() == 0)) {
            throw new FileNotFoundException();
        }

        File file = this.fileFactory.newFile(path);

        try {
            fin = this.customFileInputStreamFactory.create(file);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            this.log.exception("DataStorage", "getFileInputStream: %s", e, new Object[0]);
        }
        return fin;
    }

    private void initUploadCacheDir() {
        // getDir creates the app-private folder if it is absent.
        File uploadCacheDirName = this.context.getDir("uploadcache", Context.MODE_PRIVATE);
        String uploadCacheDir = uploadCacheDirName.getAbsolutePath();
        if (!uploadCacheDir.endsWith("/")) {
            uploadCacheDir = uploadCacheDirName.getAbsolutePath() + "/";
        } else {
            uploadCacheDir = uploadCacheDirName.getAbsolutePath();
        }
        if ((uploadCacheDir == null) || (uploadCacheDir.length() == 0)) {
                cleanDirectory(uploadCacheDir, true);
        }
    }

    /**
     * Each read is copied into a new array of exactly the bytes read, because buf is reused by the
     * next read. The list therefore holds chunks of at most 4096 bytes in stream order. The method
     * returns the sum of their lengths and does not close inputStream. Example: a 5000-byte stream
     * could give chunks of 4096 and 904 bytes and return 5000.
     */
    public final int saveStreamToArrayList(InputStream inputStream, ArrayList<byte[]> outputList) throws IOException {
        this.log.i("DataStorage", "saveStreamToArrayList start");
        int total = 0;
        int size = 4096;
        InputStream bi = new BufferedInputStream(inputStream);
        byte[] buf = new byte[size];
        while (true) {
            int actualLen = bi.read(buf);
            if (-1 == actualLen) {
                break;
            } else {
                total += actualLen;
                byte[] tempBuf = new byte[actualLen];
                System.arraycopy(buf, 0, tempBuf, 0, actualLen);
                outputList.add(tempBuf);
                continue;
            }
        }
        return total;
    }


    /**
     * Replaces any file at filePath with the chunks written in list order, and totalData is used
     * only in the log. An IOException while creating or writing the file is logged and rethrown as
     * FallbackException.
     */
    public final File saveArrayListToFile(ArrayList<byte[]> storageList, String filePath, int totalData) throws FallbackException, IOException {
        this.log.i("DataStorage", "saveArrayListToFile start, size: %d, outputFile: %s, total: %dbytes", Integer.valueOf(storageList.size()), filePath, Integer.valueOf(totalData));
        BufferedOutputStream bufferedStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            File f = this.fileFactory.newFile(filePath);
            if (f.exists()) {
                f.delete();
                f.createNewFile();
                this.log.i("DataStorage", "destFile deleted and created: %s", filePath);
            } else {
                f.createNewFile();
                this.log.i("DataStorage", "destFile created: %s", filePath);
            }
            fileOutputStream = this.fileOutputStreamFactory.create(f);
            bufferedStream = new BufferedOutputStream(fileOutputStream);
            for (byte[] bytes : storageList) {
                bufferedStream.write(bytes);
            }
            this.log.i("DataStorage", "saveArrayListToFile after for");
            // The flush is needed because the finally block closes the file stream before the
            // buffered stream, so bytes still in the buffer would not reach the file.
            bufferedStream.flush();
            return f;
        } catch (IOException e) {
            this.log.i("DataStorage", "IOException1 caught: %s", e.toString());
            throw new FallbackException();
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
            IOUtils.closeQuietly(bufferedStream);
        }
    }

    /**
     * Deletes the direct children of directory. File.delete fails on a folder that still has
     * content, so subfolders with content stay. With deleteDirectories the folder itself is
     * deleted afterwards, which works only if every child went. Returns the File for directory
     * even when it does not exist.
     */
    public final File cleanDirectory(String directory, boolean deleteDirectories) {
        File dirReview = this.fileFactory.newFile(directory);
        this.log.i("DataStorage", "cleanDirectory(%s)", directory);
        if (dirReview.exists()) {
            File[] children = dirReview.listFiles();
            if (children != null) {
                for (File f : children) {
                    try {
                        f.delete();
                        this.log.i("DataStorage", "\tcleared %s", f.getPath());
                    } catch (SecurityException e) {
                    }
                }
            }
            if (deleteDirectories) {
                dirReview.delete();
            }
        }
        return dirReview;
    }

    /**
     * Works like cleanDirectory but never removes the folder itself. Children are deleted one
     * level down, except a child named temp, whose own children are deleted while temp is kept. A
     * null directory returns null.
     */
    public final File cleanCacheDirectory(String directory) {
        if (directory == null) {
            return null;
        }
        File dirReview = this.fileFactory.newFile(directory);
        this.log.i("DataStorage", "cleanCacheDirectory(%s)", directory);
        if (dirReview.exists()) {
            File[] children = dirReview.listFiles();
            if (children != null) {
                for (File f : children) {
                    try {
                        // Only the contents of the "temp" folder are removed, not the folder itself.
                        if (f.getName().equals("temp")) {
                            File[] tempfiles = f.listFiles();
                            if (tempfiles != null) {
                                for (File tf : tempfiles) {
                                    try {
                                        tf.delete();
                                        this.log.i("DataStorage", "\tcleaned tmp file %s%s", tf.getPath(), tf.getName());
                                    } catch (SecurityException e) {
                                    }
                                }
                            }
                        } else {
                            f.delete();
                            this.log.i("DataStorage", "\tcleaned %s%s", f.getPath(), f.getName());
                        }
                    } catch (SecurityException e2) {
                    }
                }
            }
        }
        return dirReview;
    }

    /**
     * Returns the .Temp preview folder after emptying and deleting it, so the File usually no
     * longer exists, and resetCachePaths recreates it with mkdir. The upload cache folder in the
     * app-private area is created first as a side effect.
     */
    public final File getPreviewFile(String imagesDir, boolean clearOldPreview, String currentUserId) {
        initUploadCacheDir();
        String dirStr = generatePath(imagesDir, "", FolderType.PREVIEW, false, currentUserId);
        return dirStr != null ? cleanDirectory(dirStr, true) : null;
    }

    /**
     * Recomputes the root on every call. It first tries to move public files to the external
     * mirror when three things hold: a root was computed before, files are on the internal side,
     * and internal storage reports mounted_ro. The backup sets the flag, so the recomputation then
     * yields the external path.
     */
    public final String getPublicFilesRoot(String imagesDir, String currentUserId) {
        if ((this.publicFilesRoot != null) && (!this.publicFilesOnExternalSdCard) && ("mounted_ro".equals(this.storage.getInternalStorageState(imagesDir, HandsetStorageDetectionReason.READ_WRITE_ACCESS)))) {
            backupPublicFilesToExternalStorage(imagesDir, currentUserId);
        }
        this.publicFilesRoot = computePublicFilesRoot(imagesDir);

        this.log.d("DataStorage", "getPublicFilesRoot(): %s", this.publicFilesRoot);
        return this.publicFilesRoot;
    }

    /**
     * The external mirror is used only when the flag is set and an SD card is present. With the
     * flag set but no SD card, the internal vault folder is used instead. The result ends with a
     * slash, or is null when no vault folder exists or the mirror cannot be built.
     */
    private String computePublicFilesRoot(String imagesDir) {
        String res = null;
        if ((this.storage.hasExternalSdCard(imagesDir, HandsetStorageDetectionReason.READ_WRITE_ACCESS)) && (this.publicFilesOnExternalSdCard)) {
            res = getMirroredStoragePath(imagesDir, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
        } else if (this.storage.getPhoneVaultDir(imagesDir, HandsetStorageDetectionReason.READ_WRITE_ACCESS) == null) {
            return null;
        } else {
            res = this.storage.getPhoneVaultDir(imagesDir, HandsetStorageDetectionReason.READ_WRITE_ACCESS).getAbsolutePath() + "/";
        }
        return res;

    }

    // Maps the vault folder's path below the internal root onto the external root.
    public final String getMirroredStoragePath(String deviceId, HandsetStorageDetectionReason detectionReason) {
        String mirroredStorage = null;

        String phoneRoot = this.storage.getPhoneVaultDir(deviceId, detectionReason) == null ? null : this.storage.getPhoneVaultDir(deviceId, detectionReason).getAbsolutePath();
        String externalRoot = this.storage.getInternalStorageRoot(deviceId, detectionReason) == null ? null : this.storage.getInternalStorageRoot(deviceId, detectionReason).getAbsolutePath();

        if ((phoneRoot != null) && (externalRoot != null)) {
            // Takes the part of the vault path after the internal root by length, so it expects
            // the vault to lie below that root. Example: vault "/int/App/vault", internal root
            // "/int" and external root "/sd" give "/sd/App/vault/". Any null root gives null.
            String vaultPath = phoneRoot.substring(externalRoot.length(), phoneRoot.length());
            if ((this.storage.getExternalStorageRoot(deviceId, detectionReason) != null) && (this.storage.getExternalStorageRoot(deviceId, detectionReason).getPath() != null)) {
                mirroredStorage = this.storage.getExternalStorageRoot(deviceId, detectionReason).getAbsolutePath() + vaultPath + "/";
            } else {
                return null;
            }
        } else {
            return null;
        }

        return mirroredStorage;
    }

    /**
     * Only the exact state mounted counts, so a side that reports mounted_ro is not connected, and
     * generatePath then falls through to getPublicFilesRoot.
     */
    private boolean isPublicFileStorageConnected(String imagesDir, HandsetStorageDetectionReason detectionReason) {
        boolean res;

        if (this.publicFilesOnExternalSdCard) {
            res = "mounted".equals(this.storage.getExternalStorageState(imagesDir, detectionReason));
        } else {
            res = "mounted".equals(this.storage.getInternalStorageState(imagesDir, detectionReason));
        }

        this.log.d("DataStorage", "isPublicFileStorageConnected(): %b", res);
        return res;
    }

    /**
     * Switches public files to the external mirror of the vault folder. It returns false and
     * leaves the flag unchanged when the vault path or the mirror path is null or the mirror
     * folder cannot be created. On success it sets the flag, recomputes publicFilesRoot and points
     * tempCacheDir at the new Cache/.temp folder.
     */
    public final boolean backupPublicFilesToExternalStorage(String imagesDir, String currentUserId) {
        this.log.i("DataStorage", "backupPublicFilesToExternalStorage()");

        String phoneVaultDir = this.storage.getPhoneVaultPath(imagesDir, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
        if (phoneVaultDir == null) {
            return false;
        }

        String externalVaultDir = getMirroredStoragePath(imagesDir, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
        if (externalVaultDir == null) {
            return false;
        }

        // The mirror path ends with a slash, so createDirectories makes the vault folder itself.
        if (createDirectories(externalVaultDir)) {
            this.log.i("DataStorage", "phoneVaultDir=%s, externalVaultDir=%s", phoneVaultDir, externalVaultDir);
            // Must come before generatePath below. That call re-enters getPublicFilesRoot, and
            // only with this flag true does it skip the backup branch instead of recursing.
            setPublicFilesOnExternalSdCard(true);
            this.publicFilesRoot = computePublicFilesRoot(imagesDir);

            // This call creates Cache below the new root as a side effect, but it does not create
            // the .temp folder itself.
            String cacheTempDir = generatePath(imagesDir, ".temp", FolderType.ALL, true, currentUserId);
            if (cacheTempDir == null) {
                cacheTempDir = "";
            }

            if (!cacheTempDir.endsWith("/")) {
                cacheTempDir = cacheTempDir + "/";
            }
            this.tempCacheDir = cacheTempDir;

            this.log.i("DataStorage", "backupPublicFilesToExternalStorage: public files moved to externalVaultDir");

            return true;
        }

        this.log.w("DataStorage", "backupPublicFilesToExternalStorage: failed to create directory %s", new Object[]{externalVaultDir});
        return false;
    }

    /**
     * Matches the choice made in getDownloadRoot. When unlocked, it is true if external storage is
     * mounted, or else if internal storage is mounted. When locked to external, only the external
     * state counts. When locked to internal, the internal state counts, or the external state if
     * the internal one is null.
     */
    private boolean isDownloadStorageConnected(String deviceId) {
        boolean res;
        this.log.i("DataStorage", "isDownloadStorageconnected(): storageLocked = %s, externalStorage = %s", this.storageLocked, this.externalStorage);
        if (this.storageLocked.booleanValue()) {
            if (this.externalStorage.booleanValue()) {
                res = this.storage.getExternalStorageState(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS).equals("mounted");
            } else if (this.storage.getInternalStorageState(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS) != null) {
                res = "mounted".equals(this.storage.getInternalStorageState(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS));
            } else {
                res = this.storage.getExternalStorageState(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS).equals("mounted");
            }
        } else {
            if (this.storage.getExternalStorageState(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS).equals("mounted")) {
                res = true;
            } else if (this.storage.getInternalStorageState(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS) != null) {
                res = this.storage.getInternalStorageState(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS).equals("mounted");
            } else {
                res = false;
            }
        }
        return res;
    }

    /**
     * When unlocked or locked to external, the root is the external one if it is mounted,
     * otherwise the internal one, or the external one again if the internal root is null. When
     * locked to internal, the root is the internal one unless it is null. Returns the absolute
     * path, or null when the chosen root is null.
     */
    public final String getDownloadRoot(String deviceId) {
        File root = null;
        this.log.i("DataStorage", "getDownloadRootFile(): storageLocked= %s externalStorage = %s", this.storageLocked, this.externalStorage);
        if (this.storageLocked.booleanValue()) {
            if (this.externalStorage.booleanValue()) {
                // A locked external choice is resolved like an unlocked one.
                this.storage.getExternalStorageRoot(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
                if (!this.storage.getExternalStorageState(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS).equals("mounted")) {
                    root = this.storage.getInternalStorageRoot(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS) != null ? this.storage.getInternalStorageRoot(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS) : this.storage.getExternalStorageRoot(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
                } else {
                    root = this.storage.getExternalStorageRoot(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
                }
            } else if (this.storage.getInternalStorageRoot(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS) != null) {
                root = this.storage.getInternalStorageRoot(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
            } else {
                root = this.storage.getExternalStorageRoot(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
            }
        } else if (!this.storage.getExternalStorageState(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS).equals("mounted")) {
            root = this.storage.getInternalStorageRoot(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS) != null ? this.storage.getInternalStorageRoot(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS) : this.storage.getExternalStorageRoot(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
        } else {
            root = this.storage.getExternalStorageRoot(deviceId, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
        }
        String downloadRoot = root == null ? null : root.getAbsolutePath();
        this.log.i("DataStorage", "getDownloadRoot(): %s", downloadRoot);
        return downloadRoot;
    }

    /**
     * Example: root "/sd" and user "u1" give "/sd/u1", and a null user id gives "/sd/".
     */
    private String getDownloadPath(String imagesDir, String currentUserId) {
        return getDownloadRoot(imagesDir) + "/" + nonNullOrEmpty(currentUserId);
    }

    /**
     * Goes through getPublicFilesRoot, so it can trigger the read-only backup there. A null root
     * becomes the empty string, which leaves a relative path.
     */
    private String getPathOrEmpty(String imagesDir, String currentUserId) {
        String path = getPublicFilesRoot(imagesDir, currentUserId);
        return path == null ? "" : path;
    }

    private static String nonNullOrEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * Only the flag changes here. publicFilesRoot and the cache paths keep their old values until
     * getPublicFilesRoot or resetConfigAndCachePaths runs.
     */
    public final void setPublicFilesOnExternalSdCard(boolean enabled) {
        this.log.i("DataStorage", "setPublicFilesOnExternalSdCard(%b)", Boolean.valueOf(enabled));
        this.publicFilesOnExternalSdCard = enabled;
    }

    public final Boolean getPublicFilesOnExternalSdCard() {
        return this.publicFilesOnExternalSdCard;
    }

    /**
     * Empties, deletes and recreates the Cache/.temp folder, prepares the .Temp preview folder and
     * sets cacheListDir to Cache/cacheList. Subfolders with content are not removed, because
     * File.delete fails on them.
     */
    public final void resetCachePaths(String imagesDir, boolean clearPreview, String currentUserId) {
        this.log.i("DataStorage", "resetCachePaths start");
        // Each generatePath call here also creates the parent folders, so Cache exists before the
        // listing below.
        this.tempCacheDir = generatePath(imagesDir, ".temp", FolderType.ALL, true, currentUserId);
        if (!this.tempCacheDir.endsWith("/")) {
            this.tempCacheDir = (this.tempCacheDir + "/");
        }
        File dirReview = this.fileFactory.newFile(this.tempCacheDir);
        synchronized (dirReview) {
            if (dirReview.exists()) {
                File[] children = dirReview.listFiles();
                if (children != null) {
                    for (File f : children) {
                        try {
                            f.delete();
                            this.log.i("DataStorage", "File deleted: %s", f.getName());
                        } catch (SecurityException e) {
                        }

                    }
                }
                dirReview.delete();
                this.log.i("DataStorage", "File deleted: %s", dirReview.getName());
            }
            try {
                if (!dirReview.mkdirs()) {
                    this.log.d("DataStorage", "Failed to create: %s", this.tempCacheDir);
                } else {
                    this.log.d("DataStorage", "created: %s", this.tempCacheDir);
                }
            } catch (SecurityException e2) {
            }
        }
        // With clearPreview, getPreviewFile empties and deletes .Temp and mkdir makes it again,
        // empty. Otherwise .Temp is created only if it is missing, and its content is kept.
        if (clearPreview) {
            File file = getPreviewFile(imagesDir, true, currentUserId);
            if (file != null) {
                try {
                    if (!file.mkdir()) {
                        this.log.d("DataStorage", "Failed to create: %s", this.tempCacheDir);
                    }
                } catch (SecurityException e) {
                }
            }
        } else {
            File previewFile = this.fileFactory.newFile(generatePath(imagesDir, "", FolderType.PREVIEW, false, currentUserId));
            if (!previewFile.exists()) {
                try {
                    if (!previewFile.mkdir()) {
                        this.log.d("DataStorage", "Failed to create: %s", this.tempCacheDir);
                    }
                } catch (SecurityException e) {
                }
            }
        }
        // FALSE_VALUE is false. The path ends in Cache/cacheList, and generatePath creates only
        // Cache.
        this.cacheListDir = generatePath(imagesDir, "cacheList", FolderType.ALL, FALSE_VALUE.booleanValue(), currentUserId);
    }

    /**
     * Rebuilds the cache paths for the current storage side, then the config paths.
     * storageFallBack calls it after switching sides.
     */
    public final void resetConfigAndCachePaths(String imagesDir, boolean clearPreview, String currentUserId) {
        this.log.i("DataStorage", "resetConfigAndCachePaths start");
        resetCachePaths(imagesDir, false, currentUserId);
        this.log.i("DataStorage", "resetConfigAndCachePaths mFileConfig before: %s mFileSncConfig before: %s", this.fileConfigPath, this.sncConfigPath);
        initConfigPaths(this.context);
        this.log.i("DataStorage", "resetConfigAndCachePaths mFileConfig after: %s mFileSncConfig after: %s", this.fileConfigPath, this.sncConfigPath);
    }

    public final String getFileConfigPath() {
        return this.fileConfigPath;
    }

    /**
     * Config files always live in the app-private config folder from getDir, whichever storage
     * side is active. sncConfigPath is set through initSncConfigPath.
     */
    public final void initConfigPaths(Context context) {
        File configDir = getConfigDir(context);
        this.fileConfigPath = this.fileFactory.newChildFile(configDir, this.configFileName).getAbsolutePath();
        this.secondaryConfigPath = this.fileFactory.newChildFile(configDir, this.secondaryConfigFileName).getAbsolutePath();
        this.fileFactory.newChildFile(configDir, this.sncConfigFileName).getAbsolutePath();
        initSncConfigPath();
    }

    private File getConfigDir(Context context) {
        // getDir creates the folder when it is absent and returns the same path on each call.
        File dir = context.getDir("config", Context.MODE_PRIVATE);
        this.log.i("DataStorage", "Config dir = %s", dir.getAbsolutePath());
        return dir;
    }

    private void initSncConfigPath() {
        File configDir = getConfigDir(this.context);
        this.sncConfigPath = this.fileFactory.newChildFile(configDir, this.sncConfigFileName).getAbsolutePath();
    }

    public final String getSncConfigPath() {
        return this.sncConfigPath;
    }

    public final String getSecondaryConfigPath() {
        return this.secondaryConfigPath;
    }

    /**
     * The root of the secondary (SD card) storage, as getPrimaryStoragePath gives the primary one;
     * null without an SD card.
     */
    public final String getSecondaryStoragePath(String tag, HandsetStorageDetectionReason detectionReason) {
        return this.storage.getSecondaryStorageRoot(tag, detectionReason);
    }

    /**
     * Reads the stream's lines into lines; returns how many were read. The stream is not closed.
     */
    public final int readLines(InputStream inputStream, List<String> lines) throws IOException {
        // Decoding is fixed to UTF-8. Line terminators are stripped, and the lines are added after
        // any already in the list.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        int count = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
            count++;
        }
        return count;
    }

    /**
     * Replaces filePath with the first lineCount lines, each ending in a newline.
     */
    public final File writeLines(List<String> lines, String filePath, int lineCount) throws FallbackException {
        // Example: lines ["a", "bc"] with lineCount 5 write "a\n" and "bc\n", 5 bytes in total. A
        // lineCount of 0 or less writes an empty file. Sizes are counted in UTF-8 bytes, so a
        // non-ASCII character adds more than one.
        ArrayList<byte[]> chunks = new ArrayList<byte[]>();
        int total = 0;
        for (int i = 0; i < lineCount && i < lines.size(); i++) {
            byte[] bytes = (lines.get(i) + "\n").getBytes(java.nio.charset.Charset.forName("UTF-8"));
            chunks.add(bytes);
            total += bytes.length;
        }
        try {
            return saveArrayListToFile(chunks, filePath, total);
        } catch (IOException e) {
            throw new FallbackException(e.getMessage());
        }
    }
}
