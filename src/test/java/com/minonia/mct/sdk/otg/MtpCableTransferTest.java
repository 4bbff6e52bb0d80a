package com.minonia.mct.sdk.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.PhoneProvider;
import com.minonia.mct.sdk.content.transfer.db.DB_TARGET_SIDE;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.util.LogImpl;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import stubs.mtp.FolderMtpDevice;

/**
 * Android to Android over a USB cable: the old phone's storage is attached as a stand-in MTP
 * device; the new phone finds it, scans its files into its transfer DB, and its start and stop
 * reach the old phone through the responder marker files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { ShadowMtpDevice.class, ShadowMediaScanner.class })
public class MtpCableTransferTest {

    private static UsbDevice phone(String name) {
        UsbConfiguration config = new UsbConfiguration(1, "mtp", 0, 0);
        config.setInterfaces(new Parcelable[] {
                new UsbInterface(0, 0, "MTP", UsbConstants.USB_CLASS_STILL_IMAGE, 1, 1) });
        return new UsbDevice.Builder(name, 0x18d1, 0x4ee1, 0, 0, 0, "Old", "Phone", "1.0",
                new UsbConfiguration[] { config }, null, false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    private static void pump(long maxMs, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static String nextActivityAction(long maxMs) throws InterruptedException {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < end) {
            Intent started = app.getNextStartedActivity();
            if (started != null) {
                return started.getAction();
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test(timeout = 120000)
    public void attachedPhoneIsScannedAndStartStopReachItThroughTheResponderFiles() throws Exception {
long T0=System.currentTimeMillis();
        Context context = RuntimeEnvironment.getApplication();
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" Context context = RuntimeEnvironment.getApplicatio");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" Manifest.permission.RECEIVE_SMS, Manifest.permissi");
        PhoneProvider.install();
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" PhoneProvider.install();");
        // the old phone: a photo on its shared storage, its SDK set up for the cable
        File storage = Environment.getExternalStorageDirectory();
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" File storage = Environment.getExternalStorageDirec");
        FileUtils.writeByteArrayToFile(new File(storage, "DCIM/Camera/IMG_0001.jpg"), new byte[] { (byte) 0xff, (byte) 0xd8, 9 });
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" FileUtils.writeByteArrayToFile(new File(storage, '");
        LogImpl log = new LogImpl();
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" LogImpl log = new LogImpl();");
        Map<String, RemoteStorageManager> managers = new HashMap<String, RemoteStorageManager>();
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" Map<String, RemoteStorageManager> managers = new H");
        managers.put("p2p", new PeerToPeerRemoteStorageManager(log));
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" managers.put('p2p', new PeerToPeerRemoteStorageMan");
        Mct mct = Mct.getInstance();
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" Mct mct = Mct.getInstance();");
        mct.configure(context, log, managers, null, "photos.sync", null, false, false, false, true, false, null);
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" mct.configure(context, log, managers, null, 'photo");
        mct.populateInventory("p2p", new ContentProgress() { });
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" mct.populateInventory('p2p', new ContentProgress()");
        assertNotNull(OTGManager.responderFolder);
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" assertNotNull(OTGManager.responderFolder);");

        // the cable: the old phone's storage behind a USB MTP device
        UsbDevice usb = phone("/dev/bus/usb/001/002");
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" UsbDevice usb = phone('/dev/bus/usb/001/002');");
        Shadows.shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" Shadows.shadowOf((UsbManager) context.getSystemSer");
        ShadowMtpDevice.ATTACHED.put(usb.getDeviceName(), new FolderMtpDevice(storage, "Internal storage"));
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" ShadowMtpDevice.ATTACHED.put(usb.getDeviceName(), ");

        // the new phone
        assertEquals(usb, OTGManager.findOtgDevice(context));
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" assertEquals(usb, OTGManager.findOtgDevice(context");
        assertTrue(OTGManager.isServerDevice(usb));
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" assertTrue(OTGManager.isServerDevice(usb));");
        DB_TARGET_SIDE target = new DB_TARGET_SIDE(context);
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" DB_TARGET_SIDE target = new DB_TARGET_SIDE(context");
        OTGManager otg = OTGManager.initialize(context, log, target);
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" OTGManager otg = OTGManager.initialize(context, lo");
        otg.openDevice(usb);
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" otg.openDevice(usb);");
        assertTrue(otg.isPaired());
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" assertTrue(otg.isPaired());");
        assertNotNull(otg.waitForResponderFolder() ? otg.activeFolderName : null);
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" assertNotNull(otg.waitForResponderFolder() ? otg.a");

        otg.startBackup(false);
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" otg.startBackup(false);");
        pump(60000, () -> !OTGManager.backupRunning && !OTGManager.standardScanRunning);
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" pump(60000, () -> !OTGManager.backupRunning && !OT");
        assertEquals(1, target.getItemCollection(null, "pending").countOfCategory("photos.sync"));
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" assertEquals(1, target.getItemCollection(null, 'pe");
        assertEquals("com.minonia.p2p.otg.ACTION_SERVER_LINKED_ACTIVITY", nextActivityAction(15000));
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" assertEquals('com.minonia.p2p.otg.ACTION_SERVER_LI");

        otg.startTransfer();
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" otg.startTransfer();");
        pump(2000, () -> !otg.actionRunning);
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" pump(2000, () -> !otg.actionRunning);");
        assertEquals("com.minonia.p2p.otg.ACTION_SERVER_TRANSFERRING_ACTIVITY", nextActivityAction(15000));
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" assertEquals('com.minonia.p2p.otg.ACTION_SERVER_TR");
        otg.stopTransfer();
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" otg.stopTransfer();");
        pump(2000, () -> !otg.actionRunning);
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" pump(2000, () -> !otg.actionRunning);");
        assertEquals("com.minonia.p2p.ACTION_SERVER_END_ACTIVITY", nextActivityAction(15000));
System.out.println("PHASE "+(System.currentTimeMillis()-T0)+" assertEquals('com.minonia.p2p.ACTION_SERVER_END_AC");
    }
}
