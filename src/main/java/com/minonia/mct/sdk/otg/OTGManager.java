/*
 * Singleton that runs cable transfers between two phones on top of MtpClient. For an attached
 * Android device it finds the other side's newest responder folder over MTP, then starts tasks
 * that index media and read the published status files. For an iOS device it binds a backup
 * service, whose replies come back through OTGManager$FromServiceHandler. Its static methods
 * create a local responder folder in external storage and write status files into it, named with
 * increasing millisecond numbers. Progress is shared through static flags such as backupRunning,
 * standardScanRunning, scanComplete and dataReady, which the tasks set and waitForScanComplete and
 * hasDevice read. findActiveResponderFolder must succeed before startBackup's standard-item scan,
 * which lists storageId and activeFolderHandle.
 */
package com.minonia.mct.sdk.otg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;
import android.mtp.MtpStorageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;

import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class OTGManager extends MtpClient implements MtpClient.Listener {

    /**
     * Used for system services, broadcasts and binding. It is null on an instance built by
     * getInstance() until initialize supplies a context.
     */
    Context context2;
    static final String LOG_TAG = "MCTSDK-OTG-OTGManager";

    /**
     * what codes of the service replies that OTGManager$FromServiceHandler switches on.
     * MSG_UNDEFINED is the value read when a reply lacks its code key.
     */
    static final int MSG_BACKUP_STATUS_REPLY = 3;
    static final int MSG_BACKUP_EXIT_REPLY = 4;
    static final int MSG_BACKUP_DEVICEID_REPLY = 5;
    static final int MSG_BACKUP_PERCENTAGE_REPLY = 6;
    static final int MSG_UNDEFINED = -2;

    /**
     * The single instance. release sets it back to null, so the next getInstance or initialize
     * builds a new one.
     */
    private static OTGManager instance = null;


    UsbDevice usbDevice = null;
    MtpDevice mtpDevice = null;
    /**
     * Storage that holds the active responder folder, set by findActiveResponderFolder while it
     * walks the storages.
     */
    int storageId = 0;
    /**
     * Handle of the newest responder folder. It is -1 while findActiveResponderFolder has found
     * none. deleteStatusFiles lists this folder.
     */
    int responderHandle = 0;
    /**
     * Folder handle picked by findActiveResponderFolder. At 0, listObjects reads the storage root
     * instead.
     */
    int activeFolderHandle = 0;
    String activeFolderName = null;
    String activeFolderPath = null;
    MtpObjectInfo activeFolderInfo = null;

    /**
     * Last backup result. It is set from exit replies, by the backup check thread (-9 or -188),
     * and to -199 on any device removal.
     */
    int exitCode = 0;
    boolean trustNeeded = false;

    /**
     * Entries in name:count:flag; form separated by semicolons. sendProgressBroadcast appends the
     * media counts to the text it is given, and leaves this field unchanged.
     */
    String inventoryStatus = "";
    int contactsCount = 0;
    int nonTransferrableContactsCount = 0;
    int smsCount = 0;
    int mmsCount = 0;
    int mmsAttachmentsCount = 0;
    int callsCount = 0;
    int settingsCount = 0;
    int appShortcutsCount = 0;

    /**
     * Each media kind has a plain list and a protected list. addItem puts objects with protection
     * status 32771 into the protected one.
     */
    List<OTGMtpObjectInfo> videos = new ArrayList<OTGMtpObjectInfo>();
    List<OTGMtpObjectInfo> protectedVideos = new ArrayList<OTGMtpObjectInfo>();
    List<OTGMtpObjectInfo> photos = new ArrayList<OTGMtpObjectInfo>();
    List<OTGMtpObjectInfo> protectedPhotos = new ArrayList<OTGMtpObjectInfo>();
    List<OTGMtpObjectInfo> music = new ArrayList<OTGMtpObjectInfo>();
    List<OTGMtpObjectInfo> protectedMusic = new ArrayList<OTGMtpObjectInfo>();
    List<OTGMtpObjectInfo> documents = new ArrayList<OTGMtpObjectInfo>();
    List<OTGMtpObjectInfo> protectedDocuments = new ArrayList<OTGMtpObjectInfo>();
    List<OTGMtpObjectInfo> otherItems = new ArrayList<OTGMtpObjectInfo>();
    List<OTGMtpObjectInfo> protectedOtherItems = new ArrayList<OTGMtpObjectInfo>();
    /**
     * Filled by OtgStandardItemScanTask, which passes this one list as both lists of addItem.
     */
    List<OTGMtpObjectInfo> standardItems = new ArrayList<OTGMtpObjectInfo>();

    static boolean scanComplete = false;
    DB db;
    /**
     * Set by startBackup; it decides whether the standard scan reads the app shortcut status.
     */
    static boolean appShortcutsEnabled;
    boolean actionRunning = false;

    String backupPath = null;
    
    String deviceId = null;
    boolean serviceBound = false;
    Messenger serviceMessenger = null;
    /**
     * One connection object per instance. Binding with it lets OTGManager$5 fill serviceMessenger
     * and serviceBound.
     */
    private ServiceConnection serviceConnection = new OTGManager$5(this);
    /**
     * These flags are static, so they outlive release and carry over to a new instance. release
     * resets only scanComplete and dataReady.
     */
    static boolean smsEncrypted;
    static boolean contactsDenied;
    static boolean callsDenied;
    static boolean itemsAdded;
    static boolean photosDbEncrypted;
    static boolean backupRunning;
    static boolean standardScanRunning;
    static boolean dataReady;
    /**
     * Private; use initialize, or getInstance, which passes nulls. It registers itself as its own
     * MtpClient listener so deviceAdded and deviceRemoved reach it. It writes the static logger
     * and clears the static responderFolder, so the latest construction decides both.
     */
    private OTGManager(Context context, Log log, DB db) {
        super(context);
        logger = log;
        context2 = context;
        this.db = db;
        responderFolder = null;
        addListener(this);
        if (logger != null) {
            logger.debug(
                    LOG_TAG,
                    "OTG: OTGManager: contruct()",
                    new Object[]{new Exception()});
        }
    }

    /**
     * Reports only whether a singleton instance exists.
     */
    public static boolean cancelProbe() {
        if (instance != null) {
            return true;
        }
        else {
            return false;
        }
    }

    
    
    /**
     * Returns the first device in UsbManager's list that MtpClient.isMtpDevice accepts, or null.
     * When several are attached, HashMap iteration order decides which one is returned.
     */
    public final static UsbDevice findOtgDevice(Context context) {
        UsbManager usbMgr = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> devices = usbMgr.getDeviceList();
        Iterator<UsbDevice> deviceIterator = devices.values().iterator();
        UsbDevice device = null;
        while(deviceIterator.hasNext()){
            UsbDevice d = deviceIterator.next();
            if ((d != null) && (true == MtpClient.isMtpDevice(d))) {
                device = d;
                break;
            }
        }
        if (device == null) {
            if (logger != null) {
                logger.debug(
                        LOG_TAG,
                        "(isOTGDevicePluggedIn) Cannot find any available OTG device.");
            }
            return null;
        }
        if (logger != null) {
            logger.debug(
                    LOG_TAG,
                    "(isOTGDevicePluggedIn) Found the device");
        }
        
        return device;
    }

    
    
    
    /**
     * Calls MtpClient's close, drops the singleton and forgets the device. Static flags other than
     * scanComplete and dataReady keep their values.
     */
    public final void release() {
        if (instance == null) {
            if (logger != null) {
                logger.debug(
                        LOG_TAG,
                        "OTG: The OTGManager was already done() !!",
                        new Object[]{new Exception()});
            }
            return;
        } else {
            if (logger != null) {
                logger.debug(
                        LOG_TAG,
                        "OTG: The OTGManager is done() !!",
                        new Object[]{new Exception()});
            }
            close();
            instance = null;
            
            usbDevice = null;
            mtpDevice = null;
            scanComplete = false;
            dataReady = false;
        }
    }

    /**
     * With no instance, creates one with a null context, log and db. Such an instance needs
     * initialize before startBackup or anything else that uses context2 or db.
     */
    public static OTGManager getInstance() {
        if (instance == null) {
            instance = new OTGManager(null, null, null);
        }
        return instance;
    }

    /**
     * The first call constructs the instance. Later calls replace only the arguments that are
     * non-null. A new log also sets Debug's enabled state from the log; this happens only on later
     * calls.
     */
    public static OTGManager initialize(Context context, Log log, DB db) {
        if (instance == null) {
            instance = new OTGManager(context, log, db);
        }
        else {
            if (context != null) {
                instance.context2 = context;
            }
            if (log != null) {
                instance.logger = log;
                Debug.setEnabled(log.isDebugEnabled());
            }
            if (db != null) {
                instance.db = db;
            }
        }
        return instance;
    }

    static Thread deviceThread = null;
    /**
     * Keeps the first device that arrives while none is held. Later arrivals are ignored until
     * deviceRemoved clears mtpDevice.
     */
    @Override
    public void deviceAdded(UsbDevice usbDevice,
            MtpDevice mtpDevice) {
        if ((this.mtpDevice == null) && (mtpDevice != null)) {
            this.mtpDevice = mtpDevice;
            this.usbDevice = usbDevice;
            if (logger != null) {
                logger.debug(
                        LOG_TAG,
                        "OTG: OTGManager OTG deviceAdded %s",
                        usbDevice.getDeviceName());
            }
            // start a thread to handle the new device
            if (deviceThread != null) {
                deviceThread.interrupt();
                deviceThread = null;
            }
            deviceThread = new Thread(new Runnable() {
                @Override
                public void run() {
                }
            });
            deviceThread.start();

        }
    }

    @Override
    public void deviceRemoved(UsbDevice usbDevice,
            MtpDevice mtpDevice) {
        // exitCode becomes -199 for any removal, before the check on whether the removed device is
        // the one held. Only a match clears the device, scanComplete and responderFolder.
        exitCode = -199;
        if (mtpDevice == this.mtpDevice) {
            if (logger != null) {
                logger.debug(
                        LOG_TAG,
                        "OTG: OTGManager OTG deviceRemoved %s",
                        usbDevice.getDeviceName());
            }
            this.usbDevice = null;
            this.mtpDevice = null;
            scanComplete = false;
            responderFolder = null;
        }
    }

    @Override
    public final void onDeviceChanged(UsbDevice device) {
        if (device == null) {
            if (logger != null) {
                logger.debug(
                        LOG_TAG,
                        "OTG: usbDevice setOTGMode TURNED OFF");
            }
        }
        else {
            if (logger != null) {
                logger.debug(
                        LOG_TAG,
                        "OTG: usbDevice setOTGMode TURNED ON %s",
                        device.getDeviceName());
            }
        }
        usbDevice = device;
    }

    /**
     * True once an iOS backup check has set dataReady, even with no cable attached, or while a USB
     * device is held.
     */
    public final boolean hasDevice() {
        if (true == dataReady) {
            return true;
        }
        else if (usbDevice != null) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Picks the iOS path in startBackup: true when dataReady is set or when the held device is an
     * iOS device.
     */
    public final boolean isDeviceAccessible() {
        if (true == dataReady) {
            return true;
        }
        else if ((usbDevice != null) && (true == isIosDevice(usbDevice))) {
            return true;
        }
        else {
            return false;
        }
    }


    public final UsbDevice getDevice() {
        if (false == hasDevice()) {
            return null;
        }
        else {
            return usbDevice;
        }
    }

    public final String getDeviceName() {
        if (usbDevice == null) {
            return null;
        }
        return usbDevice.getDeviceName();
    }

    /**
     * Appends media counts to status in name:count:flag; form, with flag 1 while backupRunning is
     * set. With a device held, only non-empty lists are added; without one, all four are. Example:
     * 3 photos, no device and a running backup append
     * "photos.sync:3:1;videos.sync:0:1;music.sync:0:1;document.sync:0:1;".
     */
    void sendProgressBroadcast(String status, int percent) {
        String backupIsRunning = "0";
        if (true == backupRunning) {
            backupIsRunning = "1";
        }
        if (hasDevice()) {
            if (photos.size() > 0) {
                status += "photos.sync:";
                status += photos.size();
                status += ":";
                status += backupIsRunning;
                status += ";";
            }
            if (videos.size() > 0) {
                status += "videos.sync:";
                status += videos.size();
                status += ":";
                status += backupIsRunning;
                status += ";";
            }
            if (music.size() > 0) {
                status += "music.sync:";
                status += music.size();
                status += ":";
                status += backupIsRunning;
                status += ";";
            }
            if (documents.size() > 0) {
                status += "document.sync:";
                status += documents.size();
                status += ":";
                status += backupIsRunning;
                status += ";";
            }
        }
        else {
            status += "photos.sync:";
            status += photos.size();
            status += ":";
            status += backupIsRunning;
            status += ";";
            status += "videos.sync:";
            status += videos.size();
            status += ":";
            status += backupIsRunning;
            status += ";";
            status += "music.sync:";
            status += music.size();
            status += ":";
            status += backupIsRunning;
            status += ";";
            status += "document.sync:";
            status += documents.size();
            status += ":";
            status += backupIsRunning;
            status += ";";

        }
        Bundle extras = new Bundle();

        if (status == null) {
            status = "";
        }

        // The same text goes out under two keys, once as a Serializable and once as
        // partial-inventory.
        extras.putSerializable("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS.EXTRA", status);
        extras.putInt("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA", percent);
        extras.putString("partial-inventory", status);


        Intent progressBroadcast = new Intent("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS");
        progressBroadcast.putExtras(extras);

        MCTBroadcastManager.init(context2);
        MCTBroadcastManager.sendBroadcast(progressBroadcast);
    }


    public static boolean isSmsEncrypted() {
        return (true == smsEncrypted);
    }

    public static boolean isContactsDenied() {
        return (true == contactsDenied);
    }

    public static boolean isCallsDenied() {
        return (true == callsDenied);
    }

    public final int getExitCode() {
        return exitCode;
    }

    public final boolean isTrustNeeded() {
        return trustNeeded;
    }


    /**
     * Needs initialize with a context and a db. It takes the iOS path when isDeviceAccessible is
     * true, otherwise the MTP path when a device is held. With neither, it only sets
     * appShortcutsEnabled and clears scanComplete.
     */
    public final void startBackup(boolean appShortcuts) {
        appShortcutsEnabled = appShortcuts;
        scanComplete = false;
        if (true == isDeviceAccessible()) {
            // dataReady alone can make isDeviceAccessible true. Without a held device, no backup
            // is started.
            if (usbDevice == null) {
                return;
            }
            db.clearCollection();
            smsEncrypted = false;
            contactsDenied = false;
            callsDenied = false;

            backupRunning = true;

            // The backup goes to <external storage>/ios-otg-backup/, the same folder that
            // backupFolderExists checks.
            String externalStoragePath = Environment.getExternalStorageDirectory().toString() + "/";

            String iosBackupFolder = "ios-otg-backup";
            String pathname = externalStoragePath + iosBackupFolder;
            pathname += "/";
            if (logger != null) {
                logger.debug(LOG_TAG, "doIosOtgBackupInternal() : path=%s build_type=%s", pathname, "release");
            }

            runInBackground(true);

            // A bound service is reused through OTGManager$CustomTask. Otherwise the service is
            // bound, and OTGManager$5 sends the first request once it connects.
            if ((true == serviceBound) && (serviceMessenger != null)) {
                if (logger != null) {
                    logger.debug(LOG_TAG, "doIosOtgBackupInternal() : service already started");
                }
                new OTGManager$CustomTask(this).execute((Void[]) null);
            }
            else {
                if (logger != null) {
                    logger.debug(LOG_TAG, "doIosOtgBackupInternal() : service not started");
                }
                int device_fd;
                device_fd = -1;
                if ((context2 != null) && (usbDevice != null)) {
                    if (true == isIosDevice(usbDevice)) {
                        UsbManager usbMan = (UsbManager) context2.getSystemService(Context.USB_SERVICE);
                        UsbDeviceConnection deviceConnection = usbMan.openDevice(usbDevice);
                        if (deviceConnection != null) {
                            device_fd = deviceConnection.getFileDescriptor();
                            // The USB serial becomes deviceId, which the backup check uses to name
                            // the backup folder. A device-id reply can replace it.
                            deviceId = deviceConnection.getSerial();
                            deviceId = formatDeviceId(deviceId);
                        }
                    }
                }
                backupPath = pathname;
                OTGManager.backupRunning = true;
                Intent intent = new Intent();

                // Bound by an explicit component in this app's own package. BIND_AUTO_CREATE
                // starts the service if it is not running.
                String intentCls = "com.minonia.mct.android.ui.launcher.iosotg.iosOTGInternalBoundService";

                intent.putExtra("path", pathname);
                intent.putExtra("device_fd", device_fd);

                intent.setComponent(new ComponentName(context2.getPackageName(), intentCls));

                if (logger != null) {
                    logger.debug(LOG_TAG, "doIosOtgBackupInternal() : bindingService : Path=" + pathname + " : device_fd=" + device_fd);
                }
                context2.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }

            return;
        }
        else if (true == hasDevice())
        {
            // MTP path: open the device if needed and reset the flags. Then ask for the
            // device-linked-action files to be deleted, and start the media scan and the
            // standard-item scan.
            if (mtpDevice == null) {
                mtpDevice = openMtpDevice(usbDevice);
            }
            if (mtpDevice == null) {
                return;
            }
            db.clearCollection();
            smsEncrypted = false;
            contactsDenied = false;
            callsDenied = false;
            backupRunning = true;
            standardScanRunning = true;
            startAction("device-linked-action");
            if (mtpDevice != null) {
                if (logger != null) {
                    logger.verbose(LOG_TAG, "OTG SCAN REQUEST for device %s", mtpDevice.getDeviceName());
                }
                // THREAD_POOL_EXECUTOR lets the two scans and the action task run at the same
                // time, instead of one after another on AsyncTask's serial executor.
                new OTGManager$OtgScanTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mtpDevice);
            }
            else if (logger != null) {
                logger.verbose(LOG_TAG, "OTG SCAN REQUEST BUT NO DEVICE!");
            }
            if (mtpDevice != null) {
                if (logger != null) {
                    logger.verbose(LOG_TAG, "OTG STANDARD SCAN REQUEST for device %s", mtpDevice.getDeviceName());
                }
                new OTGManager$OtgStandardItemScanTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mtpDevice);
            }
            else if (logger != null) {
                logger.verbose(LOG_TAG, "OTG STANDARD SCAN REQUEST BUT NO DEVICE!");
            }
        }
    }

    /**
     * Returns false and does nothing without an opened MTP device. Otherwise it deletes, on the
     * thread pool, the responder files whose names contain action.
     */
    private boolean startAction(String action) {
        if (mtpDevice != null) {
            actionRunning = true;
            if (logger != null) {
                logger.info(LOG_TAG, "OTG-TARGET: ACTION START: "+action);
            }
            new OTGManager$OtgActionStartTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * These public actions all go through startAction, so each one deletes the responder files
     * whose names contain its action name.
     */
    public final void stopPartialScan() {
        startAction("stop-partialscan-action");
    }

    public final void startTransfer() {
        startAction("start-transfer-action");
    }

    public final void stopTransfer() {
        startAction("stop-transfer-action");
    }

    public final void cancelTransfer() {
        startAction("cancel-transfer-action");
    }

    public final void notifyAppExit() {
        startAction("app-exit-action");
    }


    /**
     * Blocks the calling thread, polling once a second, until backupRunning and
     * standardScanRunning are both false, then returns scanComplete. It waits without a time
     * limit; interrupts are printed and polling goes on.
     */
    public static boolean waitForScanComplete() {
        while ((true == backupRunning) || (true == standardScanRunning)) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return scanComplete;
    }



    /**
     * Parent 0 becomes -1, which lists the storage root, as activeFolderHandle's rule describes. A
     * null listing is retried up to 10 times, 100 ms apart. If every try fails the result is an
     * empty list; null comes back only when no USB device is held.
     */
    List<MtpObjectInfo> listObjects(int storageId, int parentId) {
        if (usbDevice == null) {
            return null;
        }
        int id = parentId;
        if (id == 0) {
            id = -1;
        }
        List<MtpObjectInfo> responderFileList = new ArrayList<MtpObjectInfo>();
        int attempt = 0;
        List<MtpObjectInfo> tlist = getObjects(getDeviceName(), storageId, id);
        while((tlist == null) && (++attempt <= 10)) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            tlist = getObjects(getDeviceName(), storageId, id);
        }
        if (tlist != null) {
            for (MtpObjectInfo mtpObjectInfo : tlist) {
                responderFileList.add(mtpObjectInfo);
            }
        }

        return responderFileList;
    }



    /**
     * Uses the same retry as listObjects. With isFolderSearch it then keeps objects with format
     * 12289 or association type 1, otherwise all other objects, and of those only names that
     * contain the pattern. A null or empty pattern keeps them all. Example: pattern
     * "responder-action" keeps a file named "responder-action-5.syn".
     */
    final List<MtpObjectInfo> listFilteredObjects(int storageId, int parentId, boolean isFolderSearch, String OTGResponderFilePattern) {
        if (usbDevice == null) {
            return null;
        }
        int id = parentId;
        if (id == 0) {
            id = -1;
        }
        List<MtpObjectInfo> responderFileList = new ArrayList<MtpObjectInfo>();
        int attempt = 0;
        List<MtpObjectInfo> tlist = getObjects(getDeviceName(), storageId, id);
        while((tlist == null) && (++attempt <= 10)) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            tlist = getObjects(getDeviceName(), storageId, id);
        }

        if (tlist != null) {
            for (MtpObjectInfo info : tlist) {
                int fmt = info.getFormat();
                int associationType = info.getAssociationType();
                if (true == isFolderSearch) {
                    if ((fmt == 12289) || (associationType == 1)) {
                        String fileName = info.getName();
                        if (OTGResponderFilePattern != null) {
                            if (OTGResponderFilePattern.length() != 0) {
                                if (false == fileName.contains(OTGResponderFilePattern)) {
                                    continue;
                                }
                            }
                        }
                        responderFileList.add(info);
                    }
                }
                else {
                    if ((fmt == 12289) || (associationType == 1)) {
                        continue;
                    }
                    else {
                        String fileName = info.getName();
                        if (OTGResponderFilePattern != null) {
                            if (OTGResponderFilePattern.length() != 0) {
                                if (false == fileName.contains(OTGResponderFilePattern)) {
                                    continue;
                                }
                            }
                        }
                        responderFileList.add(info);
                    }
                }
            }
        }

        return responderFileList;
    }


    /**
     * Local folder path ending in "/", into which newResponderPath and copyToResponderFolder
     * write. createSourceResponderFolder sets it; the constructor clears it, and so does
     * deviceRemoved for the held device.
     */
    static String responderFolder = null;

    /**
     * Recursively sorts one folder's direct children into the media lists. The first test that
     * matches decides: the listed photo formats, then the audio extensions wma, m4a and aiff, then
     * video formats, music formats, document formats, document extensions, and finally
     * other.other. Format 14340 is in the photo, video and music sets, but the photo test runs
     * first, so such files count as photos. Child folders are scanned depth first.
     */
    void scanFolder(int storageId, int parentHandle, String path) {
        if (usbDevice == null) {
            return;
        }
        String originalPath = path;
        int id = parentHandle;
        if (id == 0) {
            id = -1;
        }
        List<MtpObjectInfo> responderFileList = getObjects(getDeviceName(), storageId, id);
        int attempt = 0;
        while((responderFileList == null) && (++attempt <= 10)) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            responderFileList = getObjects(getDeviceName(), storageId, id);
        }
        if (responderFileList != null) {

            long count = responderFileList.size();

            long processedCount = 0;


            for (MtpObjectInfo info : responderFileList) {
                processedCount++;
                int associationType = info.getAssociationType();
                int protectionStatus = info.getProtectionStatus();
                int fmt = info.getFormat();
                int pid = info.getParent();
                String name = info.getName();
                String keywords = info.getKeywords();
                int handle = info.getObjectHandle();
                info.getStorageId();
                // Sizes are used only in the log lines. From API 24 the long size is read. Before
                // that, a negative int size or an IllegalStateException becomes Integer.MAX_VALUE.
                int objectSize = 0;
                long objectSizeLong = 0L;
                if (Build.VERSION.SDK_INT >= 24 ) {
                    objectSizeLong = info.getCompressedSizeLong();
                }
                else {
                    try {
                        objectSize = info.getCompressedSize();
                        if (objectSize < 0) {
                            objectSize = Integer.MAX_VALUE;
                        }
                    } catch (IllegalStateException e) {
                        if (logger != null) {
                            logger.debug(
                                    LOG_TAG,
                                    "deserialize()",
                                    e);
                        }
                        objectSize = Integer.MAX_VALUE;
                    }
                    objectSizeLong = objectSize;
                }
                // only direct children of the scanned folder are processed
                if (pid != parentHandle) {
                    continue;
                }
                if ((fmt == 12289) || (associationType == 1)) {
                    // responder folders are skipped
                    if ((name.contains("SncrOtgResponderMTP") == false) && (name.contains("SncrOtg") == false)) {
                        // The child path keeps the slash-terminated form, for example "/DCIM/"
                        // then "/DCIM/Camera/". It becomes the path of every item found in that
                        // folder.
                        String childPath = path + name + "/";
                        if (logger != null) {
                            logger.verbose(LOG_TAG, "SCAN A CHILD FOLDER %s", childPath);
                        }
                        scanFolder(storageId, handle, childPath);
                    }
                } else {
                    boolean isaPhoto = false;

                    isaPhoto = ((fmt == 14337)
                            || (fmt == 14338)
                            || (fmt == 14340)
                            || (fmt == 14343)
                            || (fmt == 14344)
                            || (fmt == 14346)
                            || (fmt == 14347)
                            || (fmt == 14349)
                            || (fmt == 47233));

                    if (true == isaPhoto) {
                        addItem("photos.sync", 0, originalPath, info, photos, protectedPhotos);
                        if (logger != null) {
                            logger.verbose(LOG_TAG, "IMAGE name=%s size=%d", originalPath + name, objectSizeLong);
                        }
                    } else {
                        // The extension comes from the lowercased name, so "Song.M4A" matches m4a.
                        String ext = FilenameUtils.getExtension(name.toLowerCase());
                        String[] extArray1 = new String[]{"wma", "m4a", "aiff"};
                        if (true == Arrays.asList(extArray1).contains(ext)) {
                            addItem("music.sync", 0, originalPath, info, music, protectedMusic);
                            if (logger != null) {
                                logger.verbose(LOG_TAG, "AUDIO EXT name=%s size=%d", originalPath + name, objectSizeLong);
                            }
                        } else {
                            boolean isaVideo = ((fmt == 12298)
                                    || (fmt == 12299)
                                    || (fmt == 14340)
                                    || (fmt == 12300)
                                    || (fmt == 47489)
                                    || (fmt == 47490));

                            if (true == isaVideo) {
                                addItem("videos.sync", 0, originalPath, info, videos, protectedVideos);
                                if (logger != null) {
                                    logger.verbose(LOG_TAG, "VIDEO name=%s size=%d", originalPath + name, objectSizeLong);
                                }
                            } else {
                                boolean isaMusic = ((fmt == 12295)
                                        || (fmt == 12296)
                                        || (fmt == 14340)
                                        || (fmt == 12297)
                                        || (fmt == 47360)
                                        || (fmt == 47361)
                                        || (fmt == 47362)
                                        || (fmt == 47363)
                                        || (fmt == 47491)
                                        || (fmt == 47492));

                                if (true == isaMusic) {
                                    addItem("music.sync", 0, originalPath, info, music, protectedMusic);
                                    if (logger != null) {
                                        logger.verbose(LOG_TAG, "AUDIO name=%s size=%d", originalPath + name, objectSizeLong);
                                    }
                                } else {
                                    boolean isaDocument = ((fmt == 12292)
                                            || (fmt == 12293)
                                            || (fmt == 47744)
                                            || (fmt == 47745)
                                            || (fmt == 47746)
                                            || (fmt == 47747)
                                            || (fmt == 47749)
                                            || (fmt == 47750));

                                    if (true == isaDocument) {
                                        addItem("document.sync", 0, originalPath, info, documents, protectedDocuments);
                                        if (logger != null) {
                                            logger.verbose(LOG_TAG, "DOCUMENT name=%s size=%d", originalPath + name, objectSizeLong);
                                        }
                                    } else {
                                        String[] extArray2 = new String[]{
                                                "pdf",
                                                "xls",
                                                "xlsx",
                                                "doc",
                                                "docx",
                                                "wps",
                                                "wpd",
                                                "odt",
                                                "ppt",
                                                "pptx",
                                                "pps",
                                                "txt",
                                                "ai",
                                                "log",
                                                "dot",
                                                "epub",
                                                "rtf",
                                                "docm",
                                                "dotx",
                                                "wpt",
                                                "et",
                                                "odg",
                                                "jnt",
                                                "dps",
                                                "dat",
                                                "swf",
                                                "odp",
                                                "ods",
                                                "xlt",
                                                "ett",
                                                "ott",
                                                "msg",
                                                "wrd",
                                                "xlsm",
                                                "html",
                                                "xps",
                                                "xml",
                                                "tr",
                                                "tif",
                                                "kf8"
                                                };
                                        if (true == Arrays.asList(extArray2).contains(ext)) {
                                            addItem("document.sync", 0, originalPath, info, documents, protectedDocuments);

                                            if (logger != null) {
                                                logger.verbose(LOG_TAG, "DOCUMENT EXT name=%s size=%d", originalPath + name, objectSizeLong);
                                            }
                                        } else {
                                            addItem("other.other", 0, originalPath, info, otherItems, protectedOtherItems);
                                            if (logger != null) {
                                                logger.verbose(LOG_TAG, "OTHER name=%s size=%d", originalPath + name, objectSizeLong);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // processedCount includes objects skipped for a different parent, but those never
                // reach this check. A broadcast goes out when an object that reaches it is the
                // 10th, 20th and so on of the listing.
                if (0 == (processedCount%10)) {
                    sendProgressBroadcast(inventoryStatus, 50);
                }
            }
        }
    }




    /**
     * Wraps info together with path, type and size. Objects with protection status 32771 go to
     * protectedItems and leave itemsAdded unchanged. All others, including a null info, go to
     * items and set itemsAdded.
     */
    static void addItem(String type, int size, String path, MtpObjectInfo info, List<OTGMtpObjectInfo> items, List<OTGMtpObjectInfo> protectedItems) {
        OTGMtpObjectInfo otgInfo = new OTGMtpObjectInfo(info, path, type, size);
        if (info != null) {
            int protection = info.getProtectionStatus();
            if (protection == 32771) {
                protectedItems.add(otgInfo);
                return;
            }
            else {
                items.add(otgInfo);
            }
        }
        else {
            items.add(otgInfo);
        }
        itemsAdded = true;
    }


    /**
     * Last number that newResponderPath handed out. Only that synchronized method reads or writes
     * it, so the class lock guards it.
     */
    private static long lastResponderMillis = 0;
    /**
     * Builds "<responderFolder><type>-<millis>.syn" and tries a second time if that file exists.
     * Returns null when no folder is set or both names exist. Example: type "calls-status" at 1234
     * ms gives "<folder>calls-status-1234.syn". The reading side takes the largest number, so the
     * newest file wins: numbers only grow, also for calls within one millisecond.
     */
    public static synchronized String newResponderPath (String type) {
        if (OTGManager.responderFolder != null) {
            int count = 0;
            String path = null;
            while (count < 2) {
                count++;
                // Example: two calls within millisecond 1234 get 1234 and 1235, and a third call
                // at 1234 gets 1236.
                long now = lastResponderMillis = Math.max(System.currentTimeMillis(), lastResponderMillis + 1);
                String s = "";

                s += now;
                path = "";
                path += responderFolder;
                path += type;
                path += "-";
                path += s;
                path += ".syn";

                File file = new File(path);
                if (file.exists() == false) {
                    break;
                }
                else {
                    path = null;
                }
            }
            return path;
        }
        else {
            return null;
        }
    }

    public static void notifySourceModeStarted() {
        // The instance must already exist, for example from initialize.
        instance.sourceModeStarted();
    }

    /**
     * First deletes every old responder folder in external storage, then creates
     * "/SncrOtgResponderMTP-<millis>/" there. It tries again only if that name already exists, and
     * returns null if both names exist. findActiveResponderFolder compares the millis suffix to
     * pick the newest folder.
     */
    public static String createSourceResponderFolder() {
        if (logger != null) {
            logger.debug(LOG_TAG, "setSourceSideResponderFolder()");
        }
        responderFolder = null;
        if (responderFolder == null) {
            int count = 0;
            removeSourceResponderFolders();
            while (count < 2) {
                count++;
                long now = System.currentTimeMillis();
                String s = "";

                s += now;
                String path = "";
                path += "/";
                path += "SncrOtgResponderMTP";
                path += "-";
                path += s;
                path += "/";
                File file = new File(Environment.getExternalStorageDirectory().toString(), path);
                if (file.exists() == false) {
                    file.mkdirs();
                    // The stored path keeps its trailing slash, so status names can be appended
                    // directly.
                    responderFolder = Environment.getExternalStorageDirectory().toString();
                    responderFolder += path;
                    if (logger != null) {
                        logger.debug(LOG_TAG, "setSourceSideResponderFolder(): %s", responderFolder);
                    }
                    break;
                }
            }
        }
        return responderFolder;
    }

    /**
     * Deletes the children first so the directory is empty when its own delete runs. If it still
     * exists after that, the delete is retried up to 5 times with 1 s pauses.
     */
    private static void deleteRecursively(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteRecursively(child);
            }
        }
        try {
            file.delete();
        } catch (Exception e){
        }

        if (file.exists()) {
            int count = 0;
            while (count < 5) {
                count++;
                file.delete();
                if (file.exists() == false) {
                    break;
                }
                else {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Removes every top-level entry in external storage whose name starts with
     * SncrOtgResponderMTP, whether it is a folder or a file.
     */
    public static void removeSourceResponderFolders() {
        File rootsdcard = new File(Environment.getExternalStorageDirectory().toString());
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.startsWith("SncrOtgResponderMTP")) {
                    return true;
                }
                else return false;
            }
        };
        File[] files = rootsdcard.listFiles(filenameFilter);
        if (files != null) {
            for (File child : files) {
                if (logger != null) {
                    logger.debug(LOG_TAG, "removeSourceResponderFolders() : %s", child.getName());
                }
                deleteRecursively(child);
            }
        }
    }

    /**
     * Finds the newest responder folder and confirms that the other side is responding. It looks
     * through the storages for folders named SncrOtgResponderMTP-<digits> and keeps the largest
     * number. It deletes that folder's responder-action files, then polls once a second until a
     * responder-action file with a name not seen before appears. Only then are the activeFolder
     * fields set. It returns null after 11 polls without such a file, or when a listing or lookup
     * fails.
     */
    public final String findActiveResponderFolder() {
        if (hasDevice() == false) {
            return null;
        }
        if (mtpDevice == null) {
            mtpDevice = openMtpDevice(usbDevice);
        }
        if (mtpDevice == null) {
            return null;
        }
        if (logger != null) {
            logger.debug(LOG_TAG, "OTG: findActiveResponderFolder() : device=%s", mtpDevice.getDeviceName());
        }

        List<MtpStorageInfo> storageInfoList = getStorages(getDeviceName());
        if (storageInfoList == null) {
            return null;
        }

        List<MtpObjectInfo> responderFolderList = null;
        String folderPrefix = "SncrOtgResponderMTP";
        String responderAction = "responder-action";
        MtpObjectInfo activeFolderInfo = null;
        boolean done = false;
        responderHandle = -1;
        for (MtpStorageInfo storageInfo : storageInfoList) {
            // storageId is left at the storage searched last. When a folder is found, that is the
            // storage holding it.
            storageId = storageInfo.getStorageId();
            responderFolderList = listFilteredObjects(storageId, 0, true, folderPrefix);
            if (responderFolderList == null) {
                return null;
            }
            long max = -1;
            long largest = -1;
            for (MtpObjectInfo rfi : responderFolderList) {
                String name = rfi.getName();
                name = name.replace("SncrOtgResponderMTP-", "");
                if (name == null || name.length() == 0) {
                    continue;
                }
                // Example: SncrOtgResponderMTP-200 and SncrOtgResponderMTP-300 give 300, so the
                // second folder wins. A name with other text after the prefix fails the digit test
                // and is skipped.
                if (name.matches("[0-9]+")) {
                    largest = Long.parseLong(name);
                    if (largest > max) {
                        responderHandle = rfi.getObjectHandle();
                        activeFolderInfo = rfi;
                        max = largest;
                    }
                }
            }
            // The search stops at the first storage where a matching folder has a positive handle.
            if (responderHandle > 0) {
                break;
            }
        }

        if (responderHandle == -1) {
            return null;
        }


        // SYNC TO GET A FRESH RESPONDER FLAG FILE (DELETE EXISTING AND WAIT FOR A NEW ONE)
        if (logger != null) {
            logger.debug(LOG_TAG, "findActiveResponderFolder() : SEARCH : OTGResponderActionFileName=%s", responderAction);
        }
        // The names present before deletion are kept in this list, so any of them listed again
        // later counts as old.
        List<MtpObjectInfo> responderActionList = listFilteredObjects(storageId, responderHandle, false, responderAction);
        if (responderActionList == null) {
            if (logger != null) {
                logger.debug(LOG_TAG, "OTG: findActiveResponderFolder() : SEARCH : NOT FOUND");
            }
            return null;
        }
        if (responderActionList != null) {
            for (MtpObjectInfo mtpObjectInfo : responderActionList) {
                if (logger != null) {
                    logger.debug(LOG_TAG, "findActiveResponderFolder() : FOUND (deleting) OTGResponderActionFileName=%s", mtpObjectInfo.getName());
                }
                int objectHandle = mtpObjectInfo.getObjectHandle();
                deleteObject(getDeviceName(), objectHandle);
            }
        }

        int attempts = 0;
        done = false;
        while (done == false) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                done = true;
                break;
            }
            if (logger != null) {
                logger.debug(LOG_TAG, "findActiveResponderFolder() : CHECK : OTGResponderActionFileName=%s", responderAction);
            }
            List<MtpObjectInfo> responderActionListCHeCK = listFilteredObjects(storageId, responderHandle, false, responderAction);
            if (responderActionListCHeCK == null) {
                if (logger != null) {
                    logger.debug(LOG_TAG, "OTG: findActiveResponderFolder() : CHECK : NOT FOUND");
                }
                return null;
            }

            if (responderActionListCHeCK != null) {
                boolean isInList;
                // A file is new when no name in the list from before the deletion matches it,
                // ignoring case. The first new file activates the folder.
                for (MtpObjectInfo mtpObjectInfo1 : responderActionListCHeCK) {
                    isInList = false;
                    for (MtpObjectInfo mtpObjectInfo2 : responderActionList) {
                        String s1 = mtpObjectInfo1.getName();
                        String s2 = mtpObjectInfo2.getName();
                        if (s1.equalsIgnoreCase(s2)) {
                            if (logger != null) {
                                logger.debug(LOG_TAG, "findActiveResponderFolder() : CHECK : OLD=%s", mtpObjectInfo1.getName());
                            }
                            isInList = true;
                            break;
                        }
                    }
                    if ((isInList == false) && (done == false)) {
                        if (logger != null) {
                            logger.debug(LOG_TAG, "findActiveResponderFolder() : CHECK : NEW=%s", mtpObjectInfo1.getName());
                        }
                        // The folder found above is copied into the fields only now. listObjects
                        // callers and the standard scan read activeFolderHandle.
                        this.activeFolderInfo = activeFolderInfo;
                        activeFolderHandle = this.activeFolderInfo.getObjectHandle();
                        activeFolderName = this.activeFolderInfo.getName();
                        activeFolderPath = "/";
                        activeFolderPath += this.activeFolderInfo.getName();
                        activeFolderPath += "/";
                        if (logger != null) {
                            logger.debug(LOG_TAG, "OTG: findActiveResponderFolder() : ACTIVE : %s", activeFolderName);
                        }
                        return activeFolderName;
                    }
                }
                attempts++;
                if (logger != null) {
                    logger.debug(LOG_TAG, "findActiveResponderFolder() : ATTEMPT : %d", attempts);
                }
                if (attempts > 10) {
                    if (logger != null) {
                        logger.debug(LOG_TAG, "findActiveResponderFolder() : ATTEMPTS DONE");
                    }
                    done = false;
                    break;
                }
            }
        }

        if (logger != null) {
            logger.debug(LOG_TAG, "OTG: findActiveResponderFolder() : ATTEMPTS : NOT FOUND");
        }
        return null;
    }


    /**
     * Calls findActiveResponderFolder until it succeeds, sleeping 1 s between calls, and returns
     * false on the 21st failure. Each call can itself wait about 11 s for a fresh action file.
     */
    public final boolean waitForResponderFolder() {
        int attempts = 0;
        while (findActiveResponderFolder() == null) {
            attempts++;
            if (attempts <= 20) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing when responderFolder is null. name is appended to the folder path, which ends
     * in "/". IOExceptions from the copy are caught and printed here.
     */
    public static void copyToResponderFolder(File dataSrcFileStatic, String name) throws IOException {
        try {
            if (OTGManager.responderFolder != null) {
                File dataDirectory = new File(OTGManager.responderFolder);
                if (!dataDirectory.exists()) {
                    dataDirectory.mkdirs();
                }
                copyFile(dataSrcFileStatic, new File(OTGManager.responderFolder + name));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Copies in 1 KB chunks until read returns no more bytes.
     */
    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0){
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }


    /**
     * Holds only the most recent writer thread; each publish call starts its own thread.
     */
    static Thread writerThread = null;
    /**
     * The writes can finish in any order across threads. Readers pick the file with the largest
     * number, and those numbers follow the order of the calls.
     */
    private static synchronized void writeStatusAsync(String filenamePattern, byte[] data) {
        writerThread = new Thread(new OTGManager$3(filenamePattern, data));
        writerThread.start();
    }

    /**
     * Each publish method names its file after its status type. These are the type strings the
     * standard scan and getSourceDcStatus search for.
     */
    public static void publishStandardItemsStatus(byte[] data) {
        writeStatusAsync("standard-items-status", data);
    }

    public static void publishMediaItemsStatus(byte[] data) {
        writeStatusAsync("media-items-status", data);
    }

    public static void publishContactsStatus(byte[] data) {
        writeStatusAsync("contacts-status", data);
    }

    public static void publishMessagesStatus(byte[] data) {
        writeStatusAsync("messages-status", data);
    }

    public static void publishCallsStatus(byte[] data) {
        writeStatusAsync("calls-status", data);
    }

    public static void publishSettingsStatus(byte[] data) {
        writeStatusAsync("settings-status", data);
    }

    public static void publishAppShortcutsStatus(byte[] data) {
        writeStatusAsync("appshortcuts-status", data);
    }

    public static void publishSourceInfoStatus(byte[] data) {
        writeStatusAsync("sourceinfo-status", data);
    }

    public static void publishSourceDcStatus(byte[] data) {
        writeStatusAsync("sourcedc-status", data);
    }

    public static void publishGetItemsStatus(byte[] data) {
        writeStatusAsync("getitems-status", data);
    }


    /**
     * Checks <external storage>/ios-otg-backup/, the same path that startBackup passes to the
     * backup service.
     */
    public static boolean backupFolderExists() {
        String root = Environment.getExternalStorageDirectory().toString() + "/";
        root += "ios-otg-backup";
        root += "/";
        String path = root;

        File folder = new File( path );
        if (folder.exists())
        {
            if (folder.isDirectory() == true) {
                return true;
            }
        }
        return false;
    }

    final public static void runInBackground(boolean first) {
        Thread feed = new Thread(new Runnable() {
            @Override
            public void run() {
            }
        });
        feed.setPriority(Thread.MIN_PRIORITY);
        feed.start();
        if (first == true) {
            try {
                feed.join();
            }
            catch (InterruptedException ix) {
            }
        }
    }

    /**
     * Returns null for null or for fewer than 8 characters. It keeps 40-character ids and ids with
     * a dash at index 8, and otherwise inserts a dash after the 8th character. Example:
     * "ABCD1234EFGH" becomes "ABCD1234-EFGH".
     */
    static String formatDeviceId(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        int l = deviceId.length();
        if (l < 8) {
            return null;
        }
        if (l == 40) {
            return deviceId;
        }
        if (deviceId.charAt(8) == '-') {
            return deviceId;
        }
        return new StringBuilder(deviceId).insert(8, "-").toString();
    }


    public final String getSourceDcStatus() {
        if (logger != null) {
            logger.verbose(LOG_TAG, "otg_populate  retrieveStatusData %s", "sourcedc-status");
        }
        // Returns "" instead of null when no device is held, when the folder is empty, or when no
        // sourcedc-status file exists.
        List<MtpObjectInfo> responderFileList = listObjects(storageId, activeFolderHandle);
        if ((null == responderFileList) || (responderFileList.size() == 0)) {
            if (logger != null) {
                logger.verbose(LOG_TAG, "otg_populate  retrieveStatusData NO RESPONDER LIST");
            }
            return "";
        }
        String retval = retrieveStatus("sourcedc-status", responderFileList);
        if (retval == null) {
            retval = "";
        }
        return retval;
    }

    /**
     * Reads the newest file of one status type: findLatestObject picks the object and
     * readStatusData fetches its bytes.
     */
    String retrieveStatus(String type, List<MtpObjectInfo> responderFileList) {
        if (responderFileList == null) {
            if (logger != null) {
                logger.verbose(LOG_TAG, "retrieveStatusData : responderFileList is NULL");
            }
            return null;
        }
        MtpObjectInfo mtpObjectInfo = findLatestObject(type, responderFileList);
        if (mtpObjectInfo == null) {
            if (logger != null) {
                logger.verbose(LOG_TAG, "retrieveStatusData : mtpObjectInfo is NULL");
            }
            return null;
        }

        return readStatusData(mtpObjectInfo);
    }

    /**
     * Fetches the object's bytes, retrying a null result up to 10 times 100 ms apart, and decodes
     * them with the platform default charset.
     */
    private String readStatusData(MtpObjectInfo mtpObjectInfo) {
        if (logger != null) {
            logger.verbose(LOG_TAG, "otg_populate  retrieveStatusData name: %s, handle=%d, size=%d", mtpObjectInfo.getName(), mtpObjectInfo.getObjectHandle(), mtpObjectInfo.getCompressedSize());
        }
        if (mtpObjectInfo == null) {
            return null;
        }
        byte[] data_ind = getObjectData(getDeviceName(), mtpObjectInfo.getObjectHandle(), mtpObjectInfo.getCompressedSize());
        int attempt = 0;
        while ((data_ind == null) && (++attempt <= 10)) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            data_ind = getObjectData(getDeviceName(), mtpObjectInfo.getObjectHandle(), mtpObjectInfo.getCompressedSize());
        }

        if (data_ind != null) {
            String data = new String(data_ind);
            if (logger != null) {
                logger.verbose(LOG_TAG, "otg_populate  retrieveStatusData DATA: %s", data);
            }
            return data;
        }

        return null;
    }

    /**
     * From each name that contains fileName, takes the number between "<fileName>-" and ".syn" and
     * keeps the largest. Example: calls-status-100.syn and calls-status-250.syn give the 250 file.
     * No match, or a largest value of 0 or less, returns null. A remainder that is not a number
     * throws NumberFormatException.
     */
    private static MtpObjectInfo findLatestObject(String fileName, List<MtpObjectInfo> responderFileList) {
        if (responderFileList == null) {
            return null;
        }
        MtpObjectInfo registeredResponderFileInfo = null;
        long largest = -1;
        long max = -1;
        for (MtpObjectInfo mtpObjectInfo3 : responderFileList) {
            String name = mtpObjectInfo3.getName();
            if (true == name.contains(fileName)) {
                name = name.replace(fileName + "-", "");
                name = name.replace(".syn", "");
                largest = Long.parseLong(name);
                if (largest > max) {
                    registeredResponderFileInfo = mtpObjectInfo3;
                    max = largest;
                }
            }
        }

        if (max <= 0) {
            return null;
        }

        return registeredResponderFileInfo;
    }

    /**
     * Exact, case-sensitive comparison; returns the first match, or null.
     */
    static MtpObjectInfo findObjectByName(String contactsObjectName, List<MtpObjectInfo> responderFileList) {
        if (responderFileList == null) {
            return null;
        }
        for (MtpObjectInfo mtpObjectInfo3 : responderFileList) {
            String name = mtpObjectInfo3.getName();
            if (true == name.contentEquals(contactsObjectName)) {
                return mtpObjectInfo3;
            }
        }
        return null;
    }

    /**
     * Deletes every object from the responderHandle folder whose name contains pattern, skipping
     * folders. It returns false only when no USB device is held, and returns true even if some
     * deletions fail.
     */
    boolean deleteStatusFiles(String pattern) {
        if (logger != null) {
            logger.verbose(LOG_TAG, "OTG-TARGET: DELETING STATUS FILE (searching): %s", pattern);
        }
        List<MtpObjectInfo> responderActionList = listFilteredObjects(storageId, responderHandle, false, pattern);
        if (responderActionList == null) {
            return false;
        }
        if (responderActionList != null) {
            for (MtpObjectInfo mtpObjectInfo : responderActionList) {
                if (logger != null) {
                    logger.verbose(LOG_TAG, "OTG-TARGET: DELETING STATUS FILE: %s", mtpObjectInfo.getName());
                }
                int objectHandle = mtpObjectInfo.getObjectHandle();
                boolean OK = deleteObject(getDeviceName(), objectHandle);
                if (logger != null) {
                    logger.verbose(LOG_TAG, "OTG-TARGET: DELETING STATUS FILE: %s, result=%b", mtpObjectInfo.getName(), OK);
                }
            }
        }
        return true;
    }


    // The names the SDK facade, the service and the screens use for the manager's jobs.

    /** True on the phone whose content is sent over the cable. */
    private boolean server = false;

    /**
     * init and getInstance(Context, Log, DB) are other names for initialize.
     */
    public static OTGManager init(Context context, Log log, DB db) {
        return initialize(context, log, db);
    }

    public static OTGManager getInstance(Context context, Log log, DB db) {
        return initialize(context, log, db);
    }

    public static OTGManager getActiveInstance() {
        return getInstance();
    }

    public static boolean isActive() {
        // Returns false when no instance exists, without creating one as getInstance would.
        return instance != null && instance.hasDevice();
    }

    public static UsbDevice findDevice(Context context) {
        // findDevice and findAttachedDevice both call findOtgDevice.
        return findOtgDevice(context);
    }

    public static UsbDevice findAttachedDevice(Context context) {
        return findOtgDevice(context);
    }

    /** An attached phone that can be read: an Android phone over MTP or an iPhone. */
    public static boolean isOtgDevice(UsbDevice device) {
        return device != null && (isMtpDevice(device) || isIosDevice(device));
    }

    /** An attached Android phone over MTP (the old phone of a cable transfer). */
    public static boolean isServerDevice(UsbDevice device) {
        return device != null && !isIosDevice(device) && isMtpDevice(device);
    }

    public static void writeDataCollection(byte[] data) {
        // Publishes as sourcedc-status, the type that getRemoteDataCollection reads back through
        // getSourceDcStatus.
        publishSourceDcStatus(data);
    }

    public final String getRemoteDataCollection() {
        return getSourceDcStatus();
    }

    public final boolean isPaired() {
        // The same test as hasDevice, so a finished iOS backup check still counts as paired after
        // unplugging, until release clears dataReady.
        return hasDevice();
    }

    public final boolean isServer() {
        return server;
    }

    public final void setServer(boolean server) {
        this.server = server;
    }

    /** Starts listening for cable attach and detach. */
    public final void start() {
        open();
    }

    public final boolean isRunning() {
        // True while any of the action-task, backup or standard-scan flags is set.
        return actionRunning || backupRunning || standardScanRunning;
    }

    /** Contacts of an iPhone backup arrive as a plain vCard file. */
    public final boolean isStandardContactsMode() {
        return usbDevice != null && isIosDevice(usbDevice);
    }

    public final MtpDevice getMtpDevice(String deviceName) {
        return getDevice(deviceName);
    }

    public final void setDevice(UsbDevice device) {
        // Unlike calling onDeviceChanged alone, a null device also drops mtpDevice.
        onDeviceChanged(device);
        if (device == null) {
            mtpDevice = null;
        }
    }

    /** Adopts the attached device: an Android phone is opened over MTP, an iPhone only held. */
    public final void openDevice(UsbDevice device) {
        if (device == null) {
            return;
        }
        MtpDevice opened = null;
        // Opening holds the lock on the inherited devices object.
        synchronized (devices) {
            opened = openMtpDevice(device);
        }
        // An opened device goes through deviceAdded, which keeps it only if no device is held yet.
        // A device that does not open over MTP is recorded through onDeviceChanged.
        if (opened != null) {
            deviceAdded(device, opened);
        } else {
            onDeviceChanged(device);
        }
    }

    public final void connectDevice(UsbDevice device) {
        // connectDevice, handleDevice, prepareDevice and setClientDevice are other names for
        // openDevice.
        openDevice(device);
    }

    public final void handleDevice(UsbDevice device) {
        openDevice(device);
    }

    public final void prepareDevice(UsbDevice device) {
        openDevice(device);
    }

    public final void setClientDevice(UsbDevice device) {
        openDevice(device);
    }

    public final void cancel() {
        // cancel and stopScanning forward to cancelTransfer and stopPartialScan. These only delete
        // the matching action files through startAction.
        cancelTransfer();
    }

    public final void stopScanning() {
        stopPartialScan();
    }
}
