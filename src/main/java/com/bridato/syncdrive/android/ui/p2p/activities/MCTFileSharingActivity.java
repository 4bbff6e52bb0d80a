/*
 * Receives a share intent and turns each shared stream URI into an inventory Item grouped by
 * category. The collection and two counters go to the FileShareContent singleton, which is also
 * stored on SyncDriveApplication. Once permissions are in place, shareFiles parses the intent and
 * stores the result. It relaunches the app when this activity is the task root or isLgeDevice
 * returns true, and finishes this activity after either outcome. Audio is only counted, never
 * added; other types need a readable local file path.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.system.Os;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.activities.RootActivity;
import com.minonia.mct.sdk.Mct;
import com.minonia.p2p.containers.FileShareContent;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class MCTFileSharingActivity extends RootActivity {

    /**
     * audioCount counts shared audio URIs. uriCount is the list size for ACTION_SEND_MULTIPLE and
     * stays 0 for a single ACTION_SEND.
     */
    private int audioCount = 0, uriCount = 0;
    private ItemCollection itemCollection;

    protected static final String logTag = "MCTFileSharingActivity";
    /**
     * This request code is passed to requestMissingPermissions, and onRequestPermissionsResult
     * reacts only to it.
     */
    final int permissionRequestCode = 99;
    Intent intent;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itemCollection = new ItemCollection();

        mLog.d(logTag, "File Share Launched!!!");
        mLog.d(logTag, "Re-Launched : " + recoveryInProgress);

        audioCount = 0;
        uriCount = 0;

        if (recoveryInProgress) {
            Mct.getInstance().stopInventoryExtraction();
        }

        intent = getIntent();

        // First, check for permissions
        if (!super.requestMissingPermissions(this, permissionRequestCode)) {
            checkForPermissions();
        }

    }

    private void shareFiles() {
        // handleIntent is true once any URI parses. Audio counts as parsed, so an all-audio share
        // still takes this branch with an empty collection.
        if (intent != null && handleIntent(intent)) {
            FileShareContent shareContent = FileShareContent.getInstance();
            shareContent.setFileShareMode(true);
            shareContent.setFileShareIntent(intent);
            shareContent.setItemCollection(itemCollection);
            // For example, 5 shared URIs of which 2 are audio give end index 5 and start index 2.
            shareContent.setEndIndex(uriCount);
            shareContent.setStartIndex(audioCount);
            SyncDriveApplication.fileShareContent = shareContent;

            // relaunch the app
            if (isTaskRoot() || isLgeDevice()) {
                relaunchApp();
            }
        } else {
            // Fallback since unable to parse given intent for actions
            Uri uri = intent.getData();
            String message = getString(R.string.file_share_error)
                    + ((uri == null) ? getString(R.string.file_share_no_uri) : uri.toString());
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            mLog.d(logTag, message + "! Exiting...");
        }

        finish();
    }

    private void checkForPermissions() {
        relaunchedFlag = true;
        mLog.d(logTag, "checkForPermissions(): source=%b, target=%b", relaunchedFlag, exitFlag);

        // If any REQUIRED_PERMISSIONS are missing, the permission activity is launched with 3, 1
        // and true. shareFiles runs only when all permissions are granted.
        if (!mPermissionManager.checkPermissionsGranted(this, PermissionConstant.REQUIRED_PERMISSIONS)) {
            mActivityLauncher.launchPermissionActivity(this, 3, 1, true);
        } else {
            shareFiles();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        mLog.d(logTag, "onRequestPermissionsResult(): requestCode=%d", requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes are ignored. Code 99 runs the check again, which launches the
        // permission activity again if anything is still missing.
        switch (requestCode) {
            case permissionRequestCode:
                checkForPermissions();
                break;
        }
    }

    private boolean handleIntent(Intent intent) {
        boolean added = false;

        try {
            String action = intent.getAction();
            String type = intent.getType();
            mLog.d(logTag, "Action=%s, Type=%s, Intent=%s", action, type, intent.toString());

            // For ACTION_SEND_MULTIPLE, each parse result is ORed in, so one success is enough.
            // Any other action, ACTION_SEND included, reads a single Uri. A thrown exception is
            // logged, and the flag gathered so far is returned.
            if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ArrayList<Uri> uris =
                        intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (uris != null) {
                    uriCount = uris.size();
                    for (int idx = 0; idx < uriCount; idx++) {
                        added |= parseUriToInventoryItem(intent.getType(), uris.get(idx));
                    }
                } else {
                    mLog.d(logTag, "empty URIs, nothing to do");
                }

            } else {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                added = parseUriToInventoryItem(intent.getType(), uri);
            }
        } catch (Exception e) {
            mLog.d(logTag, "Exception in handleIntent(): ", e);
            e.printStackTrace();
        }
        return added;
    }

    private boolean parseUriToInventoryItem(String type, Uri uri) {
        // Starts as true so that the audio early return reports success. Every non-audio path
        // either returns false or replaces this with addItem's result.
        boolean added = true;
        String category = null;
        Item mediaItem = null;

        try {
            String mimeType =null;
            mLog.d(logTag, "parseUriToInventoryItem(type=%s, uri=%s)", type, uri);
            try {
                // The intent's type argument is only logged. Detection uses the URL's file
                // extension first and asks the ContentResolver only when there is no extension.
                // For example, a URI ending in .jpg gets its type from MimeTypeMap without any
                // resolver query.
                String filename = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

                /**
                 * Try to resolve MIME type from extension
                 */
                if (filename != null && !TextUtils.isEmpty(filename)) {
                    mimeType =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename);
                } else {
                    mimeType = getContentResolver().getType(uri);
                }
            } catch (Exception e) {
                mLog.d(logTag, "Exception in parseUriToInventoryItem() : MCTFileSharingActivity", e);
                mimeType=null;
                e.printStackTrace();
            }

            // Prefixes map as follows: video/ to videos.sync, image/ to photos.sync and audio/ to
            // music.sync. Any other type, or no type at all, becomes document.sync.
            if (mimeType != null) {
                if (mimeType.startsWith("video/")) {
                    category = "videos.sync";
                } else if (mimeType.startsWith("image/")) {
                    category = "photos.sync";
                } else if (mimeType.startsWith("audio/")) {
                    category = "music.sync";
                }
                else {
                    category = "document.sync";
                }
            } else {
                category = "document.sync";
            }

            // Audio is counted and reported as added, but no path is resolved and nothing goes
            // into itemCollection.
            if (category.equalsIgnoreCase("music.sync")) {
                audioCount++;
                return true;
            }
            mLog.d(logTag, "mimeType=%s, parsed=%s", mimeType, category);

            String filePath = resolveFilePath(uri);
            mLog.d(logTag, "resolved FD path=%s", filePath);
            if (TextUtils.isEmpty(filePath)) {
                return false;
            } else {
                File file = new File(filePath);
                // Only a readable regular file with nonzero length becomes an Item. Its id is
                // String.valueOf(filePath.hashCode()), and it carries the path, the size and the
                // last-modified time. addItem's result is returned.
                if (file.isFile() && file.canRead() && file.length() > 0) {
                    mediaItem = new Item(String.valueOf(filePath.hashCode()),
                            filePath, "", "pending", file.length(), new Date(file.lastModified()));
                    added = itemCollection.addItem(mediaItem, category);

                } else {

                    mLog.d(logTag, "unable to access %s: isFile=%b, canRead=%b, size=%d",
                            filePath, file.isFile(), file.canRead(), file.length());
                    return false;
                }
            }
            mLog.d(logTag, "\tadded(%b) media item(%s)=%s", added, category, mediaItem);
        } catch (Exception e) {
            added = false;
            mLog.e(logTag, "unable to parse uri: ", e);
        }
        return added;
    }

    /**
     * Opens the URI read-only and reads the /proc/self/fd link of that descriptor: Os.readlink on
     * API 21 and above, getCanonicalPath below that. A path is accepted only if it is absolute and
     * not under /proc/ or /fd/. IOException returns "", and other failures or a rejected path
     * return null; the caller treats both as no path. The descriptor is always closed in finally.
     */
    private String resolveFilePath(Uri uri) {
        ParcelFileDescriptor pfd = null;
        try {
            ContentResolver cr = getContentResolver();
            pfd = cr.openFileDescriptor(uri, "r");
            int fd = pfd.getFd();
            File file = new File("/proc/self/fd/" + fd);
            String filePath = null;

            if (Build.VERSION.SDK_INT >= 21) { //Lollipop
                filePath = Os.readlink(file.getAbsolutePath());
            } else {
                filePath = file.getCanonicalPath();
            }

            if (!TextUtils.isEmpty(filePath) && filePath.charAt(0) == '/' && !filePath
                    .startsWith("/proc/") && !filePath.startsWith("/fd/")) {
                return filePath;
            }

        } catch (IOException e) {
            return "";
        } catch (Exception e) {
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }


}
