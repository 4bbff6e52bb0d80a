package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.io.ILocalStorage;

import java.io.File;

/**
 * The folder that files received from the other phone are stored in: a file keeps its path
 * below that folder.
 */
public class LocalStorage implements ILocalStorage {

    private final String folder;

    public LocalStorage(String folder) {
        this.folder = folder;
    }

    @Override
    public final String getLocalPath(String remotePath) {
        String relative = remotePath.startsWith(File.separator) ? remotePath.substring(1) : remotePath;
        File local = new File(folder, relative);
        File parent = local.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return local.getAbsolutePath();
    }
}
