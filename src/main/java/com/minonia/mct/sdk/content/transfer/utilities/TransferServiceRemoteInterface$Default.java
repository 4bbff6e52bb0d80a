/*
 * Supplies an implementation of the transfer service interface that does nothing: each method
 * either returns at once or returns false, 0, 0L or null, and none reads its arguments. Every
 * interface method is declared final, so a subclass can override only asBinder. The type matches
 * the proxy's static defaultImpl field. If an object like this is stored there, the proxy hands
 * calls to it when transact returns false, and callers receive these neutral values in place of an
 * answer from the other side.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * No method here keeps state, so a setter followed by its getter does not round-trip. For example,
 * setMaxRetries(3) then getMaxRetries() gives 0, and setWifiName("x") then getWifiName() gives
 * null.
 */
public class TransferServiceRemoteInterface$Default implements TransferServiceRemoteInterface {
    @Override
    public final boolean startServer(int localPort, boolean secure) throws RemoteException {
        // The result is always false, so the server start reads as failed whatever port or secure
        // flag is passed.
        return false;
    }
    @Override
    public final void stopServer() throws RemoteException {
    }
    @Override
    public final void prepareTransfer(String remoteStorageTag, String p2pSourceIp, int port, boolean fileServer) throws RemoteException {
    }
    @Override
    public final void clearDatabase() throws RemoteException {
    }
    @Override
    public final void sendAsync(int requestId, String in, String out) throws RemoteException {
    }
    @Override
    public final void fetchInventory(int itemsPerPage, String userInventory, int firstRequestId, boolean partialClient) throws RemoteException {
    }
    @Override
    public final void fetchItems(String userInventory, int limit, String fileName, int offset, boolean partialClient) throws RemoteException {
    }
    @Override
    public final void setWireBytes(long bytesPerSecond) throws RemoteException {
    }
    @Override
    public final boolean waitForRequest(int nowtimeout) throws RemoteException {
        // Returns false straight away without waiting, whatever timeout is given.
        return false;
    }
    @Override
    public final void setProtocolVersion(String version) throws RemoteException {
    }
    @Override
    public final void setSecondaryVersion(String version) throws RemoteException {
    }
    @Override
    public final void setOtgEnabled(boolean otgEnabled) throws RemoteException {
    }
    @Override
    public final void setMaxRetries(int theMaxRetries) throws RemoteException {
    }
    @Override
    public final boolean isTransferring() throws RemoteException {
        // Always false, so a caller polling this sees no transfer in progress.
        return false;
    }
    @Override
    public final void cancelRemote() throws RemoteException {
    }
    @Override
    public final void notifyAppExit() throws RemoteException {
    }
    @Override
    public final boolean isOtgEnabled() throws RemoteException {
        return false;
    }
    @Override
    public final String getRawSourceInfo() throws RemoteException {
        // Null here, as from every String getter in this class, so callers must cope with a null
        // source info.
        return null;
    }
    @Override
    public final void setDataCollection(String dataCollection) throws RemoteException {
    }
    @Override
    public final void setClientId(String sourceId) throws RemoteException {
    }
    @Override
    public final int getRetryDelay() throws RemoteException {
        // Returns 0 even after setRetryDelay or setRetryLimits, because neither setter stores
        // anything.
        return 0;
    }
    @Override
    public final boolean isInventoryReady() throws RemoteException {
        return false;
    }
    @Override
    public final void cancelRestore(int cancelMode) throws RemoteException {
    }
    @Override
    public final void setRestoreOnCancel(boolean restoreOnCancel) throws RemoteException {
    }
    @Override
    public final void resumeTransfer() throws RemoteException {
    }
    @Override
    public final int getInventoryProgress() throws RemoteException {
        return 0;
    }
    @Override
    public final boolean isPartialInventoryDone() throws RemoteException {
        return false;
    }
    @Override
    public final long getWireBytes() throws RemoteException {
        // Returns 0L even after setWireBytes, because that setter stores nothing.
        return 0L;
    }
    @Override
    public final void requestFeedbackScore() throws RemoteException {
    }
    @Override
    public final boolean isFeedbackReceived() throws RemoteException {
        return false;
    }
    @Override
    public final void setEngineTag(String logTag) throws RemoteException {
    }
    @Override
    public final void sendUserFinished() throws RemoteException {
    }
    @Override
    public final void fetchPartialInventory(int itemsPerPage, String userInventory) throws RemoteException {
    }
    @Override
    public final String getDataCollection(int waitTime) throws RemoteException {
        // Returns null immediately, without waiting out waitTime.
        return null;
    }
    @Override
    public final void stopTransfer() throws RemoteException {
    }
    @Override
    public final String getMySourceInfo() throws RemoteException {
        return null;
    }
    @Override
    public final void setRemoteVersion(int version) throws RemoteException {
    }
    @Override
    public final void setClientInactivityTimeout(long msec) throws RemoteException {
    }
    @Override
    public final void resumePrevRestore() throws RemoteException {
    }
    @Override
    public final void requestCollection(int partialSize, String collectionName) throws RemoteException {
    }
    @Override
    public final boolean isClientAlive() throws RemoteException {
        // Always false, so a client never appears alive through this object.
        return false;
    }
    @Override
    public final void setRetryDelay(int theRetryDelaySeconds) throws RemoteException {
    }
    @Override
    public final void setRemoteOs(String secondaryVersion, String remoteOs) throws RemoteException {
    }
    /**
     * Both ints are ignored.
     */
    @Override
    public final void reserved(int a1, int b1) throws RemoteException {
    }
    @Override
    public final void broadcastPairing(int timeout, String deviceId, String deviceName, String deviceModel, String address, int port) throws RemoteException {
    }
    @Override
    public final void setRetryLimits(int maxRetries, int retryDelaySec) throws RemoteException {
    }
    @Override
    public final void startDiscovery(int timeout, String localId, String localName, String localModel, String localAddress, String intentAction) throws RemoteException {
    }
    @Override
    public final void startTransfer(String localStorageFolder, String tempDownloadFolder, String allDownloadHistory, int psId, boolean decrypt, boolean restore) throws RemoteException {
    }
    @Override
    public final String getServerAddress() throws RemoteException {
        return null;
    }
    @Override
    public final void setSessionId(String sessionId) throws RemoteException {
    }
    @Override
    public final void stopDiscovery() throws RemoteException {
    }
    @Override
    public final String getSourceInfo(int timeout) throws RemoteException {
        // Returns null at once, without waiting out the timeout.
        return null;
    }
    @Override
    public final boolean isHttpsAvailable() throws RemoteException {
        return false;
    }
    @Override
    public final String getSessionId() throws RemoteException {
        return null;
    }
    @Override
    public final void setWifiName(String wifiName) throws RemoteException {
    }
    @Override
    public final void setWifiP2PId(String wifiId) throws RemoteException {
    }
    @Override
    public final String getWifiP2PId() throws RemoteException {
        return null;
    }
    @Override
    public final int getContactsCards(int timeout, String fileName) throws RemoteException {
        // Returns 0 without touching fileName.
        return 0;
    }
    @Override
    public final void setWifiKey(String wifiKey) throws RemoteException {
    }
    @Override
    public final String getWifiName() throws RemoteException {
        return null;
    }
    @Override
    public final String getWifiKey() throws RemoteException {
        return null;
    }
    @Override
    public final void clearTransferHandler() throws RemoteException {
    }
    @Override
    public final void setWifiHost(String wifiHost) throws RemoteException {
    }
    @Override
    public final int getMaxRetries() throws RemoteException {
        return 0;
    }
    @Override
    public final long getTransferTime() throws RemoteException {
        // Returns 0L, the same value an idle transfer would presumably report; no timing is kept.
        return 0L;
    }
    @Override
    public final String getWifiHost() throws RemoteException {
        return null;
    }
    @Override
    public final String getProtocolVersion() throws RemoteException {
        return null;
    }
    @Override
    public final int getServerPort() throws RemoteException {
        return 0;
    }
    @Override
    public final void pauseTransfer() throws RemoteException {
    }
    @Override
    public IBinder asBinder() {
        // Returns null, unlike the stub and the proxy, because no binder stands behind this
        // object. This is the only method a subclass may override.
        return null;
    }
}
