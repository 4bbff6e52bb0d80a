/*
 * Collects the non-media items (contacts, messages, call logs, settings and, if enabled, app
 * shortcuts) that the other phone publishes as status files in the active responder folder. A
 * first loop reads standard-items-status every 5 seconds and fills the manager's counts and denial
 * flags. It stops once every entry is well formed, known and not flagged 1. A second loop reads
 * each category's status file and adds the named data object to standardItems, until a round adds
 * no new errors. onPostExecute stores standardItems through manager.db when the result is 1, then
 * clears standardScanRunning.
 */
package com.minonia.mct.sdk.otg;

import static com.minonia.mct.sdk.otg.MtpClient.logger;
import static com.minonia.mct.sdk.otg.OTGManager.LOG_TAG;

import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;
import android.os.AsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.List;

class OTGManager$OtgStandardItemScanTask extends AsyncTask<MtpDevice, Void, Integer>
{
    private final OTGManager manager;
    public OTGManager$OtgStandardItemScanTask(OTGManager manager)
    {
        this.manager = manager;
        // onPreExecute sets the flag back to true when the task is executed, and onPostExecute
        // clears it. waitForScanComplete polls it.
        OTGManager.standardScanRunning = false;
    }

    @Override
    protected void onPreExecute()
    {
        OTGManager.standardScanRunning = true;
    }

    @Override
    protected Integer doInBackground(MtpDevice... params)
    {
        // The MtpDevice argument is not read. The scan works on manager.storageId and
        // manager.activeFolderHandle, which findActiveResponderFolder must have set first.
        return scanStandardItems();
    }

    @Override
    protected void onPostExecute(Integer completed) {
        if (logger != null) {
            logger.verbose(LOG_TAG, "otg_populate  STANDARD ITEM SCAN DONE=%d", completed);
        }
        // Result 1 comes only from the end of scanStandardItems, after both loops finish. An empty
        // listing or a timeout returns 0, and then nothing is stored.
        if (1 == completed.intValue()) {
            manager.db.populateOtgStandard(manager.standardItems);
        }
        OTGManager.standardScanRunning = false;
    }

