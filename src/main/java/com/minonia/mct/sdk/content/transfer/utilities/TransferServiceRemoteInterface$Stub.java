/*
 * Receives incoming binder transactions for the transfer service and turns each one into a call on
 * the interface methods that a subclass implements. onTransact matches the transaction code,
 * checks the interface token, reads the arguments in the order the proxy wrote them, calls the
 * method, and then writes a no-exception marker and any result to the reply. asInterface gives
 * callers an interface object for a binder: the stub itself when it is registered locally,
 * otherwise a proxy whose calls arrive back here through transact. getDefaultImpl exposes the
 * proxy's static fallback object.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract: the transfer methods themselves are left to a subclass. This class only adds the
 * binder plumbing and the static helpers.
 */
public abstract class TransferServiceRemoteInterface$Stub extends Binder implements TransferServiceRemoteInterface {
    public TransferServiceRemoteInterface$Stub() {
        // Registers this object under the descriptor so that queryLocalInterface in asInterface
        // finds it directly and no proxy is built for it.
        attachInterface(this, "com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
    }

    /**
     * Returns true for each code from 1 to 69 and for the interface transaction. Every other code
     * gets whatever Binder's own onTransact returns. If an implementation method throws, the
     * writes that follow it in its case are skipped.
     */
    @Override
    public boolean onTransact(int n, Parcel data, Parcel reply, int flags) throws RemoteException {
        // 1598968902 is the interface descriptor transaction
        if (n != 1598968902) {
            // The cases run from 69 down to 2, and code 1 is handled after the switch. A switch
            // matches by value, so the listing order has no effect.
            switch (n) {
                default: {
                    // A code with no case of its own goes to Binder's onTransact, and that
                    // method's answer is returned as is.
                    return super.onTransact(n, data, reply, flags);
                }
                case 69: {
                    // Parcel.enforceInterface throws SecurityException if the token the proxy
                    // wrote does not match this descriptor, so the method is never called for a
                    // mismatched parcel.
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    long result = this.getTransferTime();
                    // The no-exception marker goes before the result, which is the order the
                    // proxy's readException and then readLong expect.
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 68: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // readString may yield null if the proxy sent null, and the null is passed on
                    // to setEngineTag unchanged.
                    String logTag = data.readString();
                    this.setEngineTag(logTag);
                    reply.writeNoException();
                    return true;
                }
                case 67: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    long result = this.getWireBytes();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 66: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // Read as a long, matching the proxy's writeLong in setWireBytes.
                    long bytesPerSecond = data.readLong();
                    this.setWireBytes(bytesPerSecond);
                    reply.writeNoException();
                    return true;
                }
                case 65: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // Void calls write only the no-exception marker to the reply.
                    this.sendUserFinished();
                    reply.writeNoException();
                    return true;
                }
                case 64: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.notifyAppExit();
                    reply.writeNoException();
                    return true;
                }
                case 63: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.resumeTransfer();
                    reply.writeNoException();
                    return true;
                }
                case 62: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.pauseTransfer();
                    reply.writeNoException();
                    return true;
                }
                case 61: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.cancelRemote();
                    reply.writeNoException();
                    return true;
                }
                case 60: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.stopTransfer();
                    reply.writeNoException();
                    return true;
                }
                case 59: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // The three strings are read in the order the proxy wrote them: storage
                    // folder, temp folder, history.
                    String localStorageFolder = data.readString();
                    String tempDownloadFolder = data.readString();
                    String allDownloadHistory = data.readString();
                    int psId = data.readInt();
                    // decrypt is read before restore, and each becomes true for any non-zero int.
                    // For example, 1 then 0 gives decrypt true and restore false.
                    boolean decrypt = data.readInt() != 0;
                    boolean restore = data.readInt() != 0;
                    this.startTransfer(localStorageFolder, tempDownloadFolder, allDownloadHistory, psId, decrypt, restore);
                    reply.writeNoException();
                    return true;
                }
                case 58: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // The mode int is passed through without a range check.
                    int cancelMode = data.readInt();
                    this.cancelRestore(cancelMode);
                    reply.writeNoException();
                    return true;
                }
                case 57: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.clearTransferHandler();
                    reply.writeNoException();
                    return true;
                }
                case 56: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.resumePrevRestore();
                    reply.writeNoException();
                    return true;
                }
                case 55: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // Any non-zero value enables restoreOnCancel.
                    boolean restoreOnCancel = data.readInt() != 0;
                    this.setRestoreOnCancel(restoreOnCancel);
                    reply.writeNoException();
                    return true;
                }
                case 54: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    boolean result = this.isFeedbackReceived();
                    reply.writeNoException();
                    // Booleans go back as 1 or 0, and the proxy reads any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 53: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.requestFeedbackScore();
                    reply.writeNoException();
                    return true;
                }
                case 52: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    int result = this.getInventoryProgress();
                    reply.writeNoException();
                    // The progress int is written unchanged.
                    reply.writeInt(result);
                    return true;
                }
                case 51: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    boolean result = this.isInventoryReady();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 50: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    int result = this.getRetryDelay();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 49: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    int result = this.getMaxRetries();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 48: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // The int is passed to setRetryDelay as is.
                    int theRetryDelaySeconds = data.readInt();
                    this.setRetryDelay(theRetryDelaySeconds);
                    reply.writeNoException();
                    return true;
                }
                case 47: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    int theMaxRetries = data.readInt();
                    this.setMaxRetries(theMaxRetries);
                    reply.writeNoException();
                    return true;
                }
                case 46: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    boolean result = this.isClientAlive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 45: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // Read with readLong to match the proxy's writeLong of milliseconds.
                    long msec = data.readLong();
                    this.setClientInactivityTimeout(msec);
                    reply.writeNoException();
                    return true;
                }
                case 44: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String sourceId = data.readString();
                    this.setClientId(sourceId);
                    reply.writeNoException();
                    return true;
                }
                case 43: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    int waitTime = data.readInt();
                    // The result may be null. writeString carries null, and the proxy's readString
                    // gives null back.
                    String result = this.getDataCollection(waitTime);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 42: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String dataCollection = data.readString();
                    this.setDataCollection(dataCollection);
                    reply.writeNoException();
                    return true;
                }
                case 41: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    boolean result = this.isOtgEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 40: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // Decoded with != 0, the same rule the proxy uses for boolean replies.
                    boolean otgEnabled = data.readInt() != 0;
                    this.setOtgEnabled(otgEnabled);
                    reply.writeNoException();
                    return true;
                }
                case 39: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // secondaryVersion is read first and remoteOs second, the order the proxy's
                    // setRemoteOs writes them.
                    String secondaryVersion = data.readString();
                    String remoteOs = data.readString();
                    this.setRemoteOs(secondaryVersion, remoteOs);
                    reply.writeNoException();
                    return true;
                }
                case 38: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String version = data.readString();
                    this.setSecondaryVersion(version);
                    reply.writeNoException();
                    return true;
                }
                case 37: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String version = data.readString();
                    this.setProtocolVersion(version);
                    reply.writeNoException();
                    return true;
                }
                case 36: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // Both ints are read in the order a1, b1, matching the proxy's reserved.
                    int a1 = data.readInt();
                    int b1 = data.readInt();
                    this.reserved(a1, b1);
                    reply.writeNoException();
                    return true;
                }
                case 35: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getProtocolVersion();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 34: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    boolean result = this.isTransferring();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 33: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    boolean result = this.isHttpsAvailable();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 32: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.stopDiscovery();
                    reply.writeNoException();
                    return true;
                }
                case 31: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // One int and then five strings, read positionally. Any change to the proxy's
                    // startDiscovery order must be mirrored here.
                    int timeout = data.readInt();
                    String localId = data.readString();
                    String localName = data.readString();
                    String localModel = data.readString();
                    String localAddress = data.readString();
                    String intentAction = data.readString();
                    this.startDiscovery(timeout, localId, localName, localModel, localAddress, intentAction);
                    reply.writeNoException();
                    return true;
                }
                case 30: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // The timeout int comes first and the port int last, with the four strings in
                    // between, exactly as broadcastPairing writes them.
                    int timeout = data.readInt();
                    String deviceId = data.readString();
                    String deviceName = data.readString();
                    String deviceModel = data.readString();
                    String address = data.readString();
                    int port = data.readInt();
                    this.broadcastPairing(timeout, deviceId, deviceName, deviceModel, address, port);
                    reply.writeNoException();
                    return true;
                }
                case 29: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getWifiHost();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 28: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String wifiHost = data.readString();
                    this.setWifiHost(wifiHost);
                    reply.writeNoException();
                    return true;
                }
                case 27: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getWifiKey();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 26: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getWifiName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 25: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String wifiKey = data.readString();
                    this.setWifiKey(wifiKey);
                    reply.writeNoException();
                    return true;
                }
                case 24: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getWifiP2PId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 23: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String wifiId = data.readString();
                    this.setWifiP2PId(wifiId);
                    reply.writeNoException();
                    return true;
                }
                case 22: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String wifiName = data.readString();
                    this.setWifiName(wifiName);
                    reply.writeNoException();
                    return true;
                }
                case 21: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getRawSourceInfo();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 20: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getSessionId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 19: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String sessionId = data.readString();
                    this.setSessionId(sessionId);
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // timeout is read before fileName. The int result goes back after the
                    // no-exception marker.
                    int timeout = data.readInt();
                    String fileName = data.readString();
                    int result = this.getContactsCards(timeout, fileName);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 17: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    int timeout = data.readInt();
                    String result = this.getSourceInfo(timeout);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 16: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    int partialSize = data.readInt();
                    String collectionName = data.readString();
                    this.requestCollection(partialSize, collectionName);
                    reply.writeNoException();
                    return true;
                }
                case 15: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getMySourceInfo();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 14: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    int version = data.readInt();
                    this.setRemoteVersion(version);
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getServerAddress();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 12: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    int result = this.getServerPort();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 11: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    boolean result = this.isPartialInventoryDone();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 10: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    int itemsPerPage = data.readInt();
                    String userInventory = data.readString();
                    this.fetchPartialInventory(itemsPerPage, userInventory);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // maxRetries is read first and retryDelaySec second, both as plain ints.
                    int maxRetries = data.readInt();
                    int retryDelaySec = data.readInt();
                    this.setRetryLimits(maxRetries, retryDelaySec);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // The timeout is read and handed on. This thread stays inside waitForRequest
                    // until it returns, and the proxy's caller waits just as long.
                    int nowtimeout = data.readInt();
                    boolean result = this.waitForRequest(nowtimeout);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // The fields are read as string, int, string, int, boolean-as-int, the order
                    // fetchItems writes them. The two ints are limit and then offset.
                    String userInventory = data.readString();
                    int limit = data.readInt();
                    String fileName = data.readString();
                    int offset = data.readInt();
                    boolean partialClient = data.readInt() != 0;
                    this.fetchItems(userInventory, limit, fileName, offset, partialClient);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // The fields are read as int, string, int, boolean-as-int, mirroring the
                    // proxy's fetchInventory.
                    int itemsPerPage = data.readInt();
                    String userInventory = data.readString();
                    int firstRequestId = data.readInt();
                    boolean partialClient = data.readInt() != 0;
                    this.fetchInventory(itemsPerPage, userInventory, firstRequestId, partialClient);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.clearDatabase();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    int requestId = data.readInt();
                    // in and out are read in that order and may each be null.
                    String in = data.readString();
                    String out = data.readString();
                    this.sendAsync(requestId, in, out);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // Two strings, then port, then fileServer as != 0, matching prepareTransfer on
                    // the proxy side.
                    String remoteStorageTag = data.readString();
                    String p2pSourceIp = data.readString();
                    int port = data.readInt();
                    boolean fileServer = data.readInt() != 0;
                    this.prepareTransfer(remoteStorageTag, p2pSourceIp, port, fileServer);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.stopServer();
                    reply.writeNoException();
                    return true;
                }
                // Case 1 has no body and leaves the switch, so code 1 runs the startServer block
                // below. No other code reaches that block, because every other case and the
                // default return inside the switch.
                case 1: 
            }
            data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            int localPort = data.readInt();
            // The secure flag comes back as != 0 from the int the proxy wrote.
            boolean secure = data.readInt() != 0;
            boolean result = this.startServer(localPort, secure);
            reply.writeNoException();
            // Written as 1 or 0 after the marker, which is the order the proxy's startServer reads
            // them.
            reply.writeInt(result ? 1 : 0);
            return true;
        }
        // For the interface transaction, the descriptor string is the entire reply. No token check
        // is made, since no token is expected.
        reply.writeString("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
        return true;
    }

    /**
     * Reads the proxy's static field on every call, so a newly stored fallback applies to the next
     * transact that returns false. Returns null while the field is unset.
     */
    public static TransferServiceRemoteInterface getDefaultImpl() {
        return TransferServiceRemoteInterface$Stub$Proxy.defaultImpl;
    }

    /**
     * The service's interface for a binder: the stub itself in this process, else a proxy.
     */
    public static TransferServiceRemoteInterface asInterface(IBinder binder) {
        // A null binder yields null rather than a proxy, so callers must check the result.
        if (binder == null) {
            return null;
        }
        // Finds a local object only if attachInterface registered one under this exact descriptor,
        // as this class's constructor does.
        IInterface local = binder.queryLocalInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
        // If the local object exists but is not this interface type, or none exists, the code
        // falls through to building a proxy.
        if (local instanceof TransferServiceRemoteInterface) {
            return (TransferServiceRemoteInterface) local;
        }
        // A new proxy is created on every call. Nothing caches it, so two calls with the same
        // binder give two proxies that share one remote.
        return new TransferServiceRemoteInterface$Stub$Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        // The stub is itself the binder, so it returns itself. The proxy instead returns the
        // binder it wraps.
        return this;
    }
}
