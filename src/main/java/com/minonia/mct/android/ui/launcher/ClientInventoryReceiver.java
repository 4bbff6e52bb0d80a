/*
 * Builds and keeps up the per-category content inventory that the launcher shows while a scan
 * runs. startInventoryProgressTimer seeds a map of category selections into
 * ClientInventoryDataSet, starts a watchdog timer and registers two receivers with
 * MCTBroadcastManager. The partial receiver parses a "name:count:state" list, folding SMS/MMS
 * items into messages.sync and several settings names into settings.sync. The full receiver
 * handles per-category progress (event 22), completion (event 23) and a not-enough-space event
 * (30). Both receivers set progressReceived, which the timer polls to stop itself; if nothing
 * arrives before the timeout, the timer broadcasts a CANCEL user action. Permission and tablet
 * checks decide which categories become non-transferable.
 */
package com.minonia.mct.android.ui.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridato.syncdrive.android.launcher.R;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lazily created single instance that owns the watchdog timer and both receivers; inventory state
 * itself lives in ClientInventoryDataSet, which this class reads and writes back.
 */
public class ClientInventoryReceiver {

    static String TAG = "ClientInventoryReceiver";

    static Log LOG = new LogImpl();

    /**
     * Static, so it is shared by every caller of isInventoryComplete; it becomes true only on
     * event 23 and goes back to false on any later progress broadcast.
     */
    static boolean inventoryComplete = false;

    private static ClientInventoryReceiver instance = null;

    /**
     * The context given to the first getInstance call; it is used for resources, permission checks
     * and broadcast registration.
     */
    Context context = null;

    private Timer progressTimer;

    /**
     * With the 1000 ms tick and the 30000 ms timeout below, the watchdog checks about thirty times
     * before giving up.
     */
    private int  timerIntervalMs = 1000;

    int progressTimeoutMs = 30000;

    /**
     * Written by the receivers and read by the timer task, which runs on the Timer's own thread.
     */
    boolean progressReceived = false;