    /**
     * Returns 1 after both polling phases succeed, and 0 on an empty listing or once waitCount
     * passes 10. Both phases share waitCount, so waits spent in the first phase leave fewer for
     * the second.
     */
    private Integer scanStandardItems() {
        if (logger != null) {
            logger.verbose(LOG_TAG, "otg_populate  STANDARD ITEM SCAN STARTED");
        }
        // count adds up the bad entries over all rounds. repeatCount holds its value at the last
        // counted wait, so waitCount rises only in a round where count changed. Example: a round
        // where every entry is well formed but contacts has flag 1 leaves count unchanged and
        // waits 5 s without using up waitCount. Each round with a bad entry raises count and uses
        // one wait. The eleventh counted wait returns 0.
        int count = 0;
        manager.standardItems.clear();
        // Default inventory in the name:count:flag; format: each entry has count 1 and flag 1.
        // scanFolder's progress broadcasts read inventoryStatus too, so they carry this text until
        // a real status replaces it.
        manager.inventoryStatus = "contacts.sync:1:1;sms.sync:1:1;mms.sync:1:1;calllogs.sync:1:1;";

        // Cache directory path with a trailing separator. It is passed to addItem as the path of
        // every standard item.
        String cacheFolder = manager.context2.getCacheDir() + File.separator;
        int waitCount = 0;
        boolean continueLooking = true;
        int repeatCount = 0;
        while(continueLooking) {
            // Lists the folder chosen by findActiveResponderFolder. An empty or null listing ends
            // the task with 0 at once.
            List<MtpObjectInfo> responderFileList = manager.listObjects(manager.storageId, manager.activeFolderHandle);
            if ((null == responderFileList) || (responderFileList.size() == 0)) {
                if (logger != null) {
                    logger.verbose(LOG_TAG, "otg_populate  NO RESPONDER LIST");
                }
                return 0;
            }

            for (MtpObjectInfo info : responderFileList) {
                String fileName = info.getName();
                if (logger != null) {
                    logger.verbose(LOG_TAG, "otg_populate  responderFileList: %s", fileName);
                }
            }


            // retrieveStatus reads the standard-items-status file with the largest number in its
            // name. Null means no such file exists or the read failed.
            String status = manager.retrieveStatus("standard-items-status", responderFileList);
            if (status == null) {
                if (logger != null) {
                    logger.verbose(LOG_TAG, "otg_populate  STANDARD STATUS (not retrieved)");
                }
                // A missing status costs a wait only if count changed since the last counted wait;
                // otherwise the loop just sleeps and tries again.
                if (repeatCount != count) {
                    repeatCount = count;
                    waitCount++;
                    if (waitCount > 10) {
                        return 0;
                    }
                }
            }
            else {
                // Trimming keeps leading whitespace from sticking to the first category name,
                // which would stop it matching below. The split patterns strip the spaces around
                // each ; and :.
                status = status.trim();

                manager.inventoryStatus = status;
                if (logger != null) {
                    logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD STATUS %s", status);
                }
                // Example: "contacts.sync:120:0;sms.sync:40:1;" gives two entries, because
                // String.split drops the trailing empty piece. sms.sync has flag 1, so the round
                // keeps polling.
                List<String> items = Arrays.asList(manager.inventoryStatus.split("\\s*;\\s*"));
                int tsize = items.size();
                boolean backupStillRunning = false;
                for (int i = 0; i < tsize; i++) {
                    String item = items.get(i);
                    if (logger != null) {
                        logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD ITEM STATUS %s", item);
                    }
                    List<String> elements = Arrays.asList(item.split("\\s*:\\s*"));
                    // An entry without exactly three fields counts as bad data and keeps the loop
                    // going.
                    if (elements.size() != 3) {
                        count++;
                        if (logger != null) {
                            logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD BAD DATA");
                        }
                        backupStillRunning = true;
                        continue;
                    }
                    else {
                        String categoryName = elements.get(0);
                        // A non-numeric count throws NumberFormatException, and nothing in this
                        // method catches it.
                        Integer categoryCount = Integer.parseInt(elements.get(1));
                        String categoryFlags = elements.get(2);
                        // Flag 1 keeps the loop polling. Flag 3 sets the denial or encryption flag
                        // in the branches below. Any other flag counts as done.
                        if (true == categoryFlags.contentEquals("1")) {
                            backupStillRunning = true;
                        }
                        if (categoryName.equals("contacts.sync")) {
                            manager.contactsCount = categoryCount;
                            // Each round sets contactsDenied again from the latest flag, so a
                            // later status can clear an earlier denial.
                            if (true == categoryFlags.contentEquals("3")) {
                                OTGManager.contactsDenied = true;
                            }
                            else {
                                OTGManager.contactsDenied = false;
                            }
                        }
                        else if (categoryName.equals("contacts.sync.nonTransferrable")) {
                            manager.nonTransferrableContactsCount = categoryCount;
                        }
                        else if (categoryName.equals("sms.sync")) {
                            manager.smsCount = categoryCount;
                            if (categoryFlags.equals("3")) {
                                OTGManager.smsEncrypted = true;
                            }
                            else {
                                OTGManager.smsEncrypted = false;
                            }
                        }
                        else if (categoryName.equals("mms.sync")) {
                            // sms.sync, mms.sync and mms.sync.attachments all write smsEncrypted.
                            // Whichever of them comes last in the status decides the final value.
                            manager.mmsCount = categoryCount;
                            if (categoryFlags.equals("3")) {
                                OTGManager.smsEncrypted = true; //also covers MMS
                            }
                            else {
                                OTGManager.smsEncrypted = false;
                            }
                        }
                        else if (categoryName.equals("mms.sync.attachments")) {
                            manager.mmsAttachmentsCount = categoryCount;
                            if (categoryFlags.equals("3")) {
                                OTGManager.smsEncrypted = true; //also covers MMS-A
                            }
                            else {
                                OTGManager.smsEncrypted = false;
                            }
                        }
                        else if (categoryName.equals("calllogs.sync")) {
                            manager.callsCount = categoryCount;
                            if (categoryFlags.equals("3")) {
                                OTGManager.callsDenied = true;
                            }
                            else {
                                OTGManager.callsDenied = false;
                            }
                        }
                        else if (categoryName.equals("settings.sync")) {
                            manager.settingsCount = categoryCount;
                        }
                        else if (categoryName.equals("application_shortcuts.sync")) {
                            manager.appShortcutsCount = categoryCount;
                        }
                        else {
                            count++;
                            if (logger != null) {
                                logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD BAD CATEGORY NAME");
                            }
                            backupStillRunning = true;
                        }
                    }
                }
                // Broadcasts the inventory on every round that read a status, including rounds
                // that keep waiting.
                manager.sendProgressBroadcast(manager.inventoryStatus, 50);
                if (false == backupStillRunning) {
                    break;
                }
                else {
                    if (repeatCount != count) {
                        repeatCount = count;
                        waitCount++;
                        if (waitCount > 10) {
                            return 0;
                        }
                    }
                }
            }

            try {
                // Rounds are 5 s apart. An interrupt only ends this sleep early; the loop goes on.
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (logger != null) {
            logger.verbose(LOG_TAG, "otg_populate  STANDARD ITEM SCAN COMPLETED");
        }
        // errorCount adds up over rounds, and the loop ends when a round adds no new errors.
        // Example: in round 1 the contacts file is still missing, so the count goes 0 to 1, which
        // differs from 0; waitCount rises and the loop sleeps. In round 2 all files are present,
        // the count stays at 1, and the loop ends.
        int errorCount = 0;
        int previousErrorCount = 0;
        boolean continueLookingForStandardItems = true;
        while (continueLookingForStandardItems) {
            // Cleared each round so objects found in an earlier round are not added twice.
            manager.standardItems.clear();
            List<MtpObjectInfo> responderFileList = manager.listObjects(manager.storageId, manager.activeFolderHandle);
            if ((null == responderFileList) || (responderFileList.size() == 0)) {
                if (logger != null) {
                    logger.verbose(LOG_TAG, "otg_populate  NO RESPONDER LIST2");
                }
                return 0;
            }

            for (MtpObjectInfo info : responderFileList) {
                String fileName = info.getName();
                if (logger != null) {
                    logger.verbose(LOG_TAG, "otg_populate  responderFileList: %s", fileName);
                }
            }

            String sourceInfoStatus = manager.retrieveStatus("sourceinfo-status", responderFileList);
            if (sourceInfoStatus != null) {
                sourceInfoStatus = sourceInfoStatus.trim();
                if (logger != null) {
                    logger.debug(LOG_TAG, "(REMOTESOURCEINFO)  SourceInfo: %s", sourceInfoStatus);
                }
            }

            String getItems = manager.retrieveStatus("getitems-status", responderFileList);
            if (getItems != null) {
                getItems = getItems.trim();
            }


            String contacts = manager.retrieveStatus("contacts-status", responderFileList);
            if (contacts != null) {
                contacts = contacts.trim();
                // Expected form is "ready:<objectName>", where the second field names a data
                // object in the same folder. Example: "ready:abc" splits into two parts, so the
                // object named abc is looked up and added.
                if (true == contacts.contains("ready:")) {
                    String parts[] = contacts.split(":");
                    if (parts.length == 2) {
                        String contactsObjectName = parts[1];
                        contactsObjectName = contactsObjectName.trim();
                        // findObjectByName needs an exact, case-sensitive match of the name.
                        MtpObjectInfo contactsObject = OTGManager.findObjectByName(contactsObjectName, responderFileList);
                        if (contactsObject == null) {
                            errorCount++;
                            if (logger != null) {
                                logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD CONTACTS BAD OBJECT");
                            }
                        }
                        else {
                            // standardItems is passed as both the plain and the protected list, so
                            // a protected object also ends up in it. addItem then leaves
                            // itemsAdded unchanged.
                            manager.addItem("contacts.sync", manager.contactsCount, cacheFolder, contactsObject, manager.standardItems, manager.standardItems);
                            // When the first loop reported such contacts, the same contacts object
                            // is added a second time under contacts.sync.nonTransferrable, with
                            // that count.
                            if (manager.nonTransferrableContactsCount > 0) {
                                manager.addItem("contacts.sync.nonTransferrable", manager.nonTransferrableContactsCount, cacheFolder, contactsObject, manager.standardItems, manager.standardItems);
                            }
                        }
                    }
                    else {
                        errorCount++;
                        if (logger != null) {
                            logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD CONTACTS BAD DATA1");
                        }
                    }
                }
                else if (true == contacts.contains("denied:")) {
                    if (logger != null) {
                        logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD CONTACTS DENIED ON SOURCE");
                    }
                    OTGManager.contactsDenied = true;
                }
                else if (true == contacts.contains("scanning")) {
                    if (logger != null) {
                        logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD CONTACTS INTERRUPTED ON SOURCE");
                    }
                }
                else {
                    errorCount++;
                    if (logger != null) {
                        logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD CONTACTS BAD DATA2");
                    }
                }
            }
            else {
                // No contacts status file yet counts as an error, which keeps this loop polling.
                errorCount++;
                if (logger != null) {
                    logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD CONTACTS BAD DATA3");
                }
            }

            String messages = manager.retrieveStatus("messages-status", responderFileList);
            if (messages != null) {
                messages = messages.trim();
                // Messages use "ready:<sms>:<mms>:<attachments>" and need exactly four fields. A
                // missing SMS or MMS object adds one error each.
                if (true == messages.contains("ready:")) {
                    String parts[] = messages.split(":");
                    if (parts.length == 4) {
                        String smsObjectName = parts[1];
                        smsObjectName = smsObjectName.trim();
                        MtpObjectInfo smsObject = OTGManager.findObjectByName(smsObjectName, responderFileList);
                        if (smsObject != null) {
                            manager.addItem("sms.sync", manager.smsCount, cacheFolder, smsObject, manager.standardItems, manager.standardItems);
                        }
                        else {
                            errorCount++;
                            if (logger != null) {
                                logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD SMS BAD OBJECT");
                            }
                        }

                        String mmsObjectName = parts[2];
                        mmsObjectName = mmsObjectName.trim();
                        MtpObjectInfo mmsObject = OTGManager.findObjectByName(mmsObjectName, responderFileList);
                        if (mmsObject != null) {
                            if (logger != null) {
                                logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD MMS ADDED OBJECT count=%d", manager.mmsCount);
                            }
                            manager.addItem(
                                    "mms.sync",
                                    manager.mmsCount,
                                    cacheFolder,
                                    mmsObject,
                                    manager.standardItems,
                                    manager.standardItems);
                        }
                        else {
                            errorCount++;
                            if (logger != null) {
                                logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD MMS BAD OBJECT");
                            }
                        }

                        String mmsaObjectName = parts[3];
                        mmsaObjectName = mmsaObjectName.trim();
                        // An attachments name of none, in any case, means there are no
                        // attachments, so there is no lookup and no error.
                        if (false == mmsaObjectName.equalsIgnoreCase("none")) {
                            MtpObjectInfo mmsaObject = OTGManager.findObjectByName(mmsaObjectName, responderFileList);
                            if (mmsaObject != null) {
                                if (logger != null) {
                                    logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD MMS ATTACHMENTS ADDED OBJECT count=%d", manager.mmsAttachmentsCount);
                                }
                                manager.addItem(
                                        "mms.sync.attachments",
                                        manager.mmsAttachmentsCount,
                                        cacheFolder,
                                        mmsaObject,
                                        manager.standardItems,
                                        manager.standardItems);
                            }
                            else {
                                errorCount++;
                                if (logger != null) {
                                    logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD NO MMS ATTACHMENTS");
                                }
                            }
                        }

                    }
                    else {
                        errorCount++;
                        if (logger != null) {
                            logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD MMS_A BAD DATA1");
                        }
                    }
                }
                else if (true == messages.contains("denied:")) {
                    if (logger != null) {
                        logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD MESSAGES DENIED ON SOURCE");
                    }
                    // A denial of messages sets smsEncrypted, the same flag that flag 3 sets in
                    // the first loop.
                    OTGManager.smsEncrypted = true;
                }
                else if (true == messages.contains("scanning")) {
                    if (logger != null) {
                        logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD MESSAGES INTERRUPTED ON SOURCE");
                    }
                }
                else {
                    errorCount++;
                    if (logger != null) {
                        logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD MESSAGES BAD DATA2");
                    }
                }
            }
            else {
                errorCount++;
                if (logger != null) {
                    logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD MESSAGES BAD DATA3");
                }
            }

            // Call logs follow the contacts pattern: two fields after ready:, with denied: setting
            // callsDenied.
            String calls = manager.retrieveStatus("calls-status", responderFileList);
            if (calls != null) {
                calls = calls.trim();
                if (true == calls.contains("ready:")) {
                    String parts[] = calls.split(":");
                    if (parts.length == 2) {
                        String callsObjectName = parts[1];
                        callsObjectName = callsObjectName.trim();
                        MtpObjectInfo callsObject = OTGManager.findObjectByName(callsObjectName, responderFileList);
                        if (callsObject != null) {
                            manager.addItem("calllogs.sync", manager.callsCount, cacheFolder, callsObject, manager.standardItems, manager.standardItems);
                        }
                        else {
                            errorCount++;
                            if (logger != null) {
                                logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD CALLS BAD OBJECT");
                            }
                        }
                    }
                    else {
                        errorCount++;
                        if (logger != null) {
                            logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD CALLS BAD DATA1");
                        }
                    }
                }
                else if (true == calls.contains("denied:")) {
                    if (logger != null) {
                        logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD CALLS DENIED ON SOURCE");
                    }
                    OTGManager.callsDenied = true;
                }
                else if (true == calls.contains("scanning")) {
                    if (logger != null) {
                        logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD CALLS INTERRUPTED ON SOURCE");
                    }
                }
                else {
                    errorCount++;
                    if (logger != null) {
                        logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD CALLS BAD DATA2");
                    }
                }
            }
            else {
                errorCount++;
                if (logger != null) {
                    logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD CALLS BAD DATA3");
                }
            }

            // Settings follow the same pattern but have no denied: branch, so any text other than
            // ready: or scanning counts as an error.
            String settings = manager.retrieveStatus("settings-status", responderFileList);
            if (settings != null) {
                settings = settings.trim();
                if (true == settings.contains("ready:")) {
                    String parts[] = settings.split(":");
                    if (parts.length == 2) {
                        String settingsObjectName = parts[1];
                        settingsObjectName = settingsObjectName.trim();
                        MtpObjectInfo settingsObject = OTGManager.findObjectByName(settingsObjectName, responderFileList);
                        if (settingsObject != null) {
                            manager.addItem("settings.sync", manager.settingsCount, cacheFolder, settingsObject, manager.standardItems, manager.standardItems);
                        }
                        else {
                            errorCount++;
                            if (logger != null) {
                                logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD SETTINGS BAD OBJECT");
                            }
                        }
                    }
                    else {
                        errorCount++;
                        if (logger != null) {
                            logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD SETTINGS BAD DATA1");
                        }
                    }
                }
                else if (true == settings.contains("scanning")) {
                    if (logger != null) {
                        logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD SETTINGS INTERRUPTED ON SOURCE");
                    }
                }
                else {
                    errorCount++;
                    if (logger != null) {
                        logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD SETTINGS BAD DATA2");
                    }
                }
            }
            else {
                errorCount++;
                if (logger != null) {
                    logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD SETTINGS BAD DATA3");
                }
            }

            // App shortcuts are checked only when startBackup was called with appShortcuts set to
            // true.
            if (true == OTGManager.appShortcutsEnabled) {
                String appShortcuts = manager.retrieveStatus("appshortcuts-status", responderFileList);
                if (appShortcuts != null) {
                    appShortcuts = appShortcuts.trim();
                    if (true == appShortcuts.contains("ready:")) {
                        String parts[] = appShortcuts.split(":");
                        if (parts.length == 2) {
                            String appShortcutsObjectName = parts[1];
                            appShortcutsObjectName = appShortcutsObjectName.trim();
                            MtpObjectInfo appShortcutsObject = OTGManager.findObjectByName(appShortcutsObjectName, responderFileList);
                            if (appShortcutsObject != null) {
                                manager.addItem("application_shortcuts.sync", manager.appShortcutsCount, cacheFolder, appShortcutsObject, manager.standardItems, manager.standardItems);
                            }
                            else {
                                // A missing shortcuts object is not counted as an error, unlike
                                // the other categories, so it cannot keep the loop polling.
                                if (logger != null) {
                                    logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD APP SHORTCUTS BAD OBJECT : ASSUME THERE ARE NO SHORTCUTS");
                                }
                            }
                        }
                        else {
                            errorCount++;
                            if (logger != null) {
                                logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD APP SHORTCUTS BAD DATA1");
                            }
                        }
                    }
                    else if (true == appShortcuts.contains("scanning")) {
                        if (logger != null) {
                            logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD APP SHORTCUTS INTERRUPTED ON SOURCE");
                        }
                    }
                    else {
                        errorCount++;
                        if (logger != null) {
                            logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD APP SHORTCUTS BAD DATA2");
                        }
                    }
                }
                else {
                    // No shortcuts status file is not an error either.
                    if (logger != null) {
                        logger.verbose(LOG_TAG, "otg_populate  RETRIEVED STANDARD APP SHORTCUTS NOT SUPPORTED BY SOURCE");
                    }
                }
            }
            // done once a round adds no new errors
            if (errorCount == previousErrorCount) {
                continueLookingForStandardItems = false;
                break;
            }
            else {
                previousErrorCount = errorCount;
                // This phase keeps counting on the waitCount left by the first loop. Once it
                // passes 10, the task returns 0.
                waitCount++;
                if (waitCount > 10) {
                    return 0;
                }
            }

            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            continue;
        }


        // Reached only through the break above, that is, after a round that added no new errors.
        return 1;
    }
}
