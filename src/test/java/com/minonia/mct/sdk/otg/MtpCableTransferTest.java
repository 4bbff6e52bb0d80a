package com.minonia.mct.sdk.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import com.minonia.mct.sdk.content.transfer.db.DB_TARGET_SIDE;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.util.LogImpl;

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
 * device; the new phone's start and stop reach the old phone through the responder marker files.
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
    public void startAndStopReachTheAttachedPhoneThroughTheResponderFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the old phone: its SDK set up for the cable (its responder folder and threads)
        File storage = Environment.getExternalStorageDirectory();
        LogImpl log = new LogImpl();
        final Map<String, RemoteStorageManager> managers = new HashMap<String, RemoteStorageManager>();
        managers.put("p2p", new PeerToPeerRemoteStorageManager(log));
        Mct.getInstance().configure(context, log, managers, null, "photos.sync", null, false, false, false, true, false, null);
        assertNotNull(OTGManager.responderFolder);

        // the cable: the old phone's storage behind a USB MTP device
        UsbDevice usb = phone("/dev/bus/usb/001/002");
        Shadows.shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
        ShadowMtpDevice.ATTACHED.put(usb.getDeviceName(), new FolderMtpDevice(storage, "Internal storage"));

        // the new phone (the scan and the copy: CableTransferTest)
        OTGManager otg = OTGManager.initialize(context, log, new DB_TARGET_SIDE(context));
        otg.openDevice(usb);
        assertTrue(otg.isPaired());
        assertNotNull(otg.waitForResponderFolder() ? otg.activeFolderName : null);

        otg.startTransfer();
        pump(2000, () -> !otg.actionRunning);
        assertEquals("com.minonia.p2p.otg.ACTION_SERVER_TRANSFERRING_ACTIVITY", nextActivityAction(15000));
        otg.stopTransfer();
        pump(2000, () -> !otg.actionRunning);
        assertEquals("com.minonia.p2p.ACTION_SERVER_END_ACTIVITY", nextActivityAction(15000));
    }
}