    private ClientInventoryReceiver(final Context context) {
        this.context = context;
        // Turns on debug logging only when FLAG_DEBUGGABLE is set in the application flags, so
        // release builds log less.
        LOG.setDebuggable((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * The first call creates the instance and fixes its context; later calls return that same
     * instance and ignore their context argument.
     */
    public static ClientInventoryReceiver getInstance(final Context context) {
        if (instance == null) {
            instance = new ClientInventoryReceiver(context);
        }
        return instance;
    }

    /**
     * A model listed as foldable counts as not a tablet when the check_foldable_devices flag is
     * on; otherwise, size class LARGE or XLARGE means tablet.
     */
    public static boolean isTablet(Context context) {
        // Determine device size and build
        if (context != null && context.getResources().getBoolean(R.bool.check_foldable_devices) && isFoldableDevice(context)) {
            return false;
        } else {
            // Masks out the size bits of screenLayout; for example NORMAL is below LARGE and gives
            // false, while XLARGE is above it and gives true.
            return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
    }

    /**
     * Does an exact, case-sensitive match of Build.MODEL against the foldable_devices resource
     * array; an empty array, an empty model or any exception gives false.
     */
    private static boolean isFoldableDevice(Context context) {
        if(context != null) {
            try {
                String[] deviceArray = context.getResources().getStringArray(R.array.foldable_devices);
                if (deviceArray != null && deviceArray.length > 0) {
                    String deviceModel = Build.MODEL;
                    if (!TextUtils.isEmpty(deviceModel)) {
                        for (String model : deviceArray) {
                            if (deviceModel.equals(model)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOG.debug(TAG, "Exception in isFoldableDevice() : ClientInventoryReceiver",new Object[]{e});
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isInventoryComplete() {
        return inventoryComplete;
    }

    /**
     * Placeholder row with zero counts, NOT_FOUND type and scanning on; callers change scanning or
     * type as each category needs.
     */
    private MctSelection createSelection(String name) {
        MctSelection selection = new MctSelection(name, getCategoryLabel(name), 0, 0, MctSelection.SelectionType.NOT_FOUND);
        selection.setScanning(true);
        return selection;
    }


    /**
     * Seeds the inventory rows, arms the watchdog and registers both receivers, in that order.
     */
    public final void startInventoryProgressTimer() {
        try {
            LOG.debug(TAG, "startInventoryProgressTimer()");

            // Stops any earlier timer first so two watchdogs never run at once, then clears the
            // flag so progress from an earlier run can't stop this one at its first tick.
            stopInventoryProgressTimer();
            progressReceived = false;

            progressTimer = new Timer();
            TimerTask progressTimerTask = new TimerTask() {
                // Captured when the task object is built, just before scheduling, so elapsed time
                // is measured from the start call.
                long startTimeMs = System.currentTimeMillis();
                public void run() {

                    // Any receiver setting the flag ends the watchdog at the next tick, without
                    // cancelling anything.
                    if (progressReceived) {
                        LOG.debug(TAG, "isInventoryStarted stop timer");
                        stopInventoryProgressTimer();
                    } else {
                        // Strictly greater than the timeout: with the defaults, the tick at 30000
                        // ms elapsed still waits and the one near 31000 ms sends the cancel.
                        if (System.currentTimeMillis() - startTimeMs > progressTimeoutMs) {
                            LOG.debug(TAG, "Inventory progress is not received");
                            // Asks the transfer side to cancel, then stops the timer so the CANCEL
                            // broadcast goes out only once.
                            Intent mctIntent = new Intent("com.minonia.mct.sntUserAction");
                            mctIntent.putExtra("USER_ACTION", "CANCEL");
                            MCTBroadcastManager.getInstance(context).sendBroadcast(mctIntent);
                            stopInventoryProgressTimer();
                        }
                    }
                }
            };

            // A zero delay runs the first check at once, then once per interval.
            progressTimer.schedule(progressTimerTask, 0, timerIntervalMs);
        } catch (Exception ex) {
            LOG.error(TAG, "startWifiConnectionTimer: " + ex.toString());
        }

        // Builds the starting row for each category so later partial updates have entries to find;
        // rows for permission-gated categories depend on the grant.
        HashMap<String, MctSelection> mCategorySelections = new HashMap<String, MctSelection>();
        MctSelection selection;

        // With the permission, the contacts row shows as scanning; without it, it is
        // NON_TRANSFERABLE and idle.
        if (hasPermission("contacts.sync")) {
            selection = createSelection("contacts.sync");
        } else {
            selection = new MctSelection("contacts.sync", getCategoryLabel("contacts.sync"), 0, 0, MctSelection.SelectionType.NON_TRANSFERABLE);
            selection.setScanning(false);
        }
        mCategorySelections.put("contacts.sync", selection);

        // Information-only row, shown as INFO and never scanning.
        MctSelection contactsNonTransferrable = createSelection("contacts.sync.nonTransferrable");
        contactsNonTransferrable.setScanning(false);
        contactsNonTransferrable.setSelectionType(MctSelection.SelectionType.INFO);
        mCategorySelections.put("contacts.sync.nonTransferrable", contactsNonTransferrable);
        // Messages
        if (isTablet(context)) {
            selection = createSelection("messages.sync");
            selection.setScanning(false);
            selection.setSelectionType(MctSelection.SelectionType.NON_TRANSFERABLE);
            mCategorySelections.put("messages.sync", selection);
        } else {
            if (hasPermission("messages.sync")) {
                selection = createSelection("messages.sync");
            } else {
                selection = new MctSelection("messages.sync", getCategoryLabel("messages.sync"), 0, 0, MctSelection.SelectionType.NON_TRANSFERABLE);
                selection.setScanning(false);
            }
            mCategorySelections.put("messages.sync", selection);
        }

        // Call logs
        if (!isTablet(context)) {
            // Call logs get a row only on non-tablets; on tablets the key is never added, so later
            // updates for it find nothing.
            if (hasPermission("calllogs.sync")) {
                selection = createSelection("calllogs.sync");
            } else {
                selection = new MctSelection("calllogs.sync", getCategoryLabel("calllogs.sync"), 0, 0, MctSelection.SelectionType.NON_TRANSFERABLE);
                selection.setScanning(false);
            }
            mCategorySelections.put("calllogs.sync", selection);
        }

        // Photos
        selection = createSelection("photos.sync");
        // Media, document and settings rows start idle with NOT_FOUND type until progress data for
        // them arrives.
        selection.setScanning(false);
        mCategorySelections.put("photos.sync", selection);

        // Videos
        selection = createSelection("videos.sync");
        selection.setScanning(false);
        mCategorySelections.put("videos.sync", selection);

        // Music
        selection = createSelection("music.sync");
        selection.setScanning(false);
        mCategorySelections.put("music.sync", selection);

        // Documents
        selection = createSelection("document.sync");
        selection.setScanning(false);
        mCategorySelections.put("document.sync", selection);

        selection = createSelection("settings.sync");
        selection.setScanning(false);
        mCategorySelections.put("settings.sync", selection);

        // Published before the receivers are registered, because partial updates only change
        // categories already present in the stored map.
        ClientInventoryDataSet.getInstance().updateSelections(mCategorySelections);

        // Partial progress carries the semicolon list; the second action carries the numbered MCT
        // events.
        MCTBroadcastManager.getInstance(context).registerReceiver(partialInventoryReceiver, new IntentFilter("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS"));
        MCTBroadcastManager.getInstance(context).registerReceiver(fullInventoryReceiver, new IntentFilter("com.minonia.mct.android.ui.launcher.StatusUpdateReceiver"));
    }

    /**
     * Only detaches the two receivers; the watchdog timer keeps running until
     * stopInventoryProgressTimer is called or it stops itself.
     */
    public final void unregisterReceivers() {
        MCTBroadcastManager.getInstance(context).unregisterReceiver(partialInventoryReceiver);
        MCTBroadcastManager.getInstance(context).unregisterReceiver(fullInventoryReceiver);
    }

    /**
     * Turns a partial inventory string into row updates and then publishes the changed rows in a
     * single updateSelections call.
     */
    private BroadcastReceiver partialInventoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.debug(TAG, "mPartialInventoryDataReceiver.onReceive()");

            if (intent != null) {
                // Only intents carrying the percentage extra are handled; the list itself is read
                // from the "partial-inventory" extra.
                if (intent.hasExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA")) {

                    // Marks that progress has arrived so the watchdog stops, and clears completion
                    // since scanning is under way again.
                    progressReceived = true;

                    inventoryComplete = false;

                    String inventoryData = intent.getStringExtra("partial-inventory");
                    LOG.debug(TAG, "populatePartialInventory(): " + inventoryData);
                    try {
                        int itemCount = 0;
                        String categoryName;
                        Integer count;
                        boolean isScanning;
                        int messageCount = 0;
                        boolean isMessagesScanning = false;
                        boolean isSMSScanning = false;
                        boolean isMMSScanning = false;
                        boolean isMMSAttachmentScanning = false;
                        int settingsCount = 0;
                        boolean isSettingsScanning = false;

                        // Rows are taken from the shared data set, changed in place and then
                        // handed back through updateSelections.
                        HashMap<String, MctSelection> mCategorySelections = ClientInventoryDataSet.getInstance().getSelections();

                        if(inventoryData != null && !inventoryData.isEmpty()) {

                            HashMap<String, MctSelection> updateCategorySelections = new  HashMap<String, MctSelection>();

                            // Splits on semicolons, trimming the spaces around them; for example
                            // "sms.sync:4:1; photos.sync:10:0" yields two items.
                            List<String> items = Arrays.asList(inventoryData.split("\\s*;\\s*"));
                            if(items != null)
                                itemCount = items.size();

                            for (int index = 0; index < itemCount; index++) {
                                List<String> itemDetails = Arrays.asList(items.get(index).split("\\s*:\\s*"));
                                // Items without exactly three colon-separated parts, such as
                                // "photos.sync:10", are skipped.
                                if (itemDetails.size() == 3) {
                                    categoryName = itemDetails.get(0);
                                    // A count that is not a number throws; the catch below then
                                    // skips the remaining items and the final publish.
                                    count = Integer.parseInt(itemDetails.get(1));
                                    String state = itemDetails.get(2);
                                    // A state of "1" means the category is still scanning; any
                                    // other value means it is done.
                                    if (state != null )
                                        isScanning = state.contentEquals("1");
                                    else
                                        isScanning = true;
                                    LOG.debug(TAG, "Category Name: " + categoryName + "; Count: " + count + "; Scan State: " + isScanning);

                                    // Message pieces are summed; for example sms 4 scanning, mms 2
                                    // done and attachments 1 done give messageCount 7 with
                                    // messages still scanning.
                                    if (categoryName.equals("sms.sync")) {
                                        if (isScanning) {
                                            isSMSScanning = true;
                                        }
                                        messageCount += count;
                                    } else if (categoryName.equals("mms.sync")) {
                                        if (isScanning) {
                                            isMMSScanning = true;
                                        }
                                        messageCount += count;
                                    } else if (categoryName.equals("mms.sync.attachments")) {
                                        if (isScanning) {
                                            isMMSAttachmentScanning = true;
                                        }
                                        messageCount += count;
                                    }
                                    boolean isSettings = false;
                                    // Eight settings-related names are summed into one
                                    // settings.sync count, and any one of them still scanning
                                    // keeps the whole row scanning.
                                    if (categoryName.equals("settings.sync") || categoryName.equals("sound_settings")
                                            || categoryName.equals("ringtone_settings") || categoryName.equals("wallpaper_settings")
                                            || categoryName.equals("screen_settings") || categoryName.equals("settings")
                                            || categoryName.equals("settings_restore_failed") || categoryName.equals("custom_restore_settings")) {
                                        isSettings = true;
                                        if (isScanning) {
                                            isSettingsScanning = true;
                                        }
                                        settingsCount += count;
                                    }
                                    // Message and settings pieces are published once after the
                                    // loop, since their totals span several items.
                                    if (categoryName.equals("sms.sync") || categoryName.equals("mms.sync")
                                            || categoryName.equals("mms.sync.attachments") || isSettings == true ) {
                                        // Do nothing now. Above "if" messages needs to post below at once after loop is completed.
                                    } else {
                                        // Handle the current category.
                                        MctSelection updateSelection = mCategorySelections.get(categoryName);
                                        // Only updates categories already seeded, other than the
                                        // info row, and only when hasPermission allows them.
                                        if (updateSelection != null && !categoryName.equals("contacts.sync.nonTransferrable")
                                                && hasPermission(categoryName)) {
                                            updateSelection.setCount(Integer.parseInt(itemDetails.get(1)));
                                            // A finished category moves to PENDING; one still
                                            // scanning keeps its type.
                                            if (isScanning) {
                                                updateSelection.setScanning(true);
                                            } else {
                                                updateSelection.setScanning(false);
                                                updateSelection.setSelectionType(MctSelection.SelectionType.PENDING);
                                            }
                                            updateCategorySelections.put(categoryName, updateSelection);
                                        }
                                    }
                                }
                            }

                            // Messages count as scanning if any of the three parts is still
                            // scanning.
                            if (isSMSScanning || isMMSScanning || isMMSAttachmentScanning) {
                                isMessagesScanning = true;
                            }

                            // Add messages to category set item
                            if (hasPermission("messages.sync")) {
                                // The messages row changes only with the SMS permission; on
                                // tablets it is forced to zero and non-transferable whatever
                                // counts arrived.
                                MctSelection updateSelection = mCategorySelections.get("messages.sync");
                                if (updateSelection != null) {
                                    if (isTablet(ClientInventoryReceiver.this.context)){
                                        updateSelection.setCount(0);
                                        updateSelection.setScanning(false);
                                        updateSelection.setSelectionType(MctSelection.SelectionType.NON_TRANSFERABLE);
                                    } else {
                                        updateSelection.setCount(messageCount);
                                        if (isMessagesScanning) {
                                            updateSelection.setScanning(true);
                                        } else {
                                            updateSelection.setScanning(false);
                                            updateSelection.setSelectionType(MctSelection.SelectionType.PENDING);
                                        }
                                    }
                                    updateCategorySelections.put("messages.sync", updateSelection);
                                }
                            }

                            // Add settings to category set item
                            MctSelection updateSelection = mCategorySelections.get("settings.sync");
                            // Rewritten for every non-empty list; if it held no settings items,
                            // the row becomes count 0, idle and PENDING.
                            if (updateSelection != null) {
                                updateSelection.setCount(settingsCount);
                                if (isSettingsScanning) {
                                    updateSelection.setScanning(true);
                                } else {
                                    updateSelection.setScanning(false);
                                    updateSelection.setSelectionType(MctSelection.SelectionType.PENDING);
                                }
                                updateCategorySelections.put("settings.sync", updateSelection);
                            }

                            // Add contacts.sync.nonTransferrable category to category set item
                            MctSelection contactsNonTransferrableSelection = mCategorySelections.get("contacts.sync.nonTransferrable");
                            // Re-applies the fixed info state each time so no update can make this
                            // row selectable.
                            if (contactsNonTransferrableSelection != null) {
                                contactsNonTransferrableSelection.setSelectionType(MctSelection.SelectionType.INFO);
                                contactsNonTransferrableSelection.setChecked(false);
                                contactsNonTransferrableSelection.setScanning(false);
                                updateCategorySelections.put("contacts.sync.nonTransferrable", contactsNonTransferrableSelection);
                            }

                            // Publishes only when some row changed, then empties the local map.
                            if (updateCategorySelections.size() > 0) {
                                ClientInventoryDataSet.getInstance().updateSelections(updateCategorySelections);
                            }
                            updateCategorySelections.clear();
                        }
                    } catch (Exception ex) {
                        LOG.debug(TAG, "Exception in populatePartialInventory(): " + ex.toString());
                    }
                }
            }
        }};

    /**
     * Reads MCT_EVENT_ID from the extras; a missing id reads as 0, which matches no case and is
     * ignored.
     */
    private BroadcastReceiver fullInventoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.debug(TAG, "mFullInventoryDataReceiver.onReceive()");

            if (intent != null) {
                Bundle eventData = intent.getExtras();
                if (eventData != null) {
                    int eventId = eventData.getInt("MCT_EVENT_ID");
                    switch (eventId) {
                        // Progress (22) and completion (23) both count as activity for the
                        // watchdog; the details are handled in populateFullInventory.
                        case 22:
                        case 23: {
                            progressReceived = true;

                            inventoryComplete = false;

                            populateFullInventory(eventId, eventData);
                            break;
                        }
                        // Counts as activity for the watchdog and passes the description to the
                        // data set; it leaves inventoryComplete as it is.
                        case 30: {
                            progressReceived = true;
                            LOG.debug(TAG, "Received MCT_EVENT_ID_NOT_ENOUGH_SPACE");
                            String dscr = eventData.getString("MCT_EVENT_ID_DSC");
                            ClientInventoryDataSet.getInstance().reportItemsSizeExceeded(dscr);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Event 22 replaces one category's row with fresh totals; event 23 finishes every row; other
     * ids do nothing.
     */
    public final void populateFullInventory(int eventId, Bundle eventData) {
        LOG.debug(TAG, "populateFullInventory()");

        try {
            if (eventId == 22) {
                LOG.debug(TAG, "populateFullInventory.MCT_EVENT_ID_INVENTORY_PROGRESS");

                // Defaults apply when a key is missing; an empty category id gets the label
                // "INVALID_KEY" and matches no permission case.
                long totalSize = 0;
                int totalItems = 0;
                String categoryId = "";
                String eta = "";

                if (eventData.containsKey("MCT_EVENT_DATA_TOTAL_FILES_CATEGORY")) {
                    // Total Files - int
                    totalItems = eventData.getInt("MCT_EVENT_DATA_TOTAL_FILES_CATEGORY");
                }

                if (eventData.containsKey("MCT_EVENT_CURRENT_CATEGORY")) {
                    // Category ID - String
                    categoryId = eventData.getString("MCT_EVENT_CURRENT_CATEGORY");
                }

                if (eventData.containsKey("MCT_EVENT_DATA_TOTAL_BYTES_CATEGORY")) {
                    // Total Bytes - long
                    totalSize = eventData.getLong("MCT_EVENT_DATA_TOTAL_BYTES_CATEGORY");
                    LOG.debug(TAG, "Total Bytes: " + totalSize);
                }
                if (eventData.containsKey("MCT_EVENT_ETA")) {
                    // ETA
                    eta = eventData.getString("MCT_EVENT_ETA");
                    LOG.debug(TAG, "ETA: " + eta);
                }
                MctSelection selection;
                if (getCategoryLabel(categoryId).equalsIgnoreCase("contacts.sync.nonTransferrable")){
                    selection = new MctSelection(
                            categoryId,
                            getCategoryLabel(categoryId),// Label - String
                            0, // Count - int
                            MctSelection.SelectionType.NON_TRANSFERABLE); // Selection Type
                } else {
                    // A normal row carries the file count, byte size and ETA, starts checked, and
                    // has zero selected items.
                    selection = new MctSelection(
                            categoryId,
                            getCategoryLabel(categoryId),// Label - String
                            totalItems, // Count - int
                            0, // Total Selected - int
                            totalSize, // Total Size - long
                            true, // Checked (Selected) - boolean
                            0, // Selection Type - int
                            eta);// ETA - String
                }
                // The info row is always forced back to INFO, unchecked and idle, whatever totals
                // were reported.
                if (categoryId.equalsIgnoreCase("contacts.sync.nonTransferrable")){
                    selection.setSelectionType(MctSelection.SelectionType.INFO);
                    selection.setChecked(false);
                    selection.setScanning(false);
                }
                // On tablets, messages stay non-transferable even when totals arrive for them.
                if (isTablet(context) && categoryId.equalsIgnoreCase("messages.sync")){
                    selection.setSelectionType(MctSelection.SelectionType.NON_TRANSFERABLE);
                    selection.setChecked(false);
                    selection.setScanning(false);
                }
                // hasPermission returns true for any id outside its switch, so only contacts,
                // messages and call logs can be held back here.
                if (hasPermission(categoryId)) {
                    ClientInventoryDataSet.getInstance().updateSelection(categoryId, selection);
                }

                LOG.debug(TAG, "MCT_EVENT_ID_INVENTORY_PROGRESS - Name: " + categoryId + "; Total Files: " + totalItems + "; Total Size: " + totalSize);
            } else if (eventId == 23) {
                LOG.debug(TAG, "populateFullInventory.MCT_EVENT_ID_INVENTORY_COMPLETE");

                HashMap<String, MctSelection> updateCategorySelections = new HashMap<String, MctSelection>();

                // Set before the rows are processed, so it stays true even if the loop below
                // throws.
                inventoryComplete = true;

                for (Map.Entry<String, MctSelection> entry : ClientInventoryDataSet.getInstance().getSelections().entrySet()) {
                    MctSelection updateSelection = entry.getValue();
                    // A row is pre-checked only when it has items; for example a count of 0 leaves
                    // it unchecked.
                    updateSelection.setChecked(updateSelection.getCount() > 0);
                    updateSelection.setScanning(false);
                    if (updateSelection.getKey().equalsIgnoreCase("contacts.sync.nonTransferrable")){
                        updateSelection.setSelectionType(MctSelection.SelectionType.INFO);
                        updateSelection.setChecked(false);
                        updateSelection.setScanning(false);
                    } else if (isTablet(context) && updateSelection.getKey().equalsIgnoreCase("messages.sync") && hasPermission(updateSelection.getKey())){
                            updateSelection.setSelectionType(MctSelection.SelectionType.NON_TRANSFERABLE);
                            updateSelection.setCount(0);
                            updateSelection.setChecked(false);
                            updateSelection.setScanning(false);
                    }
                    updateCategorySelections.put(entry.getKey(), updateSelection);
                }

                // Publishes all finished rows in one call, then empties the local map.
                if (updateCategorySelections.size() > 0) {
                    ClientInventoryDataSet.getInstance().updateSelections(updateCategorySelections);
                }
                updateCategorySelections.clear();
            }
        } catch (Exception ex) {
            LOG.debug(TAG, "Exception in populateFullInventory(): " + ex.toString());
        }
    }

    /**
     * Maps each category to one runtime permission and reports whether it is granted.
     */
    private boolean hasPermission(String categoryId) {
        LOG.debug(TAG, "hasPermission() - " + categoryId);

        boolean permissionGranted = false;

        try {
            // Permissions are granted during app install before SDK 23 (Marshmallow)
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }

            // Categories with no case in the switch below count as granted.
            permissionGranted = true;

            // Contacts need WRITE_CONTACTS, messages need RECEIVE_SMS and call logs need
            // WRITE_CALL_LOG.
            switch(categoryId) {

                // Contacts
                case "contacts.sync": {
                    if (context.checkSelfPermission(android.Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                    }
                    break;
                }
                // Messages
                case "messages.sync": {
                    if (context.checkSelfPermission(android.Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                    }
                    break;
                }
                // Call logs
                case "calllogs.sync": {
                    if (context.checkSelfPermission(android.Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            LOG.debug(TAG, "Exception in hasPermission(): " + ex.toString());
            // Any failure during the check is treated as not granted.
            permissionGranted = false;
        }

        LOG.debug(TAG, "hasPermission() - " + categoryId + "Permission Granted: " + permissionGranted);

        return permissionGranted;
    }

    /**
     * The four message ids share one label; an unknown id such as "sound_settings" returns the
     * literal "INVALID_KEY" instead of null, so callers can compare the result safely.
     */
    private String getCategoryLabel(String categoryId) {
        if (categoryId.equals("messages.sync") || categoryId.equals("sms.sync") || categoryId.equals("mms.sync") || categoryId.equals("mms.sync.attachments")) {
            return context.getString(R.string.category_messages);
        } else {
            if (categoryId.equals("contacts.sync")) {
                return context.getString(R.string.category_contacts);
            } else {
                if (categoryId.equals("calllogs.sync")) {
                    return context.getString(R.string.category_call_logs);
                } else {
                    if (categoryId.equals("photos.sync")) {
                        return context.getString(R.string.category_photos);
                    } else {
                        if (categoryId.equals("videos.sync")) {
                            return context.getString(R.string.category_videos);
                        } else {
                            if (categoryId.equals("music.sync")) {
                                return context.getString(R.string.category_music);
                            } else {
                                if (categoryId.equals("document.sync")) {
                                    return context.getString(R.string.category_documents);
                                } else {
                                    if (categoryId.equals("contacts.sync.nonTransferrable")){
                                        return context.getString(R.string.category_contacts_non_transferrable);
                                    } else if (categoryId.equals("settings.sync")) {
                                        return context.getString(R.string.category_settings);
                                    } else {
                                        return "INVALID_KEY";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Cancels and clears the timer so a later start builds a new one; with no timer it only logs.
     * It is also called from inside the timer task itself.
     */
    final void stopInventoryProgressTimer() {

        try {
            LOG.debug(TAG, "stopInventoryProgressTimer()");

            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

        } catch (Exception ex) {
            LOG.error(TAG, "stopInventoryProgressTimer: " + ex.toString());
        }
    }
}
