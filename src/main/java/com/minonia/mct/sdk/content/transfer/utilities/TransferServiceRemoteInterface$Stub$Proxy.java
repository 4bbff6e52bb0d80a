package com.minonia.mct.sdk.content.transfer.utilities;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class TransferServiceRemoteInterface$Stub$Proxy implements TransferServiceRemoteInterface {
    /**
     * Process-wide fallback shared by every proxy, read through
     * TransferServiceRemoteInterface$Stub.getDefaultImpl. It is consulted only when transact
     * returns false. While it is null, such a call goes on to read the reply as usual.
     */
    public static TransferServiceRemoteInterface defaultImpl;
    /**
     * Binder of the remote object. Every method transacts on it, and asBinder returns it.
     */
    private IBinder remote;

    /**
     * Transaction 1. Writes n, url, file, headers, targetDir and timeout in that order, and the
     * Stub reads them back in the same sequence. Null strings are allowed and arrive as null.
     */
    @Override
    public final void startTransfer(int n, String url, String file, String headers, String targetDir, int timeout) throws RemoteException {
        // Both parcels come from the shared pool and go back to it in the finally block on every
        // path. That includes the fallback return and a thrown RemoteException.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The descriptor must be the first value written. The receiver's enforceInterface
            // checks it before reading any argument and rejects the call on a mismatch.
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(n);
            data.writeString(url);
            data.writeString(file);
            data.writeString(headers);
            data.writeString(targetDir);
            data.writeInt(timeout);
            // Flags 0 makes this a blocking call that waits for the reply. transact returns false
            // when the receiver did not handle the code. Only then, and only if a default
            // implementation is set, is the call redirected locally and the reply left unread.
            if (!this.remote.transact(1, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().startTransfer(n, url, file, headers, targetDir, timeout);
                // Returning here skips readException, but the finally block still recycles both
                // parcels.
                return;
            }
            // Rethrows an exception that the remote side recorded in the reply. If the receiver
            // wrote the no-exception marker, this returns normally.
            reply.readException();
        }
        finally {
            // Neither parcel may be used after recycling; the order of the two calls does not
            // matter.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 2. Same layout as startTransfer, except that the sixth value is the String
     * contentType instead of the int timeout. The Stub's case 2 reads six values in this order.
     */
    @Override
    public final void startUpload(int n, String url, String file, String headers, String targetDir, String contentType) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(n);
            data.writeString(url);
            data.writeString(file);
            data.writeString(headers);
            data.writeString(targetDir);
            data.writeString(contentType);
            if (!this.remote.transact(2, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().startUpload(n, url, file, headers, targetDir, contentType);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 3. Carries nothing beyond the descriptor.
     */
    @Override
    public final void startService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(3, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().startService();
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 5, not 4. Codes do not follow method order, and 4 belongs to isActiveFor.
     */
    @Override
    public final void stopService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(5, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().stopService();
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 4. Sends n and then checkPaused as an int, and reads one int back.
     */
    @Override
    public final boolean isActiveFor(int n, boolean checkPaused) throws RemoteException {
        // Starts true and is cleared only on 0, so any nonzero reply means true. This matches the
        // Stub's 1-or-0 encoding.
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            int value;
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(n);
            // The boolean travels as 1 or 0, and the Stub decodes any nonzero value as true.
            data.writeInt(checkPaused ? 1 : 0);
            if (!this.remote.transact(4, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                // The default implementation's answer is returned as-is; nothing is read from the
                // reply.
                boolean fallback = TransferServiceRemoteInterface$Stub.getDefaultImpl().isActiveFor(n, checkPaused);
                return fallback;
            }
            reply.readException();
            // The reply int is read only after readException, because a reply from a failed call
            // holds the exception, not a result.
            value = reply.readInt();
            if (value == 0) {
                result = false;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 6. Writes eventType, eventData1 and eventData2 in order.
     */
    @Override
    public final void recordEvent(int eventType, String eventData1, String eventData2) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(eventType);
            data.writeString(eventData1);
            data.writeString(eventData2);
            if (!this.remote.transact(6, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().recordEvent(eventType, eventData1, eventData2);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 7. Writes index, item and seconds, then priority as 1 or 0.
     */
    @Override
    public final void queueItem(int index, String item, int seconds, boolean priority) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(index);
            data.writeString(item);
            data.writeInt(seconds);
            data.writeInt(priority ? 1 : 0);
            if (!this.remote.transact(7, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().queueItem(index, item, seconds, priority);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 66. The flag travels as an int, and the receiver treats any nonzero value as
     * true.
     */
    @Override
    public final void setNotifications(boolean value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(value ? 1 : 0);
            if (!this.remote.transact(66, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setNotifications(value);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 8. The order is id, priority, className, seconds, allowDuplicate. The ints are
     * interleaved with the strings, so moving any one of them shifts every later value on the
     * receiving side.
     */
    @Override
    public final void scheduleTask(String id, int priority, String className, int seconds, boolean allowDuplicate) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(id);
            data.writeInt(priority);
            data.writeString(className);
            data.writeInt(seconds);
            data.writeInt(allowDuplicate ? 1 : 0);
            if (!this.remote.transact(8, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().scheduleTask(id, priority, className, seconds, allowDuplicate);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 37. Returns the remote string unchanged, which may be null.
     */
    @Override
    public final String getUserId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(37, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getUserId();
                return result;
            }
            reply.readException();
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 38. The result may be null.
     */
    @Override
    public final String getSessionId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(38, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getSessionId();
                return result;
            }
            reply.readException();
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 40. The result may be null.
     */
    @Override
    public final String getDeviceId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(40, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getDeviceId();
                return result;
            }
            reply.readException();
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 47. The result may be null.
     */
    @Override
    public final String getAccountName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(47, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getAccountName();
                return result;
            }
            reply.readException();
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 34. The result may be null.
     */
    @Override
    public final String getServerUrl() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(34, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getServerUrl();
                return result;
            }
            reply.readException();
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 61. The result may be null.
     */
    @Override
    public final String getLocale() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(61, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getLocale();
                return result;
            }
            reply.readException();
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 64. The result may be null.
     */
    @Override
    public final String getVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(64, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getVersion();
                return result;
            }
            reply.readException();
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 41. Writes filePath, destDir and overwrite as a raw int, then allowResume as 1
     * or 0.
     */
    @Override
    public final void enqueueFile(String filePath, String destDir, int overwrite, boolean allowResume) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(filePath);
            data.writeString(destDir);
            data.writeInt(overwrite);
            data.writeInt(allowResume ? 1 : 0);
            if (!this.remote.transact(41, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().enqueueFile(filePath, destDir, overwrite, allowResume);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 21. Writes url, file, destDir and overwrite, then two booleans as ints,
     * allowResume before allowCompress. Swapping the two flags would pass silently with their
     * meanings exchanged.
     */
    @Override
    public final void enqueueRequest(String url, String file, String destDir, int overwrite, boolean allowResume, boolean allowCompress) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(url);
            data.writeString(file);
            data.writeString(destDir);
            data.writeInt(overwrite);
            data.writeInt(allowResume ? 1 : 0);
            data.writeInt(allowCompress ? 1 : 0);
            if (!this.remote.transact(21, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().enqueueRequest(url, file, destDir, overwrite, allowResume, allowCompress);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 42. The offset is written as a 64-bit long, so the other side must read it with
     * readLong.
     */
    @Override
    public final void setByteOffset(long offset) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeLong(offset);
            if (!this.remote.transact(42, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setByteOffset(offset);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 44. A null name is sent as null.
     */
    @Override
    public final void setDeviceName(String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(name);
            if (!this.remote.transact(44, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setDeviceName(name);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 50. The flag travels as 1 or 0.
     */
    @Override
    public final void setWifiOnly(boolean value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(value ? 1 : 0);
            if (!this.remote.transact(50, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setWifiOnly(value);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 51. Any nonzero reply int means true.
     */
    @Override
    public final boolean isTransferring() throws RemoteException {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            int value;
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(51, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean fallback = TransferServiceRemoteInterface$Stub.getDefaultImpl().isTransferring();
                return fallback;
            }
            reply.readException();
            value = reply.readInt();
            if (value == 0) {
                result = false;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 58. Any nonzero reply int means true.
     */
    @Override
    public final boolean isConnected() throws RemoteException {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            int value;
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(58, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean fallback = TransferServiceRemoteInterface$Stub.getDefaultImpl().isConnected();
                return fallback;
            }
            reply.readException();
            value = reply.readInt();
            if (value == 0) {
                result = false;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 55. The remote int is returned unchanged; no range is enforced on this side.
     */
    @Override
    public final int getProgress() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(55, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                int result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getProgress();
                return result;
            }
            reply.readException();
            int result = reply.readInt();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 63. The result may be null.
     */
    @Override
    public final String getStatus() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(63, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getStatus();
                return result;
            }
            reply.readException();
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 52.
     */
    @Override
    public final void pause() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(52, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().pause();
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 11. Its code is unrelated to pause's 52, so pairs of methods are matched by
     * name, not by number.
     */
    @Override
    public final void resume() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(11, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().resume();
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 67.
     */
    @Override
    public final void cancel() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(67, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().cancel();
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 53. The index is passed through without any bounds check on this side.
     */
    @Override
    public final void retryItem(int index) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(index);
            if (!this.remote.transact(53, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().retryItem(index);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 54. The index is passed through unchecked.
     */
    @Override
    public final void skipItem(int index) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(index);
            if (!this.remote.transact(54, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().skipItem(index);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 68. The index is passed through unchecked.
     */
    @Override
    public final void prioritizeItem(int index) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(index);
            if (!this.remote.transact(68, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().prioritizeItem(index);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 65. The index is passed through unchecked.
     */
    @Override
    public final void removeItem(int index) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(index);
            if (!this.remote.transact(65, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().removeItem(index);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 10. Returns the remote int unchanged.
     */
    @Override
    public final int getQueueSize() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(10, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                int result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getQueueSize();
                return result;
            }
            reply.readException();
            int result = reply.readInt();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 43. Sends the index and returns the remote string, which may be null.
     */
    @Override
    public final String getItemName(int index) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(index);
            if (!this.remote.transact(43, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getItemName(index);
                return result;
            }
            reply.readException();
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 60. Same shape as getItemName but a different code.
     */
    @Override
    public final String getItemPath(int index) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(index);
            if (!this.remote.transact(60, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getItemPath(index);
                return result;
            }
            reply.readException();
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 15. Returns the remote int unchanged.
     */
    @Override
    public final int getActiveCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(15, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                int result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getActiveCount();
                return result;
            }
            reply.readException();
            int result = reply.readInt();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 14. Any nonzero reply int means true.
     */
    @Override
    public final boolean isReady() throws RemoteException {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            int value;
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(14, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean fallback = TransferServiceRemoteInterface$Stub.getDefaultImpl().isReady();
                return fallback;
            }
            reply.readException();
            value = reply.readInt();
            if (value == 0) {
                result = false;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 45. Any nonzero reply int means true.
     */
    @Override
    public final boolean isPaused() throws RemoteException {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            int value;
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(45, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean fallback = TransferServiceRemoteInterface$Stub.getDefaultImpl().isPaused();
                return fallback;
            }
            reply.readException();
            value = reply.readInt();
            if (value == 0) {
                result = false;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 56. Returns the remote int unchanged.
     */
    @Override
    public final int getErrorCode() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(56, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                int result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getErrorCode();
                return result;
            }
            reply.readException();
            int result = reply.readInt();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 16. The result may be null.
     */
    @Override
    public final String getLastError() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(16, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getLastError();
                return result;
            }
            reply.readException();
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 46.
     */
    @Override
    public final void blockPath(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(path);
            if (!this.remote.transact(46, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().blockPath(path);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 48. Uses a different code from blockPath's 46.
     */
    @Override
    public final void unblockPath(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(path);
            if (!this.remote.transact(48, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().unblockPath(path);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 39.
     */
    @Override
    public final void markFailed(String reason) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(reason);
            if (!this.remote.transact(39, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().markFailed(reason);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 36.
     */
    @Override
    public final void markComplete(String status) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(status);
            if (!this.remote.transact(36, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().markComplete(status);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 30. Any nonzero reply int means true.
     */
    @Override
    public final boolean isCancelled() throws RemoteException {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            int value;
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(30, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean fallback = TransferServiceRemoteInterface$Stub.getDefaultImpl().isCancelled();
                return fallback;
            }
            reply.readException();
            value = reply.readInt();
            if (value == 0) {
                result = false;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 9. Any nonzero reply int means true.
     */
    @Override
    public final boolean isRunning() throws RemoteException {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            int value;
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(9, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean fallback = TransferServiceRemoteInterface$Stub.getDefaultImpl().isRunning();
                return fallback;
            }
            reply.readException();
            value = reply.readInt();
            if (value == 0) {
                result = false;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 31. Writes type, then id. The reply int is returned unchanged, and no value is
     * reserved on this side for a miss.
     */
    @Override
    public final int indexOf(int type, String id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(type);
            data.writeString(id);
            if (!this.remote.transact(31, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                int result = TransferServiceRemoteInterface$Stub.getDefaultImpl().indexOf(type, id);
                return result;
            }
            reply.readException();
            int result = reply.readInt();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 59. Sends the index; any nonzero reply int means true.
     */
    @Override
    public final boolean hasItem(int index) throws RemoteException {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            int value;
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(index);
            if (!this.remote.transact(59, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean fallback = TransferServiceRemoteInterface$Stub.getDefaultImpl().hasItem(index);
                return fallback;
            }
            reply.readException();
            value = reply.readInt();
            if (value == 0) {
                result = false;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 13. The int goes before the string, and the Stub reads them in that order.
     */
    @Override
    public final void setItemName(int category, String newName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(category);
            data.writeString(newName);
            if (!this.remote.transact(13, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setItemName(category, newName);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 19. The deadline is sent as a 64-bit long.
     */
    @Override
    public final void setDeadline(long deadline) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeLong(deadline);
            if (!this.remote.transact(19, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setDeadline(deadline);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 32. limit goes before limitType. Both are ints, so swapping them would pass
     * silently with the values exchanged.
     */
    @Override
    public final void setLimit(int limit, int limitType) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(limit);
            data.writeInt(limitType);
            if (!this.remote.transact(32, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setLimit(limit, limitType);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 17. Writes category, then tag.
     */
    @Override
    public final void setTag(int category, String tag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(category);
            data.writeString(tag);
            if (!this.remote.transact(17, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setTag(category, tag);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 33.
     */
    @Override
    public final void ignoreFile(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(path);
            if (!this.remote.transact(33, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().ignoreFile(path);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 18. Any nonzero reply int means true.
     */
    @Override
    public final boolean isIdle() throws RemoteException {
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            int value;
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(18, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean fallback = TransferServiceRemoteInterface$Stub.getDefaultImpl().isIdle();
                return fallback;
            }
            reply.readException();
            value = reply.readInt();
            if (value == 0) {
                result = false;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 20. The result is read with readLong because the Stub writes it with writeLong.
     */
    @Override
    public final long getTotalBytes() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(20, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                long result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getTotalBytes();
                return result;
            }
            reply.readException();
            long result = reply.readLong();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 22.
     */
    @Override
    public final void flush() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(22, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().flush();
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 23.
     */
    @Override
    public final void rescan() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(23, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().rescan();
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 24.
     */
    @Override
    public final void prepare() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(24, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().prepare();
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 25.
     */
    @Override
    public final void finishSession() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(25, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().finishSession();
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 26.
     */
    @Override
    public final void sync() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(26, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().sync();
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 27.
     */
    @Override
    public final void restart() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(27, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().restart();
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 57.
     */
    @Override
    public final void clearAll() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(57, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().clearAll();
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 28. The reply is a 64-bit long.
     */
    @Override
    public final long getBytesSent() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(28, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                long result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getBytesSent();
                return result;
            }
            reply.readException();
            long result = reply.readLong();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 49. Writes key, then value. Both are strings, so swapping them would pass
     * silently.
     */
    @Override
    public final void putPreference(String key, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(key);
            data.writeString(value);
            if (!this.remote.transact(49, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().putPreference(key, value);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 69, the highest code the Stub handles.
     */
    @Override
    public final void unregister(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(path);
            if (!this.remote.transact(69, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().unregister(path);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 29.
     */
    @Override
    public final void removeEntry(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(key);
            if (!this.remote.transact(29, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().removeEntry(key);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 35.
     */
    @Override
    public final void cancelEntry(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(path);
            if (!this.remote.transact(35, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().cancelEntry(path);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 12. Writes startIndex, then range, both as ints.
     */
    @Override
    public final void setRange(int startIndex, int range) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(startIndex);
            data.writeInt(range);
            if (!this.remote.transact(12, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setRange(startIndex, range);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 62.
     */
    @Override
    public final void deleteFile(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(path);
            if (!this.remote.transact(62, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().deleteFile(path);
                return;
            }
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns the underlying remote binder, not this proxy.
     */
    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
