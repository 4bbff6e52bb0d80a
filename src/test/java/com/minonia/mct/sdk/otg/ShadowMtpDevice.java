package com.minonia.mct.sdk.otg;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;
import android.mtp.MtpStorageInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import stubs.mtp.FolderMtpDevice;

/**
 * Test shadow: android.mtp.MtpDevice answers from the FolderMtpDevice stand-in attached under the
 * USB device's name (Robolectric has no MTP shadow of its own).
 */
@Implements(MtpDevice.class)
public class ShadowMtpDevice {

    public static final Map<String, FolderMtpDevice> ATTACHED = new HashMap<String, FolderMtpDevice>();

    private UsbDevice usbDevice;

    @Implementation
    protected void __constructor__(UsbDevice device) {
        usbDevice = device;
    }

    private FolderMtpDevice device() {
        return ATTACHED.get(usbDevice.getDeviceName());
    }

    @Implementation
    protected boolean open(UsbDeviceConnection connection) {
        return device() != null;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected String getDeviceName() {
        return usbDevice.getDeviceName();
    }

    @Implementation
    protected int[] getStorageIds() {
        return device() == null ? null : device().getStorageIds();
    }

    @Implementation
    protected MtpStorageInfo getStorageInfo(int storageId) {
        FolderMtpDevice d = device();
        if (d == null) {
            return null;
        }
        MtpStorageInfo info = ReflectionHelpers.callConstructor(MtpStorageInfo.class);
        ReflectionHelpers.setField(info, "mStorageId", storageId);
        ReflectionHelpers.setField(info, "mMaxCapacity", d.getCapacity());
        ReflectionHelpers.setField(info, "mFreeSpace", d.getFreeSpace());
        ReflectionHelpers.setField(info, "mDescription", d.getDescription());
        return info;
    }

    @Implementation
    protected int[] getObjectHandles(int storageId, int format, int objectHandle) {
        return device() == null ? null : device().getObjectHandles(storageId, format, objectHandle);
    }

    @Implementation
    protected MtpObjectInfo getObjectInfo(int objectHandle) {
        FolderMtpDevice.Entry e = device() == null ? null : device().getObjectInfo(objectHandle);
        if (e == null) {
            return null;
        }
        return new MtpObjectInfo.Builder().setObjectHandle(e.handle).setStorageId(FolderMtpDevice.STORAGE_ID)
                .setParent(e.parent).setName(e.name).setFormat(e.format).setCompressedSize(e.size)
                .setDateModified(e.modified).setAssociationType(e.folder ? 1 : 0).build();
    }

    @Implementation
    protected byte[] getObject(int objectHandle, int objectSize) {
        return device() == null ? null : device().getObject(objectHandle);
    }

    @Implementation
    protected boolean deleteObject(int objectHandle) {
        return device() != null && device().deleteObject(objectHandle);
    }

    @Implementation
    protected boolean importFile(int objectHandle, String destPath) {
        return device() != null && device().importFile(objectHandle, destPath);
    }
}
