package com.minonia.mct.sdk.content.transfer.utilities;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Fallback implementation in which every call does nothing and answers with the type's zero value:
 * false, 0, 0L or null. No argument is examined, so no input can make it throw.
 */
public class TransferServiceRemoteInterface$Default implements TransferServiceRemoteInterface {
    /**
     * All six arguments are ignored. Nothing is queued or sent, and the caller gets no error.
     */
    @Override
    public final void startTransfer(int n, String url, String file, String headers, String targetDir, int timeout) throws RemoteException {
    }
    @Override
    public final void startUpload(int n, String url, String file, String headers, String targetDir, String contentType) throws RemoteException {
    }
    @Override
    public final void startService() throws RemoteException {
    }
    @Override
    public final void stopService() throws RemoteException {
    }
    /**
     * Always false, whatever n and checkPaused are, so a caller cannot tell this object from a
     * service that is simply inactive.
     */
    @Override
    public final boolean isActiveFor(int n, boolean checkPaused) throws RemoteException {
        return false;
    }
    @Override
    public final void recordEvent(int eventType, String eventData1, String eventData2) throws RemoteException {
    }
    @Override
    public final void queueItem(int index, String item, int seconds, boolean priority) throws RemoteException {
    }
    @Override
    public final void setNotifications(boolean value) throws RemoteException {
    }
    @Override
    public final void scheduleTask(String id, int priority, String className, int seconds, boolean allowDuplicate) throws RemoteException {
    }
    /**
     * The string getters return null, not an empty string, so callers must check for null.
     */
    @Override
    public final String getUserId() throws RemoteException {
        return null;
    }
    @Override
    public final String getSessionId() throws RemoteException {
        return null;
    }
    @Override
    public final String getDeviceId() throws RemoteException {
        return null;
    }
    @Override
    public final String getAccountName() throws RemoteException {
        return null;
    }
    @Override
    public final String getServerUrl() throws RemoteException {
        return null;
    }
    @Override
    public final String getLocale() throws RemoteException {
        return null;
    }
    @Override
    public final String getVersion() throws RemoteException {
        return null;
    }
    @Override
    public final void enqueueFile(String filePath, String destDir, int overwrite, boolean allowResume) throws RemoteException {
    }
    @Override
    public final void enqueueRequest(String url, String file, String destDir, int overwrite, boolean allowResume, boolean allowCompress) throws RemoteException {
    }
    @Override
    public final void setByteOffset(long offset) throws RemoteException {
    }
    @Override
    public final void setDeviceName(String name) throws RemoteException {
    }
    @Override
    public final void setWifiOnly(boolean value) throws RemoteException {
    }
    @Override
    public final boolean isTransferring() throws RemoteException {
        return false;
    }
    @Override
    public final boolean isConnected() throws RemoteException {
        return false;
    }
    @Override
    public final int getProgress() throws RemoteException {
        return 0;
    }
    @Override
    public final String getStatus() throws RemoteException {
        return null;
    }
    @Override
    public final void pause() throws RemoteException {
    }
    @Override
    public final void resume() throws RemoteException {
    }
    @Override
    public final void cancel() throws RemoteException {
    }
    @Override
    public final void retryItem(int index) throws RemoteException {
    }
    @Override
    public final void skipItem(int index) throws RemoteException {
    }
    @Override
    public final void prioritizeItem(int index) throws RemoteException {
    }
    @Override
    public final void removeItem(int index) throws RemoteException {
    }
    /**
     * Counts report 0, so a loop bounded by getQueueSize runs no iterations against this object.
     */
    @Override
    public final int getQueueSize() throws RemoteException {
        return 0;
    }
    @Override
    public final String getItemName(int index) throws RemoteException {
        return null;
    }
    @Override
    public final String getItemPath(int index) throws RemoteException {
        return null;
    }
    @Override
    public final int getActiveCount() throws RemoteException {
        return 0;
    }
    @Override
    public final boolean isReady() throws RemoteException {
        return false;
    }
    @Override
    public final boolean isPaused() throws RemoteException {
        return false;
    }
    @Override
    public final int getErrorCode() throws RemoteException {
        return 0;
    }
    @Override
    public final String getLastError() throws RemoteException {
        return null;
    }
    @Override
    public final void blockPath(String path) throws RemoteException {
    }
    @Override
    public final void unblockPath(String path) throws RemoteException {
    }
    @Override
    public final void markFailed(String reason) throws RemoteException {
    }
    @Override
    public final void markComplete(String status) throws RemoteException {
    }
    @Override
    public final boolean isCancelled() throws RemoteException {
        return false;
    }
    @Override
    public final boolean isRunning() throws RemoteException {
        return false;
    }
    /**
     * Returns 0 for every type and id; there is no separate value meaning "not found".
     */
    @Override
    public final int indexOf(int type, String id) throws RemoteException {
        return 0;
    }
    @Override
    public final boolean hasItem(int index) throws RemoteException {
        return false;
    }
    @Override
    public final void setItemName(int category, String newName) throws RemoteException {
    }
    @Override
    public final void setDeadline(long deadline) throws RemoteException {
    }
    @Override
    public final void setLimit(int limit, int limitType) throws RemoteException {
    }
    @Override
    public final void setTag(int category, String tag) throws RemoteException {
    }
    @Override
    public final void ignoreFile(String path) throws RemoteException {
    }
    /**
     * Byte totals are 0L, so any caller that divides by getTotalBytes must guard against zero when
     * this object answers.
     */
    @Override
    public final long getTotalBytes() throws RemoteException {
        return 0L;
    }
    @Override
    public final void flush() throws RemoteException {
    }
    @Override
    public final void rescan() throws RemoteException {
    }
    @Override
    public final void prepare() throws RemoteException {
    }
    @Override
    public final boolean isIdle() throws RemoteException {
        return false;
    }
    @Override
    public final void finishSession() throws RemoteException {
    }
    @Override
    public final void sync() throws RemoteException {
    }
    @Override
    public final void restart() throws RemoteException {
    }
    @Override
    public final void clearAll() throws RemoteException {
    }
    @Override
    public final long getBytesSent() throws RemoteException {
        return 0L;
    }
    @Override
    public final void putPreference(String key, String value) throws RemoteException {
    }
    @Override
    public final void unregister(String path) throws RemoteException {
    }
    @Override
    public final void removeEntry(String key) throws RemoteException {
    }
    @Override
    public final void cancelEntry(String path) throws RemoteException {
    }
    @Override
    public final void setRange(int startIndex, int range) throws RemoteException {
    }
    @Override
    public final void deleteFile(String path) throws RemoteException {
    }
    /**
     * Returns null rather than a binder, because this object has no remote end to transact with or
     * pass across processes.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }
}
