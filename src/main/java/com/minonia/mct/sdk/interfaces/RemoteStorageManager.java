package com.minonia.mct.sdk.interfaces;

import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.Folder;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.mct.sdk.transfer.Repository;
import com.minonia.mct.sdk.transfer.StorageObject;
import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.utilities.Version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place the transfer reads from and writes to: the other phone ("p2p") or the cloud store ("cloud").
 * Implementations name some operations differently (downloadFile/createFile, parseStorageObject,
 * getMinVersion ...); the default methods join those names to the ones the callers use.
 */
public interface RemoteStorageManager {

    String CONTACTS_FILE_NAME = "contacts.sync.vcf";
    String CONTACTS_CACHE_FILE = "contacts.cache.vcf";
    String VCF_FILENAME = "contacts.vcf";
    String CALL_LOGS_FILE = "calllogs.sync.json";
    String SMS_FILE = "sms.sync.json";
    String MMS_FILE = "mms.sync.json";
    String MMS_ATTACHMENTS_FILE_NAME = "mms.sync.attachments.zip";
    String SETTINGS_FILE = "settings.sync.json";
    String APP_SHORTCUTS_FILE_NAME = "shortcuts.sync.json";
    String ANALYTICS_FILENAME = "9c892fbd-8cac-4476-adfa-11799eac6ba9dc.txt";
    String TRANSFER_DB_SUMMARY_FILENAME = "9c892fbd-8cac-4476-adfa-11799eac6ba9inventory.txt";
    String REMOTE_CONFIG_SUMMARY_FILENAME = "remoteconfig.summary.bin";
    String CALLLOGS_CATEGORY = "calllogs.sync";

    String CONTACTS_SUFFIX = ".vcf";
    String CALLS_SUFFIX = CALL_LOGS_FILE;
    String SMS_SUFFIX = SMS_FILE;
    String MMS_SUFFIX = MMS_FILE;
    String ATTACHMENTS_SUFFIX = MMS_ATTACHMENTS_FILE_NAME;
    String SETTINGS_SUFFIX = SETTINGS_FILE;
    String SHORTCUTS_SUFFIX = APP_SHORTCUTS_FILE_NAME;

    class RemoteStorageManagerException extends Exception {
        public RemoteStorageManagerException(String message) {
            super(message);
        }

        public RemoteStorageManagerException(Throwable cause) {
            super(cause);
        }

        public RemoteStorageManagerException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Progress and result of one file transfer. */
    interface TransferCallback {
        void onProgress(ProgressInfo progressInfo);

        void onError(Exception e);

        void onComplete();

        void onSettingsReceived(Settings settings);

        boolean isStopped();

        boolean isPaused();

        default void onSuccess() {
            onComplete();
        }

        default void onSettings(Settings settings) {
            onSettingsReceived(settings);
        }

        default void onResult(Settings settings) {
            onSettingsReceived(settings);
        }

        default void onFailure(Exception e) {
            onError(e);
        }

        default boolean shouldStop() {
            return isStopped();
        }

        default boolean shouldPause() {
            return isPaused();
        }
    }

    /** Per-device transfer mode (1 = prompt). */
    interface TransferSettings {
        int getMode(String deviceId);
    }

    default String getType() {
        return getProtocolName();
    }

    Folder getFolder(Folder folder) throws RemoteStorageManagerException;

    UsageInfo getUsageInfo() throws RemoteStorageManagerException;

    default File downloadFile(File file, TransferCallback callback) throws RemoteStorageManagerException {
        throw new RemoteStorageManagerException("download not supported by " + getType());
    }

    default File createFile(File file, TransferCallback callback) throws RemoteStorageManagerException {
        throw new RemoteStorageManagerException("upload not supported by " + getType());
    }

    default File download(File file, TransferCallback callback) throws RemoteStorageManagerException {
        return downloadFile(file, callback);
    }

    default File upload(File file, TransferCallback callback) throws RemoteStorageManagerException {
        return createFile(file, callback);
    }

    default File prepareFile(File file, TransferCallback callback) throws RemoteStorageManagerException {
        return file;
    }

    /** Each implementation overrides one of createStorageObject/parseStorageObject. */
    default StorageObject createStorageObject(JSONObject json) throws JSONException {
        return parseStorageObject(json);
    }

    default StorageObject parseStorageObject(JSONObject json) throws JSONException {
        return createStorageObject(json);
    }

    default Repository createRepository() throws RemoteStorageManagerException {
        return getRepository();
    }

    default Repository getRepository() throws RemoteStorageManagerException {
        return null;
    }

    default void deleteRepository() throws RemoteStorageManagerException {
    }

    default Version getVersion() {
        return getMaxVersion();
    }

    default Version getRequiredVersion() {
        return getMinVersion();
    }

    default Version getMinVersion() {
        return null;
    }

    default Version getMaxVersion() {
        return null;
    }

    /** Each implementation overrides one of getType/getProtocolName. */
    default String getProtocolName() {
        return null;
    }

    default String getDeviceId() {
        return null;
    }

    default TransferSettings getTransferSettings() {
        return null;
    }

    default void initialize() throws RemoteStorageManagerException {
    }

    default void cancel() {
    }

    default void stop() {
        cancel();
    }

    default void release() {
    }
}
