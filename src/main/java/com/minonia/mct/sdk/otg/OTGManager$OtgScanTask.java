/*
 * Indexes the media of an attached MTP device in the background. doInBackground empties the
 * manager's ten media lists and walks every storage from its root with scanFolder. scanFolder
 * sorts the objects into those lists and sets itemsAdded. onPostExecute then clears backupRunning.
 * If anything was added, it also sends a 50 percent progress broadcast, sets scanComplete and
 * stores photos, music, videos and documents through manager.db.
 */
package com.minonia.mct.sdk.otg;

import static com.minonia.mct.sdk.otg.MtpClient.logger;
import static com.minonia.mct.sdk.otg.OTGManager.LOG_TAG;

import android.mtp.MtpDevice;
import android.mtp.MtpStorageInfo;
import android.os.AsyncTask;

import java.util.List;

/**
 * AsyncTask subclass to scan MTP storage and index the files.
 */
class OTGManager$OtgScanTask extends AsyncTask<MtpDevice, Void, Integer>
{
    private final OTGManager manager;
    public OTGManager$OtgScanTask(OTGManager manager)
    {
        this.manager = manager;
        // Reset so the result reflects only this scan. addItem sets it for each unprotected object
        // it adds.
        OTGManager.itemsAdded = false;
        OTGManager.backupRunning = false;
    }

    @Override
    protected void onPreExecute()
    {
        OTGManager.backupRunning = true;
    }

    @Override
    protected Integer doInBackground(MtpDevice... params)
    {
        if (logger != null) {
            logger.verbose(LOG_TAG, "otg_populate SCAN STARTED ");
        }
        // The MtpDevice argument is not read; storages are looked up by the USB device name.
        List<MtpStorageInfo> storages = manager.getStorages(manager.getDeviceName());
        if (storages != null) {
            manager.protectedVideos.clear();
            manager.videos.clear();
            manager.protectedDocuments.clear();
            manager.documents.clear();
            manager.protectedMusic.clear();
            manager.music.clear();
            manager.protectedPhotos.clear();
            manager.photos.clear();
            manager.protectedOtherItems.clear();
            manager.otherItems.clear();

            for (MtpStorageInfo storage : storages) {
                long id = storage.getStorageId();
                if (logger != null) {
                    logger.verbose(LOG_TAG, "SCAN A STORAGE OBJECT %d", id);
                }
                // Handle 0 makes scanFolder list the storage root, since it queries with -1. It
                // then keeps the root children whose parent is reported as 0.
                manager.scanFolder((int)id, 0, "/");
            }
            // A scan that found only protected objects returns 0, so onPostExecute stores nothing
            // and leaves scanComplete unset.
            if (true == OTGManager.itemsAdded) {
                return 1;
            }
            else {
                return 0;
            }
        }


        return 0;

    }

    @Override
    protected void onPostExecute(Integer completed) {
        if (logger != null) {
            logger.verbose(LOG_TAG, "otg_populate  SCAN DONE ");
        }
        OTGManager.backupRunning = false;
        if (1 == completed.intValue()) {
            manager.sendProgressBroadcast(manager.inventoryStatus, 50);
            OTGManager.scanComplete = true;
            manager.db.populateOtg(manager.photos, manager.music, manager.videos, manager.documents);
        }
    }
}
