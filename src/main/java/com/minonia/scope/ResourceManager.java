/*
 * Copies the app's bundled asset tree onto the device file system below rootDir, walking folders
 * recursively. extractAssets is the entry point: it starts the copy only when the matching folder
 * under the app's private files directory is absent. copyAssets then writes each plain file whose
 * target is missing and recurses into every entry.
 */
package com.minonia.scope;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceManager {
    private String rootDir = "";
    private Context context = null;

    public ResourceManager(String rootDir, Context context) {
        this.rootDir = rootDir;
        this.context = context;
    }

    // Copies the plain files of an asset folder below rootDir, then descends into every entry.
    private void copyAssets(String path, int dirCreated) throws IOException {
        // A plain file lists as an empty array, so the recursive call made on it in the second
        // loop copies nothing.
        String[] list = context.getAssets().list(path);

        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                String fullPath = path + "/" + list[i];
                String[] subList = context.getAssets().list(fullPath);

                if (subList.length <= 0) {
                    InputStream inputStream = context.getAssets().open(fullPath);

                    File assetsDir = new File(context.getFileStreamPath(""), path);

                    if (!assetsDir.exists()) {
                        assetsDir.mkdirs();
                    }

                    String pathToPrint = String.format("%s/%s", rootDir, fullPath);

                    File file = new File(pathToPrint);

                    // Existing targets are left as they are, so a rerun of the copy only fills in
                    // missing files.
                    if (!file.exists()) {
                        OutputStream outputStream = new FileOutputStream(file);

                        byte[] buffer = new byte[65535];

                        int length;

                        while ((length = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }

                        outputStream.close();
                    }

                    inputStream.close();
                }
            }

            for (int i = 0; i < list.length; i++) {
                String fullPath = path + "/" + list[i];
                copyAssets(fullPath, dirCreated + 1);
            }
        }
    }

    public final void extractAssets(String path, int dirCreated) {
        try {
            // Once copyAssets has created this folder, later calls skip the whole copy. An
            // IOException ends the copy where it happened and is only printed.
            File file = new File(context.getFileStreamPath(""), path);

            if (!file.exists()) {
                copyAssets(path, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
