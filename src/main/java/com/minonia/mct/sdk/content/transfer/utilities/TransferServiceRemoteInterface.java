package com.minonia.mct.sdk.content.transfer.utilities;

import android.os.IInterface;
import android.os.RemoteException;

import com.minonia.mct.sdk.Mct;
import com.minonia.p2p.events.SourceInfo;
import com.minonia.p2p.helpers.Encryption;

/**
 * The transfer service's interface (TransferService; implemented by ServiceWrapper's binder, a
 * TransferServiceRemoteInterface$Stub). Transaction codes 1..69 follow the order below. The
 * screens' calls (connect, setClientInfo, ping, startRestore ...) are default methods on top of them.
 */
public interface TransferServiceRemoteInterface extends IInterface {
    boolean startServer(int localPort, boolean secure) throws RemoteException;
    void stopServer() throws RemoteException;
    void prepareTransfer(String remoteStorageTag, String p2pSourceIp, int port, boolean fileServer) throws RemoteException;
    void sendAsync(int requestId, String in, String out) throws RemoteException;
    void clearDatabase() throws RemoteException;
    void fetchInventory(int itemsPerPage, String userInventory, int firstRequestId, boolean partialClient) throws RemoteException;
    void fetchItems(String userInventory, int limit, String fileName, int offset, boolean partialClient) throws RemoteException;
    boolean waitForRequest(int nowtimeout) throws RemoteException;
    void setRetryLimits(int maxRetries, int retryDelaySec) throws RemoteException;
    void fetchPartialInventory(int itemsPerPage, String userInventory) throws RemoteException;
    boolean isPartialInventoryDone() throws RemoteException;
    int getServerPort() throws RemoteException;
    String getServerAddress() throws RemoteException;
    void setRemoteVersion(int version) throws RemoteException;
    String getMySourceInfo() throws RemoteException;
    void requestCollection(int partialSize, String collectionName) throws RemoteException;
    String getSourceInfo(int timeout) throws RemoteException;
    int getContactsCards(int timeout, String fileName) throws RemoteException;
    void setSessionId(String sessionId) throws RemoteException;
    String getSessionId() throws RemoteException;
    String getRawSourceInfo() throws RemoteException;
    void setWifiName(String wifiName) throws RemoteException;
    void setWifiP2PId(String wifiId) throws RemoteException;
    String getWifiP2PId() throws RemoteException;
    void setWifiKey(String wifiKey) throws RemoteException;
    String getWifiName() throws RemoteException;
    String getWifiKey() throws RemoteException;
    void setWifiHost(String wifiHost) throws RemoteException;
    String getWifiHost() throws RemoteException;
    void broadcastPairing(int timeout, String deviceId, String deviceName, String deviceModel, String address, int port) throws RemoteException;
    void startDiscovery(int timeout, String localId, String localName, String localModel, String localAddress, String intentAction) throws RemoteException;
    void stopDiscovery() throws RemoteException;
    boolean isHttpsAvailable() throws RemoteException;
    boolean isTransferring() throws RemoteException;
    String getProtocolVersion() throws RemoteException;
    void reserved(int a1, int b1) throws RemoteException;
    void setProtocolVersion(String version) throws RemoteException;
    void setSecondaryVersion(String version) throws RemoteException;
    void setRemoteOs(String secondaryVersion, String remoteOs) throws RemoteException;
    void setOtgEnabled(boolean otgEnabled) throws RemoteException;
    boolean isOtgEnabled() throws RemoteException;
    void setDataCollection(String dataCollection) throws RemoteException;
    String getDataCollection(int waitTime) throws RemoteException;
    void setClientId(String sourceId) throws RemoteException;
    void setClientInactivityTimeout(long msec) throws RemoteException;
    boolean isClientAlive() throws RemoteException;
    void setMaxRetries(int theMaxRetries) throws RemoteException;
    void setRetryDelay(int theRetryDelaySeconds) throws RemoteException;
    int getMaxRetries() throws RemoteException;
    int getRetryDelay() throws RemoteException;
    boolean isInventoryReady() throws RemoteException;
    int getInventoryProgress() throws RemoteException;
    void requestFeedbackScore() throws RemoteException;
    boolean isFeedbackReceived() throws RemoteException;
    void setRestoreOnCancel(boolean restoreOnCancel) throws RemoteException;
    void resumePrevRestore() throws RemoteException;
    void clearTransferHandler() throws RemoteException;
    void cancelRestore(int cancelMode) throws RemoteException;
    void startTransfer(String localStorageFolder, String tempDownloadFolder, String allDownloadHistory, int psId, boolean decrypt, boolean restore) throws RemoteException;
    void stopTransfer() throws RemoteException;
    void cancelRemote() throws RemoteException;
    void pauseTransfer() throws RemoteException;
    void resumeTransfer() throws RemoteException;
    void notifyAppExit() throws RemoteException;
    void sendUserFinished() throws RemoteException;
    void setWireBytes(long bytesPerSecond) throws RemoteException;
    long getWireBytes() throws RemoteException;
    void setEngineTag(String logTag) throws RemoteException;
    long getTransferTime() throws RemoteException;

