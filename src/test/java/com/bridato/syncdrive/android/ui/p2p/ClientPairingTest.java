package com.bridato.syncdrive.android.ui.p2p;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.application.ScreenWalker;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.CableTransferTest;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientDynamicInventorySelectionActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientInProgressActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientIpAndPortEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientPinEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferSummaryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerEnd;
import com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerPinActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerTransferActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MCTQRCodeScanning;
import com.minonia.mct.sdk.content.PhoneProvider;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface$Stub;
import com.minonia.mct.sdk.controls.QRSurfaceView;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.sdk.pairing.qr.QRCode;
import com.minonia.mct.sdk.pairing.qr.QRGenerator;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.datacollector.Content;
import com.minonia.util.LogImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Two phones in one process over 127.0.0.1: the old phone's transfer server (its TransferService,
 * started as the launcher session starts it) and the new phone's pairing screens, which reach
 * their own TransferService the way the launcher hands it to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientPairingTest {

    private Application app;
    private TransferServiceRemoteInterface source;
    private int sourcePort;

    private SecurityManager systemSecurity;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** Opens a screen as the system does for the intent (null: its launch without extras). */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** No test ends the JVM: a screen that would restart the app (System.exit) fails instead. */
    public static final class NoExit extends SecurityManager {
        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkPermission(java.security.Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("a screen called System.exit(" + status + ")");
        }
    }

    @Before
    public void startBothPhones() throws Exception {
        systemSecurity = System.getSecurityManager();
        try {
            System.setSecurityManager(new NoExit());
        } catch (UnsupportedOperationException e) {
            // a JVM that forbids it (java.security.manager=disallow)
        }
        app = RuntimeEnvironment.getApplication();
        // the app of another test in this JVM is stopped (the new phone's start below ends a session
        // it left open, whose end would take the transfer service away from these screens)
        SyncDrive.cleanup(app);
        shadowOf(Looper.getMainLooper()).idle();
        newSdkProcess();
        // the old phone's content: one call
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.WRITE_CALL_LOG,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.READ_SMS, android.Manifest.permission.GET_ACCOUNTS);
        PhoneProvider.install();
        android.content.ContentValues call = new android.content.ContentValues();
        call.put(android.provider.CallLog.Calls.NUMBER, "+15550003");
        call.put(android.provider.CallLog.Calls.DATE, 1600000200000L);
        call.put(android.provider.CallLog.Calls.DURATION, 42);
        call.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.INCOMING_TYPE);
        app.getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, call);
        source = TransferServiceRemoteInterface$Stub.asInterface(newTransferService());
        source.startServer(0, false);
        sourcePort = source.getServerPort();
        assertTrue("the old phone's server listens", sourcePort > 0);

        // the new phone's start: its launcher session sets up the SDK and binds its transfer service
        ScreenWalker walker = new ScreenWalker();
        assertNotNull(walker.startUpTo(walker.launchIntent(), MobileContentTransferIntro.class));
        // the new phone has room for the content (4 KB blocks) and is on the old phone's Wi-Fi
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
    }

    @After
    public void stopTheOldPhone() throws Exception {
        try {
            // the process ends: its screens go away (and with them their receivers and listeners)
            for (int i = screens.size() - 1; i >= 0; i--) {
                try {
                    screens.get(i).pause().stop().destroy();
                } catch (RuntimeException e) {
                    // a screen that had already finished
                }
            }
            if (source != null) {
                source.stopServer();
            }
            SyncDrive.cleanup(app);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            try {
                System.setSecurityManager(systemSecurity);
            } catch (UnsupportedOperationException e) {
                // never set
            }
        }
    }

    /**
     * A new process: no SDK singleton (its scan progress latches at 100) and no local-broadcast
     * receivers of an earlier test's screens or launcher service (an old launcher's
     * transfer_complete receiver would unbind and take the transfer service away).
     */
    private static void newSdkProcess() throws Exception {
        java.lang.reflect.Field mct = com.minonia.mct.sdk.Mct.class.getDeclaredField("instance");
        mct.setAccessible(true);
        mct.set(null, null);
        java.lang.reflect.Field local = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        local.setAccessible(true);
        local.set(null, null);
    }

    private IBinder newTransferService() {
        Intent intent = new Intent(app, TransferService.class);
        return Robolectric.buildService(TransferService.class, intent).create().get().onBind(intent);
    }

    @Test
    public void ipAndPortEntryRefusesABadAddressOrPort() {
        ClientIpAndPortEntryActivity screen = open(ClientIpAndPortEntryActivity.class, null);
        EditText ip = (EditText) screen.findViewById(R.id.aq);
        EditText port = (EditText) screen.findViewById(R.id.bf);
        Button connect = (Button) screen.findViewById(R.id.aP);

        ip.setText("300.1.2.3");
        port.setText(String.valueOf(sourcePort));
        assertFalse("an address part above 255 is refused", connect.isEnabled());

        ip.setText("127.0.0.1");
        port.setText("65536");
        assertFalse("a port above 65535 is refused", connect.isEnabled());

        port.setText("8o80");
        assertFalse("a port that is not a number is refused", connect.isEnabled());

        port.setText(String.valueOf(sourcePort));
        assertTrue(connect.isEnabled());
    }

    /** Runs the main looper until a screen starts another activity (at most timeoutMs). */
    private Intent nextStarted(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = ScreenWalker.resolved(shadowOf(app).getNextStartedActivity());
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Collects the activities the screens start (both phones' screens) until want is among them. */
    private Intent waitForStarted(Class<?> want, List<Intent> seen, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Intent next = nextStarted(200);
            if (next != null) {
                seen.add(next);
                if (want.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
        }
        return null;
    }

    private static Intent find(List<Intent> seen, Class<?> type) {
        for (Intent intent : seen) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static void typeAndEnter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void pinPairingRefusesAWrongPinThenBothPhonesEndOnTheirSummaries() throws Exception {

        ClientIpAndPortEntryActivity ipScreen = open(ClientIpAndPortEntryActivity.class, null);
        ((EditText) ipScreen.findViewById(R.id.aq)).setText("127.0.0.1");
        ((EditText) ipScreen.findViewById(R.id.bf)).setText(String.valueOf(sourcePort));
        ipScreen.findViewById(R.id.aP).performClick();

        List<Intent> seen = new ArrayList<Intent>();
        Intent pinEntry = waitForStarted(ClientPinEntryActivity.class, seen, 15000);
        assertNotNull("the new phone asks for the PIN", pinEntry);
        Intent pinShown = find(seen, ContentTransferServerPinActivity.class);
        if (pinShown == null) {
            pinShown = waitForStarted(ContentTransferServerPinActivity.class, seen, 5000);
        }
        assertNotNull("the old phone shows a PIN", pinShown);
        String pin = pinShown.getStringExtra("pin");
        ContentTransferServerPinActivity pinScreen = open(ContentTransferServerPinActivity.class, pinShown);
        assertEquals(pin, ((TextView) pinScreen.findViewById(R.id.pin_code)).getText().toString());

        ClientPinEntryActivity entry = open(ClientPinEntryActivity.class, pinEntry);
        EditText code = (EditText) entry.findViewById(R.id.bd);
        // a wrong PIN is refused while a phone is on the cable (as the start's probe connects it),
        // and again once it is pulled
        OTGManager.getInstance(app, new LogImpl(), null).connectDevice(CableTransferTest.phone("/dev/bus/usb/001/002", 0x18d1,
                new int[] { android.hardware.usb.UsbConstants.USB_CLASS_STILL_IMAGE, 1, 1 }));
        for (String cable : new String[] { "attached", "pulled" }) {
            typeAndEnter(code, pin.equals("0000") ? "1111" : "0000");
            long until = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < until
                    && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue("a wrong PIN is refused with a message, cable " + cable, ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            assertNull("a wrong PIN opens nothing", waitForStarted(ClientDynamicInventorySelectionActivity.class, seen, 500));
            ShadowDialog.getLatestDialog().dismiss();
            OTGManager.getInstance().onDeviceChanged(null);
        }

        typeAndEnter(code, pin);
        Intent content = waitForStarted(ClientDynamicInventorySelectionActivity.class, seen, 30000);
        assertNotNull("the right PIN reaches the content screen", content);

        ClientDynamicInventorySelectionActivity selection = showsTheOldPhonesContent(content);

        selection.findViewById(R.id.transfer_button).performClick();
        Intent progress = waitForStarted(ClientInProgressActivity.class, seen, 20000);
        assertNotNull("the new phone shows the transfer in progress", progress);
        Intent sourceProgress = find(seen, ContentTransferServerTransferActivity.class);
        if (sourceProgress == null) {
            sourceProgress = waitForStarted(ContentTransferServerTransferActivity.class, seen, 20000);
        }
        assertNotNull("the old phone shows the transfer in progress", sourceProgress);
        ClientInProgressActivity inProgress = open(ClientInProgressActivity.class, progress);
        assertTrue(inProgress.findViewById(R.id.cancel_button).isShown());
        // the choice is in the collection's content rows, under the names and keys the upload reads
        boolean callChosen = false;
        for (Content row : inProgress.mDataCollectionWrapper.getCollection().getContents().getContents()) {
            callChosen |= "calllogs.sync".equals(row.getString("name")) && row.getInt("selected_items") == 1;
        }
        assertTrue("the chosen call is counted in the data collection", callChosen);
        open(ContentTransferServerTransferActivity.class, sourceProgress);

        Intent done = find(seen, ClientTransferSummaryActivity.class);
        if (done == null) {
            done = waitForStarted(ClientTransferSummaryActivity.class, seen, 40000);
        }
        assertNotNull("the new phone ends on its summary", done);
        ClientTransferSummaryActivity summary = open(ClientTransferSummaryActivity.class, done);
        summary.findViewById(R.id.next_button).performClick();
        Intent sourceEnd = waitForStarted(ContentTransferServerEnd.class, seen, 15000);
        assertNotNull("the old phone ends on its end screen", sourceEnd);
        open(ContentTransferServerEnd.class, sourceEnd);
    }

    /** The camera frame (NV21: the luminance plane first) that shows the given image. */
    private static byte[] frameOf(android.graphics.Bitmap image, int width, int height) {
        android.graphics.Bitmap scaled = android.graphics.Bitmap.createScaledBitmap(image, width, height, false);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = scaled.getPixel(x, y);
                frame[y * width + x] = (byte) ((android.graphics.Color.red(pixel) + android.graphics.Color.green(pixel)
                        + android.graphics.Color.blue(pixel)) / 3);
            }
        }
        return frame;
    }

    /** The new phone's camera (facing back) shows its scan screen the QR code of the text. */
    static void scan(MCTQRCodeScanning scanning, String text) {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        QRSurfaceView scanner = (QRSurfaceView) scanning.findViewById(R.id.bk);
        scanner.surfaceChanged(scanner.getHolder(), 0, 640, 480);
        android.hardware.Camera camera = android.hardware.Camera.open(0);
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        scanner.onPreviewFrame(frameOf(QRGenerator.generate(text, 350, 350), size.width, size.height), camera);
    }

    @Test
    public void scannedQrCodeOfTheOldPhoneReachesItsContent() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // the old phone's QR code, as its QR screen builds it: address, port and session token
        String token = source.getAuthCode();
        source.setEncryptionKey(MobileContentTransferUtils.createEncryptionKey(token, false));
        scan(open(MCTQRCodeScanning.class, null), new QRCode(QRCode.Os.android, "127.0.0.1", sourcePort, "", "", token).toString());

        List<Intent> seen = new ArrayList<Intent>();
        Intent content = waitForStarted(ClientDynamicInventorySelectionActivity.class, seen, 30000);
        assertNotNull("the scanned code reaches the content screen", content);
        showsTheOldPhonesContent(content);
    }

    /** The content screen lists the old phone's categories, with the one call it holds. */
    private ClientDynamicInventorySelectionActivity showsTheOldPhonesContent(Intent content) throws InterruptedException {
        ClientDynamicInventorySelectionActivity selection = open(ClientDynamicInventorySelectionActivity.class, content);
        // the list fills as the old phone's scan reports its categories
        Map<String, Integer> rows = new HashMap<String, Integer>();
        long until = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < until && !Integer.valueOf(1).equals(rows.get("calllogs.sync"))) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            rows.clear();
            if (selection.adapter != null) {
                for (MctSelection row : selection.adapter.getAllItems()) {
                    rows.put(row.getKey(), row.getCount());
                }
            }
        }
        assertEquals("the old phone's categories, with its one call", Integer.valueOf(1), rows.get("calllogs.sync"));
        assertTrue(rows.containsKey("contacts.sync") && rows.containsKey("messages.sync"));
        return selection;
    }
}
