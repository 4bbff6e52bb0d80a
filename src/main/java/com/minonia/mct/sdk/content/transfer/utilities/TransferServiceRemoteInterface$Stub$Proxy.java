/*
 * Sends each interface call across an Android binder as a blocking transaction. For each call it
 * fills a data parcel with the interface token and then the arguments in a fixed order, calls
 * transact on the wrapped binder with a numeric code, and reads any remote exception and then the
 * result from the reply parcel. The codes and the argument order must match the cases in the
 * stub's onTransact, which reads them back in the same order and calls the real implementation.
 * When transact returns false and the stub's getDefaultImpl, which reads this class's static
 * defaultImpl, is non-null, the same call is handed to that object instead. Both parcels are taken
 * from the pool for each call and recycled in a finally block.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class TransferServiceRemoteInterface$Stub$Proxy implements TransferServiceRemoteInterface {
    /**
     * All proxy instances share this field through the stub's getDefaultImpl. Nothing in this
     * class assigns it, so it is null, and no fallback happens, until other code stores an
     * implementation.
     */
    public static TransferServiceRemoteInterface defaultImpl;
    /**
     * The binder handle that every transaction goes through and that asBinder returns. It is
     * assigned only in the constructor.
     */
    private IBinder remote;

    /**
     * Package-private. The stub's asInterface creates one when the binder does not yield a local
     * interface of this type. asInterface returns null for a null binder first, so instances made
     * through it never hold a null remote.
     */
    TransferServiceRemoteInterface$Stub$Proxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Transaction 1.
     */
    @Override
    public final boolean startServer(int localPort, boolean secure) throws RemoteException {
        // Both parcels come from the platform pool. The finally block returns them on every path:
        // a normal return, the default-implementation return, and a thrown exception.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must come before any argument; the stub's enforceInterface reads it first
            // to check that the parcel targets this interface.
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(localPort);
            // Parcels carry the boolean as an int, 1 or 0. Case 1 of the stub turns it back with
            // != 0.
            data.writeInt(secure ? 1 : 0);
            // Flag 0 makes this a two-way call that blocks until the reply arrives. The default
            // implementation is used only when transact returns false and one is registered. If
            // transact returns false and none is registered, execution falls through and reads the
            // reply as if the call had succeeded.
            if (!this.remote.transact(1, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                // The fallback gets the same arguments, and its result is returned unchanged,
                // bypassing the reply parcel.
                boolean result = TransferServiceRemoteInterface$Stub.getDefaultImpl().startServer(localPort, secure);
                return result;
            }
            // Rethrows an exception that the stub side recorded in the reply. It must run before
            // the result is read, because the stub writes its no-exception marker ahead of the
            // result.
            reply.readException();
            // Any non-zero int counts as true, matching the 1 or 0 that the stub writes.
            boolean result = reply.readInt() != 0;
            return result;
        }
        finally {
            // After recycling, neither parcel may be read or written. Both have already been
            // consumed by this point.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 2.
     */
    @Override
    public final void stopServer() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Only the token is sent. A void call still waits for the reply so that a remote
            // exception can surface through readException.
            if (!this.remote.transact(2, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().stopServer();
                return;
            }
            // Nothing follows the exception marker for a void call, so nothing more is read.
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 3.
     */
    @Override
    public final void prepareTransfer(String remoteStorageTag, String p2pSourceIp, int port, boolean fileServer) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // The order is two strings, then an int, then the boolean as an int. Case 3 reads in
            // exactly this order, so swapping fields on one side shifts every later value.
            data.writeString(remoteStorageTag);
            data.writeString(p2pSourceIp);
            data.writeInt(port);
            // fileServer goes over as 1 or 0 and becomes true on the other side for any non-zero
            // value.
            data.writeInt(fileServer ? 1 : 0);
            if (!this.remote.transact(3, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().prepareTransfer(remoteStorageTag, p2pSourceIp, port, fileServer);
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
     * Transaction 5.
     */
    @Override
    public final void clearDatabase() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Uses code 5 even though it is declared before sendAsync, which uses code 4. Proxy
            // and stub are paired by the number, not by where a method sits in the class.
            if (!this.remote.transact(5, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().clearDatabase();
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
     * Transaction 4.
     */
    @Override
    public final void sendAsync(int requestId, String in, String out) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // The order is requestId, then in, then out. writeString accepts null, so a null in or
            // out arrives as null on the stub side.
            data.writeInt(requestId);
            data.writeString(in);
            data.writeString(out);
            if (!this.remote.transact(4, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().sendAsync(requestId, in, out);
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
     * Transaction 6.
     */
    @Override
    public final void fetchInventory(int itemsPerPage, String userInventory, int firstRequestId, boolean partialClient) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // The fields go out as int, string, int, boolean-as-int. The two ints sit on either
            // side of the string, so reordering would not fail loudly but would swap the page size
            // and the request id.
            data.writeInt(itemsPerPage);
            data.writeString(userInventory);
            data.writeInt(firstRequestId);
            data.writeInt(partialClient ? 1 : 0);
            if (!this.remote.transact(6, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().fetchInventory(itemsPerPage, userInventory, firstRequestId, partialClient);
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
     * Transaction 7.
     */
    @Override
    public final void fetchItems(String userInventory, int limit, String fileName, int offset, boolean partialClient) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // limit and offset are both ints separated by fileName. Transposing them on one side
            // would go undetected by type and would page through the wrong window.
            data.writeString(userInventory);
            data.writeInt(limit);
            data.writeString(fileName);
            data.writeInt(offset);
            data.writeInt(partialClient ? 1 : 0);
            if (!this.remote.transact(7, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().fetchItems(userInventory, limit, fileName, offset, partialClient);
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
     * Transaction 66.
     */
    @Override
    public final void setWireBytes(long bytesPerSecond) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // A long takes a wider slot than an int, so the stub must read it with readLong (case
            // 66). Pairing it with readInt would misalign anything that followed. Code 67 is the
            // matching getter.
            data.writeLong(bytesPerSecond);
            if (!this.remote.transact(66, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setWireBytes(bytesPerSecond);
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
     * Transaction 8.
     */
    @Override
    public final boolean waitForRequest(int nowtimeout) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // The timeout is sent as is, with no unit conversion. Because the flag is 0, the
            // calling thread stays blocked for as long as the stub's waitForRequest runs.
            data.writeInt(nowtimeout);
            if (!this.remote.transact(8, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean result = TransferServiceRemoteInterface$Stub.getDefaultImpl().waitForRequest(nowtimeout);
                return result;
            }
            reply.readException();
            // Decoded the same way as other booleans: 0 is false and anything else is true.
            boolean result = reply.readInt() != 0;
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 37.
     */
    @Override
    public final void setProtocolVersion(String version) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Same shape as setSecondaryVersion, but uses code 37 rather than 38. Swapping the
            // codes would route the version string to the other setter without any error.
            data.writeString(version);
            if (!this.remote.transact(37, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setProtocolVersion(version);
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
     * Transaction 38.
     */
    @Override
    public final void setSecondaryVersion(String version) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Code 38 reaches the stub's setSecondaryVersion. setRemoteOs uses code 39 and also
            // carries a secondary version string.
            data.writeString(version);
            if (!this.remote.transact(38, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setSecondaryVersion(version);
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
     * Transaction 40.
     */
    @Override
    public final void setOtgEnabled(boolean otgEnabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // The flag becomes 1 or 0 and is read back as != 0 by case 40. isOtgEnabled (code 41)
            // is the matching query.
            data.writeInt(otgEnabled ? 1 : 0);
            if (!this.remote.transact(40, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setOtgEnabled(otgEnabled);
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
     * Transaction 47.
     */
    @Override
    public final void setMaxRetries(int theMaxRetries) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Code 47 sets only the retry count. setRetryLimits (code 9) sends the count together
            // with the delay in a single round trip.
            data.writeInt(theMaxRetries);
            if (!this.remote.transact(47, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setMaxRetries(theMaxRetries);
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
     * Transaction 34.
     */
    @Override
    public final boolean isTransferring() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(34, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean result = TransferServiceRemoteInterface$Stub.getDefaultImpl().isTransferring();
                return result;
            }
            reply.readException();
            // The transfer state is read as an int and turned into a boolean.
            boolean result = reply.readInt() != 0;
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 61.
     */
    @Override
    public final void cancelRemote() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Only the token goes out. Like the other control calls, it waits for the stub to
            // return before it completes.
            if (!this.remote.transact(61, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().cancelRemote();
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
     * Transaction 64.
     */
    @Override
    public final void notifyAppExit() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Code 64 takes no arguments. A RemoteException from a dead peer still propagates out
            // of transact.
            if (!this.remote.transact(64, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().notifyAppExit();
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
     * Transaction 41.
     */
    @Override
    public final boolean isOtgEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(41, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean result = TransferServiceRemoteInterface$Stub.getDefaultImpl().isOtgEnabled();
                return result;
            }
            reply.readException();
            // The query side of setOtgEnabled. The int reply is mapped to a boolean.
            boolean result = reply.readInt() != 0;
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 21. The result may be null.
     */
    @Override
    public final String getRawSourceInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(21, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getRawSourceInfo();
                return result;
            }
            reply.readException();
            // readString returns whatever the stub wrote, including null, so the result can be
            // null without any exception.
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 42.
     */
    @Override
    public final void setDataCollection(String dataCollection) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // One string, which may be null, for case 42. getDataCollection (code 43) is the read
            // side.
            data.writeString(dataCollection);
            if (!this.remote.transact(42, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setDataCollection(dataCollection);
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
     * Transaction 44.
     */
    @Override
    public final void setClientId(String sourceId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Although the parameter is named sourceId, it is sent to the stub's setClientId,
            // where case 44 reads it.
            data.writeString(sourceId);
            if (!this.remote.transact(44, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setClientId(sourceId);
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
     * Transaction 50.
     */
    @Override
    public final int getRetryDelay() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(50, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                int result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getRetryDelay();
                return result;
            }
            reply.readException();
            // The int is returned as is. This method does no unit conversion or range check.
            int result = reply.readInt();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 51.
     */
    @Override
    public final boolean isInventoryReady() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(51, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean result = TransferServiceRemoteInterface$Stub.getDefaultImpl().isInventoryReady();
                return result;
            }
            reply.readException();
            // Uses code 51. getInventoryProgress (code 52) gives a numeric progress instead of
            // this flag.
            boolean result = reply.readInt() != 0;
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 58.
     */
    @Override
    public final void cancelRestore(int cancelMode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // cancelMode goes over unchanged. Its meaning is decided entirely by the
            // implementation behind the stub.
            data.writeInt(cancelMode);
            if (!this.remote.transact(58, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().cancelRestore(cancelMode);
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
     * Transaction 55.
     */
    @Override
    public final void setRestoreOnCancel(boolean restoreOnCancel) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // The boolean is sent as 1 or 0 for case 55.
            data.writeInt(restoreOnCancel ? 1 : 0);
            if (!this.remote.transact(55, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setRestoreOnCancel(restoreOnCancel);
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
     * Transaction 63.
     */
    @Override
    public final void resumeTransfer() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Only the token is sent. pauseTransfer uses code 62, one below this code.
            if (!this.remote.transact(63, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().resumeTransfer();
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
     * Goes out as transaction 52. The int in the reply is returned unchanged, and no range is
     * enforced on this side.
     */
    @Override
    public final int getInventoryProgress() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(52, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                int result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getInventoryProgress();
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
     * Transaction 11.
     */
    @Override
    public final boolean isPartialInventoryDone() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(11, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean result = TransferServiceRemoteInterface$Stub.getDefaultImpl().isPartialInventoryDone();
                return result;
            }
            reply.readException();
            // The int reply becomes true for any non-zero value.
            boolean result = reply.readInt() != 0;
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Goes out as transaction 67. The stub writes a long, so the reply must be read with readLong;
     * readInt would return only part of the value.
     */
    @Override
    public final long getWireBytes() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(67, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                long result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getWireBytes();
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
     * Transaction 53.
     */
    @Override
    public final void requestFeedbackScore() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // A void request with no arguments. isFeedbackReceived (code 54) is the matching
            // query.
            if (!this.remote.transact(53, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().requestFeedbackScore();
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
     * Transaction 54.
     */
    @Override
    public final boolean isFeedbackReceived() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(54, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean result = TransferServiceRemoteInterface$Stub.getDefaultImpl().isFeedbackReceived();
                return result;
            }
            reply.readException();
            // Decoded as != 0, as with every boolean reply in this class.
            boolean result = reply.readInt() != 0;
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 68.
     */
    @Override
    public final void setEngineTag(String logTag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // The tag string, possibly null, goes to case 68, the highest code but one.
            data.writeString(logTag);
            if (!this.remote.transact(68, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setEngineTag(logTag);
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
     * Transaction 65.
     */
    @Override
    public final void sendUserFinished() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Code 65 carries only the token.
            if (!this.remote.transact(65, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().sendUserFinished();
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
     * Transaction 10.
     */
    @Override
    public final void fetchPartialInventory(int itemsPerPage, String userInventory) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Sends an int followed by a string, the same first two fields as fetchInventory but
            // without the request id or the partial flag.
            data.writeInt(itemsPerPage);
            data.writeString(userInventory);
            if (!this.remote.transact(10, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().fetchPartialInventory(itemsPerPage, userInventory);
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
     * Transaction 43. The result may be null.
     */
    @Override
    public final String getDataCollection(int waitTime) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // waitTime is forwarded as an int. The call blocks until the stub's getDataCollection
            // returns, and the result string may be null.
            data.writeInt(waitTime);
            if (!this.remote.transact(43, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getDataCollection(waitTime);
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
     * Transaction 60.
     */
    @Override
    public final void stopTransfer() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Code 60 carries only the token. startTransfer (code 59) is the paired start call.
            if (!this.remote.transact(60, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().stopTransfer();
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
     * Transaction 15. The result may be null.
     */
    @Override
    public final String getMySourceInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(15, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getMySourceInfo();
                return result;
            }
            reply.readException();
            // The reply string may be null.
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 14.
     */
    @Override
    public final void setRemoteVersion(int version) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Sends the version as an int, whereas setProtocolVersion sends a string, so the two
            // are not interchangeable on the wire.
            data.writeInt(version);
            if (!this.remote.transact(14, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setRemoteVersion(version);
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
     * Transaction 45.
     */
    @Override
    public final void setClientInactivityTimeout(long msec) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // A long of milliseconds, read back by readLong in case 45.
            data.writeLong(msec);
            if (!this.remote.transact(45, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setClientInactivityTimeout(msec);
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
     * Transaction 56.
     */
    @Override
    public final void resumePrevRestore() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Code 56 has no arguments.
            if (!this.remote.transact(56, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().resumePrevRestore();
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
     * Transaction 16.
     */
    @Override
    public final void requestCollection(int partialSize, String collectionName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // The int comes first and the string second, matching case 16.
            data.writeInt(partialSize);
            data.writeString(collectionName);
            if (!this.remote.transact(16, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().requestCollection(partialSize, collectionName);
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
     * Goes out as transaction 46 with no arguments. The reply int is mapped to a boolean, so a 0
     * from the stub means not alive.
     */
    @Override
    public final boolean isClientAlive() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(46, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean result = TransferServiceRemoteInterface$Stub.getDefaultImpl().isClientAlive();
                return result;
            }
            reply.readException();
            boolean result = reply.readInt() != 0;
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 48.
     */
    @Override
    public final void setRetryDelay(int theRetryDelaySeconds) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // The value goes as an int, unchanged, for case 48. The parameter name suggests
            // seconds, but no conversion happens here.
            data.writeInt(theRetryDelaySeconds);
            if (!this.remote.transact(48, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setRetryDelay(theRetryDelaySeconds);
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
     * Goes out as transaction 39 with two strings, secondaryVersion first and remoteOs second.
     * Case 39 reads them back in that order.
     */
    @Override
    public final void setRemoteOs(String secondaryVersion, String remoteOs) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(secondaryVersion);
            data.writeString(remoteOs);
            if (!this.remote.transact(39, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setRemoteOs(secondaryVersion, remoteOs);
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
     * Goes out as transaction 36. It forwards two ints, a1 then b1, to the stub's reserved method
     * and expects no result.
     */
    @Override
    public final void reserved(int a1, int b1) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeInt(a1);
            data.writeInt(b1);
            if (!this.remote.transact(36, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().reserved(a1, b1);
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
     * Transaction 30.
     */
    @Override
    public final void broadcastPairing(int timeout, String deviceId, String deviceName, String deviceModel, String address, int port) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Six values in order: int timeout, four strings, then int port. Both ends of the port
            // and timeout are ints, so their positions alone keep them apart.
            data.writeInt(timeout);
            data.writeString(deviceId);
            data.writeString(deviceName);
            data.writeString(deviceModel);
            data.writeString(address);
            data.writeInt(port);
            if (!this.remote.transact(30, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().broadcastPairing(timeout, deviceId, deviceName, deviceModel, address, port);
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
     * Transaction 9.
     */
    @Override
    public final void setRetryLimits(int maxRetries, int retryDelaySec) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // maxRetries goes first and retryDelaySec second. One transaction replaces separate
            // calls to setMaxRetries and setRetryDelay.
            data.writeInt(maxRetries);
            data.writeInt(retryDelaySec);
            if (!this.remote.transact(9, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setRetryLimits(maxRetries, retryDelaySec);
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
     * Transaction 31.
     */
    @Override
    public final void startDiscovery(int timeout, String localId, String localName, String localModel, String localAddress, String intentAction) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // An int followed by five strings. Case 31 reads the strings back positionally, so
            // their order here fixes which field each lands in.
            data.writeInt(timeout);
            data.writeString(localId);
            data.writeString(localName);
            data.writeString(localModel);
            data.writeString(localAddress);
            data.writeString(intentAction);
            if (!this.remote.transact(31, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().startDiscovery(timeout, localId, localName, localModel, localAddress, intentAction);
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
     * Transaction 59.
     */
    @Override
    public final void startTransfer(String localStorageFolder, String tempDownloadFolder, String allDownloadHistory, int psId, boolean decrypt, boolean restore) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Three strings, then psId, then decrypt and restore as 1 or 0, in that order. For
            // example, decrypt=true and restore=false are sent as 1 then 0.
            data.writeString(localStorageFolder);
            data.writeString(tempDownloadFolder);
            data.writeString(allDownloadHistory);
            data.writeInt(psId);
            data.writeInt(decrypt ? 1 : 0);
            data.writeInt(restore ? 1 : 0);
            if (!this.remote.transact(59, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().startTransfer(localStorageFolder, tempDownloadFolder, allDownloadHistory, psId, decrypt, restore);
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
     * Transaction 13. The result may be null.
     */
    @Override
    public final String getServerAddress() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(13, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getServerAddress();
                return result;
            }
            reply.readException();
            // Any string the stub writes, including null, is returned as is.
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 19.
     */
    @Override
    public final void setSessionId(String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // A single string for case 19. getSessionId (code 20) reads it back.
            data.writeString(sessionId);
            if (!this.remote.transact(19, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setSessionId(sessionId);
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
     * Transaction 32.
     */
    @Override
    public final void stopDiscovery() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // Code 32 has no arguments. It pairs with startDiscovery, code 31.
            if (!this.remote.transact(32, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().stopDiscovery();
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
     * Transaction 17. The result may be null.
     */
    @Override
    public final String getSourceInfo(int timeout) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // The timeout is sent as an int. The reply string can be null.
            data.writeInt(timeout);
            if (!this.remote.transact(17, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getSourceInfo(timeout);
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
     * Goes out as transaction 33 with no arguments. Any non-zero reply int counts as true.
     */
    @Override
    public final boolean isHttpsAvailable() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(33, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                boolean result = TransferServiceRemoteInterface$Stub.getDefaultImpl().isHttpsAvailable();
                return result;
            }
            reply.readException();
            boolean result = reply.readInt() != 0;
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 18.
     */
    @Override
    public final int getContactsCards(int timeout, String fileName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // timeout is written before fileName, and case 18 reads them in the same order. The
            // int returned is whatever the stub's getContactsCards produced.
            data.writeInt(timeout);
            data.writeString(fileName);
            if (!this.remote.transact(18, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                int result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getContactsCards(timeout, fileName);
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
     * Transaction 20. The result may be null.
     */
    @Override
    public final String getSessionId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(20, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getSessionId();
                return result;
            }
            reply.readException();
            // The reply string can be null.
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Goes out as transaction 22. The name string, possibly null, is read back by case 22 and
     * passed to setWifiName.
     */
    @Override
    public final void setWifiName(String wifiName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(wifiName);
            if (!this.remote.transact(22, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setWifiName(wifiName);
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
     * Goes out as transaction 23 with one string. getWifiP2PId (code 24) is the read side.
     */
    @Override
    public final void setWifiP2PId(String wifiId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(wifiId);
            if (!this.remote.transact(23, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setWifiP2PId(wifiId);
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
     * Transaction 24. The result may be null.
     */
    @Override
    public final String getWifiP2PId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(24, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getWifiP2PId();
                return result;
            }
            reply.readException();
            // Any string the stub writes, including null, is returned as is.
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Goes out as transaction 25 with the key string. getWifiKey (code 27) returns what the stub
     * side reports.
     */
    @Override
    public final void setWifiKey(String wifiKey) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            data.writeString(wifiKey);
            if (!this.remote.transact(25, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setWifiKey(wifiKey);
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
     * Transaction 26. The result may be null.
     */
    @Override
    public final String getWifiName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(26, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getWifiName();
                return result;
            }
            reply.readException();
            // The reply string can be null.
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 27. The result may be null.
     */
    @Override
    public final String getWifiKey() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(27, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getWifiKey();
                return result;
            }
            reply.readException();
            // The reply string can be null.
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Goes out as transaction 57 with no arguments and waits for the stub's clearTransferHandler
     * to return.
     */
    @Override
    public final void clearTransferHandler() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(57, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().clearTransferHandler();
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
     * Transaction 28.
     */
    @Override
    public final void setWifiHost(String wifiHost) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            // One string for case 28. getWifiHost (code 29) is the read side.
            data.writeString(wifiHost);
            if (!this.remote.transact(28, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().setWifiHost(wifiHost);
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
     * Transaction 49.
     */
    @Override
    public final int getMaxRetries() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(49, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                int result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getMaxRetries();
                return result;
            }
            reply.readException();
            // The int is returned as is, without validation.
            int result = reply.readInt();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 69.
     */
    @Override
    public final long getTransferTime() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(69, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                long result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getTransferTime();
                return result;
            }
            reply.readException();
            // Read with readLong because case 69 writes a long.
            long result = reply.readLong();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 29. The result may be null.
     */
    @Override
    public final String getWifiHost() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(29, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getWifiHost();
                return result;
            }
            reply.readException();
            // The reply string can be null.
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 35. The result may be null.
     */
    @Override
    public final String getProtocolVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(35, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                String result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getProtocolVersion();
                return result;
            }
            reply.readException();
            // The reply string can be null.
            String result = reply.readString();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 12.
     */
    @Override
    public final int getServerPort() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(12, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                int result = TransferServiceRemoteInterface$Stub.getDefaultImpl().getServerPort();
                return result;
            }
            reply.readException();
            // The port int is returned unchanged, with no range check on this side.
            int result = reply.readInt();
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Goes out as transaction 62 with no arguments. resumeTransfer uses the adjacent code 63.
     */
    @Override
    public final void pauseTransfer() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface");
            if (!this.remote.transact(62, data, reply, 0) && TransferServiceRemoteInterface$Stub.getDefaultImpl() != null) {
                TransferServiceRemoteInterface$Stub.getDefaultImpl().pauseTransfer();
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
     * Returns the wrapped binder, not this proxy, so callers that pass it on hand over the real
     * binder handle.
     */
    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