    /** Points the client at the source phone (tag "p2p") before getSourceInfo and the transfer. */
    default void connect(String remoteStorageTag, String ip, int port, boolean https) throws RemoteException {
        prepareTransfer(remoteStorageTag, ip, port, https);
    }

    /** The app version the client announces to the source. */
    default void setClientInfo(String clientAgent, String friendlyName) throws RemoteException {
        setProtocolVersion(clientAgent);
    }

    /** The pairing code typed or scanned on the new phone; the source checks it as the session. */
    default void setFeatureCode(String featureCode) throws RemoteException {
        setSessionId(featureCode);
    }

    default void setCompatibility(String compatibilityVersion, String remoteOs) throws RemoteException {
        setRemoteOs(compatibilityVersion, remoteOs);
    }

    /** The source phone's info, asked over the connection made by connect (null if it is not reached). */
    default SourceInfo getSourceInfo() throws RemoteException {
        String info = getSourceInfo(30000);
        return info == null || info.length() == 0 ? null : new SourceInfo(info);
    }

    /** Checks that the source answers; throws when it does not. */
    default void ping(int payload, String tempPath) throws RemoteException {
        String info = getSourceInfo(10000);
        if (info == null || info.length() == 0) {
            throw new RemoteException("ping: no answer from the source");
        }
    }

    default boolean isHttpsUsed() throws RemoteException {
        return isHttpsAvailable();
    }

    default void startRestore(String localFolder, String progressAction, String cancelAction, int bufferSize,
                              boolean restoreAllowed, boolean autoResume) throws RemoteException {
        setRestoreOnCancel(autoResume);
        startTransfer(localFolder, localFolder, "", 0, false, restoreAllowed);
    }

    default void resumeRestore() throws RemoteException {
        resumePrevRestore();
    }

    default void cancelResumeRestore() throws RemoteException {
        cancelRestore(0);
    }

    default void setRestoreEnabled(boolean enabled) throws RemoteException {
        setRestoreOnCancel(enabled);
    }

    default void sendCommand(int command, int argument) throws RemoteException {
        reserved(command, argument);
    }

    default long getPerceivedSpeed() throws RemoteException {
        return getWireBytes();
    }

    default void setPerceivedSpeed(long bytesPerSecond) throws RemoteException {
        setWireBytes(bytesPerSecond);
    }

    default void resetDataCollection(String dataCollection) throws RemoteException {
        setDataCollection(dataCollection);
    }

    /**
     * The new phone's typed access code: the PIN the source showed (after sendMessage(4, ..)) is
     * checked by the source (/authenticate) and, when accepted, kept as the token of later requests.
     */
    default void connectWithAccessCode(int timeoutMs, String code) throws RemoteException {
        setSessionId(code);
        Mct.getInstance().authenticate(code, timeoutMs);
    }

    /** True when the source answers (after a refused PIN it answers no request). */
    default boolean isConnected() throws RemoteException {
        String info = getSourceInfo(10000);
        return info != null && info.length() > 0;
    }

    default void sendMessage(int command, String text, String replyAction) throws RemoteException {
        sendAsync(command, text, replyAction);
    }

    /** The key both phones encrypt the transferred content with (p2p Encryption, process-wide). */
    default void setEncryptionKey(String key) throws RemoteException {
        new Encryption(key);
    }

    default void setPasscode(String key) throws RemoteException {
        setEncryptionKey(key);
    }

    default String getLocalVersion() throws RemoteException {
        return getProtocolVersion();
    }

    default void setCompatibilityVersion(String version) throws RemoteException {
        setSecondaryVersion(version);
    }

    default void getMedia(int timeoutMs, String userInventory, int itemsPerPage, boolean partial) throws RemoteException {
        fetchInventory(itemsPerPage, userInventory, 0, partial);
    }

    default boolean isMediaRetrieved() throws RemoteException {
        return isInventoryReady();
    }

    default int getMediaProgressPercentage() throws RemoteException {
        return getInventoryProgress();
    }

    default void setDataCollectionInfo(String dataCollection) throws RemoteException {
        setDataCollection(dataCollection);
    }

    default void setPairingRetryCount(int count) throws RemoteException {
        setMaxRetries(count);
    }

    default void setPairingRetryWait(int seconds) throws RemoteException {
        setRetryDelay(seconds);
    }

    /** The QR code's extra (the pairing string) identifies the client to the source. */
    default void setQrExtra(String extra) throws RemoteException {
        setClientId(extra);
    }

    default void setTimeout(long millis) throws RemoteException {
        setClientInactivityTimeout(millis);
    }

    default void userFinished() throws RemoteException {
        sendUserFinished();
    }

    default void cancelMessageRestore(int cancelMode) throws RemoteException {
        cancelRestore(cancelMode);
    }

    /**
     * The token of this (source) phone's session, put in its QR code; the new phone sends it back.
     * A session without one gets a random 6-digit token.
     */
    default String getAuthCode() throws RemoteException {
        String code = getSessionId();
        if (code == null || code.length() == 0) {
            code = String.format(java.util.Locale.US, "%06d", new java.security.SecureRandom().nextInt(1000000));
            setSessionId(code);
        }
        return code;
    }

    default void setP2pId(String wifiP2pId) throws RemoteException {
        setWifiP2PId(wifiP2pId);
    }
}
