/*
 * Looks up a remote file's JSON description in the persistent GenericCache under data type 1,
 * keyed by its normalized path, and rebuilds the file from it through the given
 * RemoteStorageManager. On a cache miss it lists the parent folder remotely, picks the child whose
 * path equals the key, and bulk-stores every File child of that folder so later lookups of
 * siblings are served from the cache. clear() empties the whole cache. Both this class and
 * GenericCache are lazily created singletons, and all cache access goes through GenericCache's
 * synchronized methods.
 */
package com.minonia.mct.sdk.transfer.cache;

import android.text.TextUtils;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.Folder;
import com.minonia.mct.sdk.transfer.StorageObject;
import com.minonia.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple helper class for providing easy all functionality needed for using the cache.
 * 
 */
public class TransferCache {

    private static TransferCache instance;
    private final GenericCache cache;
    final Log log = Mct.getInstance().getLog();

    public static TransferCache getInstance() {
        if (instance == null) {
            instance = new TransferCache();
        }
        return instance;
    }

    // SINGLETON
    private TransferCache() {
        this.cache = GenericCache.getInstance();
    }

    public final File getFile(final RemoteStorageManager remoteStorageManager, final String filePath) throws RemoteStorageManagerException, JSONException {
        this.log.debug("TransferCache", "getFile(%s)", filePath);
        final int index = filePath.indexOf("9c892fbd-8cac-4476-adfa-11799eac6ba9");
        // When the marker string occurs, everything before it is dropped, a leading slash is added
        // and every occurrence of the marker is removed; for example "/s/<marker>/a.txt" becomes
        // "//a.txt". Without the marker the path is used unchanged as the cache key.
        final String filePathInternal = index != -1 ? ("/" + filePath.substring(index)).replace("9c892fbd-8cac-4476-adfa-11799eac6ba9", "") : filePath;
        
        // GenericCache.read calls this once per matching row; returning false stops its cursor
        // loop, so reading ends at the first row of type 1 whose id equals the key.
        final DataProcessor<String> fileJsonDataProcessor = new DataProcessor<String>() {
            
            // Stores the result of the DataProcessor
            public String result = null;

            @Override
            public boolean onProcess(int dataType, String dataId, byte[] data) {
                TransferCache.this.log.debug("TransferCache", "DataProcessor.onProcess(type:%d, id:%s)", dataType, dataId);
                boolean filePathEqualsDataId = dataType == 1 && filePathInternal.equals(dataId);
                if (filePathEqualsDataId) {
                    TransferCache.this.log.debug("TransferCache", "DataProcessor.onProcess: Result found");
                    // Decoded with the platform default charset, matching the getBytes() call in
                    // cacheFolderFiles that encoded it.
                    this.result = new String(data);
                }
                return !filePathEqualsDataId;
            }

            @Override
            public String getResult() {
                return this.result;
            }
            
        };
     
        // The returned count is ignored; the outcome is taken only from the processor's result,
        // which stays null when no row matched.
        this.cache.read(1, filePathInternal, fileJsonDataProcessor);
        String json = fileJsonDataProcessor.getResult();
        
        File file = null;
        // isEmpty covers both a cache miss (null) and an empty stored value.
        if (TextUtils.isEmpty(json)) {
            // Keeps the trailing slash: "/docs/a.txt" gives "/docs/"; a key without any slash
            // gives "" because lastIndexOf returns -1 and -1 + 1 = 0.
            final String folderPath = filePathInternal.substring(0, filePathInternal.lastIndexOf('/') + 1);
            this.log.debug("TransferCache", "getFile: file not found in cache, retrieving folder contents for: %s", folderPath);
            
            // Exceptions from the remote listing propagate to the caller; nothing is cached in
            // that case.
            final ArrayList<StorageObject> children = remoteStorageManager.getFolder(new Folder(folderPath)).getChildren();
            
            if (children != null) {
                int filesCount = 0;                
                
                // Store files in cache
                for (StorageObject o : children) {
                    this.log.debug("TransferCache", "getFile: Folder content: %s", o);
                    if (o instanceof File) {
                        // This matches against filePathInternal, the same key used for
                        // the cache.
                        if (filePathInternal.equals(o.getPath())) {
                            this.log.debug("TransferCache", "getFile: Result found in folder: %s", o);
                            file = (File) o;
                        }
                        // Counts every File child, matched or not; cacheFolderFiles sizes its
                        // arrays with this number.
                        filesCount++;
                    }
                }
                
                // All File children are cached even when none matched the requested path.
                this.cacheFolderFiles(children, filesCount);
            }
        } else {
            this.log.debug("TransferCache", "getFile: Creating File from JSON: %s", json);
            // createStorageObject returns null for unknown JSON types; the null survives the cast
            // and is rejected below.
            file = (File) remoteStorageManager.createStorageObject(new JSONObject(json));
        }

        // Reached when neither the cache nor the folder listing produced the file.
        if (file == null) {
            throw new RemoteStorageManagerException("Could not retrieve file");
        }

        return file;
    }
    
    /**
     * filesCount must equal the number of File instances in children, since the arrays are sized
     * with it and filled by the same instanceof test.
     */
    private void cacheFolderFiles(final ArrayList<StorageObject> children, final int filesCount) throws JSONException {
        if (filesCount > 0) {
            final int[] types = new int[filesCount];
            final String[] dataIds = new String[filesCount];
            final byte[][] data = new byte[filesCount][];
            int count = 0;
            
            // prepare data for a bulk insert into the cache
            for (StorageObject o : children) {
                if (o instanceof File) {
                    data[count] = o.toJson().toString().getBytes();
                    types[count] = 1;
                    dataIds[count] = o.getPath();
                    count++;
                }
            }

            // Bulk insert
            this.cache.storeMulti(types, dataIds, data);
        }
    }

    /**
     * Removes all data in cache.
     */
    public final void clear() {
        // A negative type and a null id make WhereData build no clause, so GenericCache.delete
        // falls back to the selection "1" and removes every row.
        this.cache.delete(-1, null);
    }
}
