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
import android.support.v4.content.LocalBroadcastManager;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.PhoneProvider;
import com.minonia.mct.sdk.content.transfer.db.DB_TARGET_SIDE;
import com.minonia.mct.sdk.content.transfer.utilities.LocalStorage;
import com.minonia.mct.sdk.content.transfer.utilities.TransferHandler;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.util.LogImpl;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * Earlier tests in this JVM may leave an OTG manager built on their own context, and their
     * screens' progress receivers in the shared LocalBroadcastManager (a new process has neither).
     */
    @Before
    public void dropWhatEarlierTestsLeft() {
        if (OTGManager.cancelProbe()) {
            OTGManager.getInstance().release();
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void stopTheCable() {
        Mct.getInstance().stopThreads();
        if (OTGManager.cancelProbe()) {
            OTGManager.getInstance().release();
        }
        ShadowMtpDevice.ATTACHED.clear();
    }

    @Test(timeout = 120000)
    public void attachedPhoneIsScannedAndStartStopReachItThroughTheResponderFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        PhoneProvider.install();
        // the old phone: a photo on its shared storage, its SDK set up for the cable
        File storage = Environment.getExternalStorageDirectory();
        FileUtils.writeByteArrayToFile(new File(storage, "DCIM/Camera/IMG_0001.jpg"), new byte[] { (byte) 0xff, (byte) 0xd8, 9 });
        LogImpl log = new LogImpl();
        final Map<String, RemoteStorageManager> managers = new HashMap<String, RemoteStorageManager>();
        managers.put("p2p", new PeerToPeerRemoteStorageManager(log));
        Mct mct = Mct.getInstance();
        mct.configure(context, log, managers, null, "photos.sync", null, false, false, false, true, false, null);
        mct.populateInventory("p2p", new ContentProgress() { });
        assertNotNull(OTGManager.responderFolder);

        // the cable: the old phone's storage behind a USB MTP device
        UsbDevice usb = phone("/dev/bus/usb/001/002");
        Shadows.shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
        ShadowMtpDevice.ATTACHED.put(usb.getDeviceName(), new FolderMtpDevice(storage, "Internal storage"));

        // the new phone
        assertEquals(usb, OTGManager.findOtgDevice(context));
        assertTrue(OTGManager.isServerDevice(usb));
        DB_TARGET_SIDE target = new DB_TARGET_SIDE(context);
        OTGManager otg = OTGManager.initialize(context, log, target);
        otg.openDevice(usb);
        assertTrue(otg.isPaired());
        assertNotNull(otg.waitForResponderFolder() ? otg.activeFolderName : null);

        otg.startBackup(false);
        // the media scan; the old phone's standard items (its status files) are read beside it
        pump(20000, () -> !OTGManager.backupRunning);
        assertEquals(1, target.getItemCollection2(null, "pending").countOfCategory("photos.sync"));
        assertEquals("com.minonia.p2p.otg.ACTION_SERVER_LINKED_ACTIVITY", nextActivityAction(15000));

        // the new phone copies the scanned files over the cable into its storage
        final File received = new File(context.getFilesDir(), "received");
        PeerToPeerRemoteStorageManager cable = (PeerToPeerRemoteStorageManager) managers.get("p2p");
        cable.init(null, new LocalStorage(received.getAbsolutePath()), 10000, new byte[65536]);
        final TransferHandler download = new TransferHandler(context, log, null, cable,
                (com.minonia.p2p.containers.settings.Settings) null, null, null, 1, false);
        // as the new phone's in-progress screen starts it (restore allowed): false is the cloud upload
        download.start(true);
        final File photo = new File(received, "DCIM/Camera/IMG_0001.jpg");
        pump(20000, () -> photo.exists() && !download.isRunning());
        assertTrue(photo.exists());
        assertEquals(3, photo.length());

        otg.startTransfer();
        pump(2000, () -> !otg.actionRunning);
        assertEquals("com.minonia.p2p.otg.ACTION_SERVER_TRANSFERRING_ACTIVITY", nextActivityAction(15000));
        otg.stopTransfer();
        pump(2000, () -> !otg.actionRunning);
        assertEquals("com.minonia.p2p.ACTION_SERVER_END_ACTIVITY", nextActivityAction(15000));
    }
}
