package com.minonia.mct.sdk.content.transfer.utilities;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the interface. Subclasses implement the methods, and onTransact decodes each
 * incoming Parcel by transaction code and dispatches to them. Codes and argument order must match
 * TransferServiceRemoteInterface$Stub$Proxy one for one.
 */
public abstract class TransferServiceRemoteInterface$Stub extends Binder implements TransferServiceRemoteInterface {
    /**
     * Registering the descriptor with attachInterface lets a caller in the same process get this
     * object directly from queryLocalInterface instead of going through a proxy.
     */
    public TransferServiceRemoteInterface$Stub() {
        attachInterface(this, "com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
    }

    /**
     * Calls from other processes arrive on Binder threads, so implementations can be entered
     * concurrently. Returns true when the code was handled. A false result reaches the sender's
     * transact and triggers the proxy's default-implementation fallback.
     */
    @Override
    public boolean onTransact(int n, Parcel data, Parcel reply, int flags) throws RemoteException {
        // 1598968902 is the interface descriptor transaction
        if (n != 1598968902) {
            // Every code except the descriptor query lands in this switch. In several cases n is
            // then reused to hold the first int argument or an int result, which is safe only
            // because each case returns before n would be needed as a code again.
            switch (n) {
                default: {
                    // Unknown codes go to Binder's own handling, which returns false for codes it
                    // does not recognise. The proxy then uses its default implementation if one is
                    // set.
                    return super.onTransact(n, data, reply, flags);
                }
                case 69: {
                    // Each case calls enforceInterface first. It throws if the sender's descriptor
                    // differs, so no argument is read from a parcel meant for another interface.
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String path = data.readString();
                    this.unregister(path);
                    // writeNoException is reached only when the method returns normally. An
                    // exception thrown by the implementation leaves onTransact before this marker
                    // is written.
                    reply.writeNoException();
                    return true;
                }
                case 68: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = data.readInt();
                    this.prioritizeItem(n);
                    reply.writeNoException();
                    return true;
                }
                case 67: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.cancel();
                    reply.writeNoException();
                    return true;
                }
                case 66: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // Booleans arrive as ints, and any nonzero value is taken as true, not only 1.
                    boolean value = data.readInt() != 0;
                    this.setNotifications(value);
                    reply.writeNoException();
                    return true;
                }
                case 65: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = data.readInt();
                    this.removeItem(n);
                    reply.writeNoException();
                    return true;
                }
                case 64: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getVersion();
                    reply.writeNoException();
                    // The result is written after the no-exception marker, because the proxy calls
                    // readException before readString and depends on this order.
                    reply.writeString(result);
                    return true;
                }
                case 63: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getStatus();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 62: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String path = data.readString();
                    this.deleteFile(path);
                    reply.writeNoException();
                    return true;
                }
                case 61: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getLocale();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 60: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = data.readInt();
                    String result = this.getItemPath(n);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 59: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = data.readInt();
                    boolean result = this.hasItem(n);
                    reply.writeNoException();
                    // Booleans go back as 1 or 0, and the proxy treats anything nonzero as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 58: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    boolean result = this.isConnected();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 57: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.clearAll();
                    reply.writeNoException();
                    return true;
                }
                case 56: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // n now carries the result, not the code.
                    n = this.getErrorCode();
                    reply.writeNoException();
                    reply.writeInt(n);
                    return true;
                }
                case 55: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = this.getProgress();
                    reply.writeNoException();
                    reply.writeInt(n);
                    return true;
                }
                case 54: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = data.readInt();
                    this.skipItem(n);
                    reply.writeNoException();
                    return true;
                }
                case 53: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = data.readInt();
                    this.retryItem(n);
                    reply.writeNoException();
                    return true;
                }
                case 52: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                case 51: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    boolean result = this.isTransferring();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 50: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = data.readInt();
                    // Any nonzero int enables the setting.
                    boolean wifiOnly = n != 0;
                    this.setWifiOnly(wifiOnly);
                    reply.writeNoException();
                    return true;
                }
                case 49: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String key = data.readString();
                    String value = data.readString();
                    this.putPreference(key, value);
                    reply.writeNoException();
                    return true;
                }
                case 48: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String path = data.readString();
                    this.unblockPath(path);
                    reply.writeNoException();
                    return true;
                }
                case 47: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getAccountName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 46: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String path = data.readString();
                    this.blockPath(path);
                    reply.writeNoException();
                    return true;
                }
                case 45: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    boolean result = this.isPaused();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 44: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String name = data.readString();
                    this.setDeviceName(name);
                    reply.writeNoException();
                    return true;
                }
                case 43: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = data.readInt();
                    String result = this.getItemName(n);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 42: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // Read as a 64-bit long to match the proxy's writeLong.
                    long offset = data.readLong();
                    this.setByteOffset(offset);
                    reply.writeNoException();
                    return true;
                }
                case 41: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String filePath = data.readString();
                    String destDir = data.readString();
                    // overwrite is passed through as a raw int, not decoded as a flag.
                    int overwrite = data.readInt();
                    boolean allowResume = data.readInt() != 0;
                    this.enqueueFile(filePath, destDir, overwrite, allowResume);
                    reply.writeNoException();
                    return true;
                }
                case 40: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getDeviceId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 39: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String reason = data.readString();
                    this.markFailed(reason);
                    reply.writeNoException();
                    return true;
                }
                case 38: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getSessionId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 37: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getUserId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 36: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String status = data.readString();
                    this.markComplete(status);
                    reply.writeNoException();
                    return true;
                }
                case 35: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String path = data.readString();
                    this.cancelEntry(path);
                    reply.writeNoException();
                    return true;
                }
                case 34: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getServerUrl();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 33: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String path = data.readString();
                    this.ignoreFile(path);
                    reply.writeNoException();
                    return true;
                }
                case 32: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // n holds limit, which is read before limitType in the proxy's write order.
                    n = data.readInt();
                    int limitType = data.readInt();
                    this.setLimit(n, limitType);
                    reply.writeNoException();
                    return true;
                }
                case 31: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = data.readInt();
                    String id = data.readString();
                    // n first holds type and is then overwritten with the index that indexOf
                    // returns.
                    n = this.indexOf(n, id);
                    reply.writeNoException();
                    reply.writeInt(n);
                    return true;
                }
                case 30: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    boolean result = this.isCancelled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 29: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String key = data.readString();
                    this.removeEntry(key);
                    reply.writeNoException();
                    return true;
                }
                case 28: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    long result = this.getBytesSent();
                    reply.writeNoException();
                    // 64-bit result, which the proxy reads with readLong.
                    reply.writeLong(result);
                    return true;
                }
                case 27: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.restart();
                    reply.writeNoException();
                    return true;
                }
                case 26: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.sync();
                    reply.writeNoException();
                    return true;
                }
                case 25: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.finishSession();
                    reply.writeNoException();
                    return true;
                }
                case 24: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.prepare();
                    reply.writeNoException();
                    return true;
                }
                case 23: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.rescan();
                    reply.writeNoException();
                    return true;
                }
                case 22: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.flush();
                    reply.writeNoException();
                    return true;
                }
                case 21: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String url = data.readString();
                    String file = data.readString();
                    String destDir = data.readString();
                    int overwrite = data.readInt();
                    // allowResume is read before allowCompress, mirroring the proxy's write order.
                    boolean allowResume = data.readInt() != 0;
                    boolean allowCompress = data.readInt() != 0;
                    this.enqueueRequest(url, file, destDir, overwrite, allowResume, allowCompress);
                    reply.writeNoException();
                    return true;
                }
                case 20: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    long result = this.getTotalBytes();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 19: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    long deadline = data.readLong();
                    this.setDeadline(deadline);
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    boolean result = this.isIdle();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 17: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = data.readInt();
                    String tag = data.readString();
                    this.setTag(n, tag);
                    reply.writeNoException();
                    return true;
                }
                case 16: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String result = this.getLastError();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 15: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = this.getActiveCount();
                    reply.writeNoException();
                    reply.writeInt(n);
                    return true;
                }
                case 14: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    boolean result = this.isReady();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 13: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // The int is read before the string, matching setItemName in the proxy.
                    n = data.readInt();
                    String newName = data.readString();
                    this.setItemName(n, newName);
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = data.readInt();
                    int range = data.readInt();
                    this.setRange(n, range);
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.resume();
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = this.getQueueSize();
                    reply.writeNoException();
                    reply.writeInt(n);
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    boolean result = this.isRunning();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    String id = data.readString();
                    // priority is the second value on the wire, between two strings, matching the
                    // proxy's write order.
                    n = data.readInt();
                    String className = data.readString();
                    int seconds = data.readInt();
                    boolean allowDuplicate = data.readInt() != 0;
                    this.scheduleTask(id, n, className, seconds, allowDuplicate);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = data.readInt();
                    String item = data.readString();
                    int seconds = data.readInt();
                    boolean priority = data.readInt() != 0;
                    this.queueItem(n, item, seconds, priority);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    n = data.readInt();
                    String eventData1 = data.readString();
                    String eventData2 = data.readString();
                    this.recordEvent(n, eventData1, eventData2);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.stopService();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // n, then checkPaused as an int where any nonzero value means true.
                    n = data.readInt();
                    boolean checkPaused = data.readInt() != 0;
                    boolean result = this.isActiveFor(n, checkPaused);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    this.startService();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
                    // Six values in proxy order; the last is contentType, a string.
                    n = data.readInt();
                    String url = data.readString();
                    String file = data.readString();
                    String headers = data.readString();
                    String targetDir = data.readString();
                    String contentType = data.readString();
                    this.startUpload(n, url, file, headers, targetDir, contentType);
                    reply.writeNoException();
                    return true;
                }
                // Code 1 has no body and leaves the switch, so the startTransfer decoding below
                // the switch handles it.
                case 1: 
            }
            // Reached only for code 1, because every other case returns inside the switch and
            // unknown codes return through default.
            data.enforceInterface("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            n = data.readInt();
            String url = data.readString();
            String file = data.readString();
            String headers = data.readString();
            String targetDir = data.readString();
            // timeout is the sixth value and is an int, whereas case 2 reads a string in that
            // position.
            int timeout = data.readInt();
            this.startTransfer(n, url, file, headers, targetDir, timeout);
            reply.writeNoException();
            return true;
        }
        // Answers the descriptor query with the interface name alone, with no exception marker
        // before it.
        reply.writeString("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
        return true;
    }

    /**
     * Reads the fallback from the proxy's static field. It is null until assigned and is shared by
     * every proxy in the process.
     */
    public static TransferServiceRemoteInterface getDefaultImpl() {
        return TransferServiceRemoteInterface$Stub$Proxy.defaultImpl;
    }

    /**
     * A local stub is its own binder, so asBinder returns this same object.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }
}
