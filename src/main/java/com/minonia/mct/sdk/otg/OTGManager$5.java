/*
 * Binding callbacks for the backup service that startBackup binds to. On connect it stores a
 * Messenger for the service and sends message 1 with the backup path. For an iOS device that
 * opens, the message also carries its USB file descriptor. replyTo is set so that replies reach
 * OTGManager$FromServiceHandler. On disconnect it clears the messenger and the bound flag and
 * marks no backup as running.
 */
package com.minonia.mct.sdk.otg;

import static com.minonia.mct.sdk.otg.OTGManager.LOG_TAG;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class OTGManager$5
implements ServiceConnection
{
final OTGManager manager;

OTGManager$5(OTGManager otgmanager)
{
    this.manager = otgmanager;
}

public void onServiceDisconnected(ComponentName name)
{
    // Clearing the messenger makes the next startBackup bind again, instead of reusing the service
    // through OTGManager$CustomTask.
    manager.serviceMessenger = null;
    manager.serviceBound = false;
    OTGManager.backupRunning = false;
    return;
}
public void onServiceConnected(ComponentName name, IBinder service)
{

    manager.serviceBound = true;
    manager.serviceMessenger = new Messenger(service);
    Message msg = Message.obtain(null, 1, 0, 0);
    Bundle bundle = new Bundle();

    if (manager.backupPath != null) {
        bundle.putString("path", manager.backupPath);
    }

    int device_fd;
    // Stays -1, and is left out of the bundle, unless the device is an iOS device and openDevice
    // returns a connection. In that case -1 appears only in the debug log.
    device_fd = -1;
    if ((manager.context2 != null) && (manager.usbDevice != null)) {
        if (true == MtpClient.isIosDevice(manager.usbDevice)) {
            UsbManager usbMan = (UsbManager) manager.context2.getSystemService(Context.USB_SERVICE);
            UsbDeviceConnection deviceConnection = usbMan.openDevice(manager.usbDevice);
            if (deviceConnection != null) {
                device_fd = deviceConnection.getFileDescriptor();
                bundle.putInt("device_fd", device_fd);
            }
        }
    }

    msg.setData(bundle);

    // A new handler is made on each connect, bound to the thread that runs this callback. Every
    // reply to this request goes to that handler.
    msg.replyTo = new Messenger(new OTGManager$FromServiceHandler(manager));
    if (MtpClient.logger != null) {
        MtpClient.logger.debug(LOG_TAG, "doIosOtgBackupInternal() : onServiceConnected : Path=" + manager.backupPath + " : device_fd=" + device_fd);
    }
    try {
        manager.serviceMessenger.send(msg);
        return;
    } catch (RemoteException e) {
        e.printStackTrace();
        return;
    }

}
}
