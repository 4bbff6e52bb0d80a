package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.provider.ContactsContract;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientDynamicInventorySelectionActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientInProgressActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferSummaryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MCTQRCodeScanning;
import com.bridato.syncdrive.android.ui.p2p.ClientPairingTest;
import com.bridato.syncdrive.android.ui.p2p.OldPhone;
import com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity;
import com.minonia.mct.android.ui.launcher.iosotg.iosOTGInternalBoundService;
import com.minonia.mct.android.ui.launcher.iosotg.iosOTGRetrieveBackupInternal;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.PhoneProvider;
import com.minonia.mct.sdk.content.transfer.iosotg.OTGiosDBTest;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.otg.ShadowMediaScanner;
import com.minonia.mct.sdk.otg.ShadowMtpDevice;
import com.minonia.mct.ui.adapters.MctSelection;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.mtp.FolderMtpDevice;

/**
 * Cable transfers (OTG), from the attach intent as Android delivers it: an Android phone's storage
 * (FolderMtpDevice behind MtpDevice) is read by the new phone and copied to it; an iPhone's backup
 * runs through the iOS backup service up to its native library (not here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowMtpDevice.class, ShadowMediaScanner.class })
public class CableTransferTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /** A phone on the cable: its vendor, and its interfaces (class, subclass, protocol). */
    public static UsbDevice phone(String name, int vendor, int[]... interfaces) {
        Parcelable[] parcels = new Parcelable[interfaces.length];
        for (int i = 0; i < interfaces.length; i++) {
            UsbInterface usbInterface = new UsbInterface(i, 0, "if" + i, interfaces[i][0], interfaces[i][1], interfaces[i][2]);
            usbInterface.setEndpoints(new Parcelable[0]);
            parcels[i] = usbInterface;
        }
        UsbConfiguration config = new UsbConfiguration(1, "usb", 0, 0);
        config.setInterfaces(parcels);
        return new UsbDevice.Builder(name, vendor, 0x4ee1, 0, 0, 0, "Old", "Phone", "1.0",
                new UsbConfiguration[] { config }, null, false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    private SecurityManager systemSecurity;

    @Before
    public void noExit() {
        systemSecurity = System.getSecurityManager();
        try {
            // no test ends the JVM: a screen that would restart the app (System.exit) fails instead
            System.setSecurityManager(new ClientPairingTest.NoExit());
        } catch (UnsupportedOperationException e) {
            // a JVM that forbids it
        }
    }

    @After
    public void systemExit() {
        try {
            System.setSecurityManager(systemSecurity);
        } catch (UnsupportedOperationException e) {
            // never set
        }
    }

    /**
     * A new process: no launcher session, SDK, cable manager or local receivers of an earlier test
     * (the app stops its session on exit; a session of an earlier test's process is forgotten).
     */
    @Before
    @After
    public void newProcess() throws InterruptedException {
        ScreenWalker.newProcess();
        ShadowMtpDevice.ATTACHED.clear();
    }

    /**
     * A phone is plugged in: Android lists it, tells the app's receivers (the attach broadcast) and
     * delivers the attach intent to the activity the manifest names for it (returned).
     */
    public static Intent attach(UsbDevice usb) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
        Intent intent = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usb);
        app.sendBroadcast(intent);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the manifest takes the attach intent", info);
        return new Intent(intent).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /** From the attach intent to the voucher (in force), then the screen behind it, as the code builds it. */
    private MCTQRCodeScanning startBehindTheVoucher(ScreenWalker walker, UsbDevice usb) throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);

        Intent next = walker.startUpTo(attach(usb), MctVoucherEntryActivity.class);
        assertNotNull("the landing screen sends the attached phone to the voucher", next);
        return (MCTQRCodeScanning) walker.open(new Intent(app, MCTQRCodeScanning.class));
    }

    /** The display names of the people in the new phone's contacts. */
    private List<String> contactNames() {
        List<String> names = new ArrayList<String>();
        android.database.Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        }
        c.close();
        return names;
    }

    private static void idleUntil(long maxMs, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static Map<String, Integer> rows(ClientDynamicInventorySelectionActivity screen) {
        Map<String, Integer> rows = new HashMap<String, Integer>();
        if (screen.adapter != null) {
            for (MctSelection row : screen.adapter.getAllItems()) {
                rows.put(row.getKey(), row.getCount());
            }
        }
        return rows;
    }

    @Test(timeout = 240000)
    public void androidPhoneOnTheCableIsCountedCopiedAndTheEndScreenShows() throws Exception {
        // the old phone's shared storage: two photos, a song and a text file; and two people in its contacts
        File storage = Environment.getExternalStorageDirectory();
        FileUtils.writeByteArrayToFile(new File(storage, "DCIM/Camera/IMG_0001.jpg"), new byte[] { (byte) 0xff, (byte) 0xd8, 1 });
        FileUtils.writeByteArrayToFile(new File(storage, "DCIM/Camera/IMG_0002.jpg"), new byte[] { (byte) 0xff, (byte) 0xd8, 2, 2 });
        FileUtils.writeByteArrayToFile(new File(storage, "Music/song.mp3"), new byte[] { 'I', 'D', '3', 0, 0 });
        FileUtils.writeStringToFile(new File(storage, "Documents/notes.txt"), "six b", "UTF-8");
        UsbDevice usb = phone("/dev/bus/usb/001/002", 0x18d1, new int[] { UsbConstants.USB_CLASS_STILL_IMAGE, 1, 1 });
        ShadowMtpDevice.ATTACHED.put(usb.getDeviceName(), new FolderMtpDevice(storage, "Internal storage"));
        PhoneProvider.install();
        OldPhone.contactsAndMessages(app, new ContentValues());
        // the new phone has room for it (4 KB blocks)
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000000, 500000, 500000);

        ScreenWalker walker = new ScreenWalker();
        MCTQRCodeScanning scanning = startBehindTheVoucher(walker, usb);
        // the old phone: its SDK (configured for the cable, as the app's own start does) scans its content
        Mct.getInstance().populateInventory("p2p", new ContentProgress() { });

        scanning.findViewById(R.id.aS).performClick();
        Intent content = walker.nextStarted(10000);
        assertNotNull("the cable button opens the content screen", content);
        assertEquals(ClientDynamicInventorySelectionActivity.class.getName(), content.getComponent().getClassName());
        final ClientDynamicInventorySelectionActivity selection = (ClientDynamicInventorySelectionActivity) walker.open(content);
        idleUntil(90000, () -> Integer.valueOf(2).equals(rows(selection).get("photos.sync")) && selection.inventoryLoaded.get());
        Map<String, Integer> rows = rows(selection);
        assertEquals("the two photos of the attached folder", Integer.valueOf(2), rows.get("photos.sync"));
        assertEquals(Integer.valueOf(1), rows.get("music.sync"));
        assertEquals(Integer.valueOf(1), rows.get("document.sync"));
        assertEquals(Integer.valueOf(2), rows.get("contacts.sync"));
        PhoneProvider.install(); // scanned; the new phone's own contacts: none

        selection.findViewById(R.id.transfer_button).performClick();
        Intent progress = walker.nextStarted(30000);
        while (progress != null && !ClientInProgressActivity.class.getName().equals(progress.getComponent().getClassName())) {
            progress = walker.nextStarted(30000);
        }
        assertNotNull("the transfer starts", progress);
        walker.open(progress);
        Intent end = walker.nextStarted(60000);
        while (end != null && !ClientTransferSummaryActivity.class.getName().equals(end.getComponent().getClassName())) {
            end = walker.nextStarted(60000);
        }
        assertNotNull("the end screen follows the transfer", end);
        walker.open(end);
        // the people arrive by name (the old phone's vCards, in its XML item list)
        idleUntil(30000, () -> contactNames().size() == 2);
        assertEquals("[Ann Lee, Bob Roe]", contactNames().toString());
        // the new phone's storage holds the attached folder's files
        File received = new File(app.getExternalFilesDir(null), "transfer");
        for (String path : new String[] { "DCIM/Camera/IMG_0001.jpg", "DCIM/Camera/IMG_0002.jpg", "Music/song.mp3",
                "Documents/notes.txt" }) {
            assertTrue(path + " reached the new phone", new File(received, path).isFile()
                    && FileUtils.contentEquals(new File(storage, path), new File(received, path)));
        }
    }

    @Test(timeout = 120000)
    public void iPhoneOnTheCableIsBackedUpThroughTheIosServiceUpToItsNativeLibrary() throws Exception {
        UsbDevice iPhone = phone("/dev/bus/usb/001/003", 0x05AC, new int[] { UsbConstants.USB_CLASS_STILL_IMAGE, 1, 1 },
                new int[] { UsbConstants.USB_CLASS_VENDOR_SPEC, 0xfe, 2 });
        // Android binds the iPhone backup service the manifest declares when the app asks for it
        Intent bind = new Intent().setComponent(new ComponentName(app, iosOTGInternalBoundService.class));
        IBinder backupService = Robolectric.buildService(iosOTGInternalBoundService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), backupService);
        final List<Throwable> nativeCalls = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (e instanceof UnsatisfiedLinkError) {
                nativeCalls.add(e);
            }
        });
        try {
            ScreenWalker walker = new ScreenWalker();
            MCTQRCodeScanning scanning = startBehindTheVoucher(walker, iPhone);
            scanning.findViewById(R.id.aS).performClick();
            Intent content = walker.nextStarted(10000);
            assertNotNull("the cable button opens the content screen", content);
            walker.open(content);
            idleUntil(30000, () -> !nativeCalls.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
            // the backup's wait for the library's answer ends, as when the iPhone is not trusted
            Object backup = ReflectionHelpers.getStaticField(iosOTGRetrieveBackupInternal.class, "instance");
            if (backup != null) {
                ReflectionHelpers.setField(backup, "usbmuxdIsStarting", false);
            }
        }
        assertEquals("the backup reaches the iPhone library", 1, nativeCalls.size());
        boolean version = false;
        for (StackTraceElement frame : nativeCalls.get(0).getStackTrace()) {
            version |= frame.getClassName().equals(iosOTGRetrieveBackupInternal.class.getName())
                    && frame.getMethodName().equals("Version");
        }
        assertTrue("its first native call", version);
    }

    @Test(timeout = 240000)
    public void iPhoneBackupOnTheCableIsCopiedAndRestored() throws Exception {
        UsbDevice iPhone = phone("/dev/bus/usb/001/004", 0x05AC, new int[] { UsbConstants.USB_CLASS_STILL_IMAGE, 1, 1 },
                new int[] { UsbConstants.USB_CLASS_VENDOR_SPEC, 0xfe, 2 });
        PhoneProvider.install();
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        // the iPhone's backup library is not here: the backup service the app binds lays out the iPhone's
        // backup (2 people, 2 photos) where it is asked to, and answers as the library does when it ends
        Intent bind = new Intent().setComponent(new ComponentName(app, iosOTGInternalBoundService.class));
        Messenger backupService = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message request) {
                try {
                    String deviceId = "00008030-001A2B3C4D5E6F70";
                    OTGiosDBTest.layOutBackup(new File(request.getData().getString("path"), deviceId), false);
                    Message id = Message.obtain(null, 5);
                    id.getData().putString("deviceId", deviceId);
                    request.replyTo.send(id);
                    Message exit = Message.obtain(null, 4);
                    exit.getData().putInt("exitCode", 1);
                    request.replyTo.send(exit);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), backupService.getBinder());

        ScreenWalker walker = new ScreenWalker();
        startBehindTheVoucher(walker, iPhone).findViewById(R.id.aS).performClick();
        final ClientDynamicInventorySelectionActivity selection = (ClientDynamicInventorySelectionActivity) walker.open(walker.nextStarted(10000));
        idleUntil(90000, () -> Integer.valueOf(2).equals(rows(selection).get("photos.sync")) && selection.inventoryLoaded.get());
        assertEquals(Integer.valueOf(2), rows(selection).get("photos.sync"));
        assertEquals(Integer.valueOf(2), rows(selection).get("contacts.sync"));

        selection.findViewById(R.id.transfer_button).performClick();
        Intent next = walker.nextStarted(30000);
        while (next != null && !ClientTransferSummaryActivity.class.getName().equals(next.getComponent().getClassName())) {
            if (ClientInProgressActivity.class.getName().equals(next.getComponent().getClassName())) {
                walker.open(next);
            }
            next = walker.nextStarted(60000);
        }
        assertNotNull("the end screen follows the transfer", next);
        idleUntil(30000, () -> contactNames().size() == 2);
        assertEquals("both people in the phone's contacts", 2, contactNames().size());
        File received = new File(app.getExternalFilesDir(null), "transfer/Media/DCIM/100APPLE");
        for (int i = 1; i <= 2; i++) {
            assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) i, 2, 3 },
                    FileUtils.readFileToByteArray(new File(received, "IMG_000" + i + ".JPG")));
        }
    }
}
