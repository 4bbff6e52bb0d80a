package com.bridato.syncdrive.android.ui.p2p;

import com.bridato.syncdrive.android.ui.application.ScreenWalker;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.CableTransferTest;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientDynamicInventorySelectionActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientIpAndPortEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientPinEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerPinActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MCTOTGDeviceStartupActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MCTQRCodeScanning;
import com.bridato.syncdrive.android.ui.p2p.activities.QRCodeGeneratorWifiDirect;
import com.bridato.syncdrive.android.ui.p2p.wifidirect.WiFiServerBroadcastReceiver;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface$Stub;
import com.minonia.mct.sdk.controls.QRSurfaceView;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.sdk.pairing.qr.QRGenerator;
import com.minonia.util.LogImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        ScreenWalker.newProcess();
        source = TransferServiceRemoteInterface$Stub.asInterface(newTransferService());
        source.startServer(0, false);
        sourcePort = source.getServerPort();
        assertTrue("the old phone's server listens", sourcePort > 0);

        // the new phone's start: its launcher session sets up the SDK and binds its transfer service
        ScreenWalker walker = new ScreenWalker();
        assertNotNull(walker.startUpTo(walker.launchIntent(), MobileContentTransferIntro.class));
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
            ScreenWalker.newProcess();
        } finally {
            try {
                System.setSecurityManager(systemSecurity);
            } catch (UnsupportedOperationException e) {
                // never set
            }
        }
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

    @Test
    public void theOldPhonesWifiDirectScreenOutlivesAThisDeviceChangeWithoutItsDevice() {
        QRCodeGeneratorWifiDirect generator = Robolectric.buildActivity(QRCodeGeneratorWifiDirect.class).get();
        new WiFiServerBroadcastReceiver(null, null, generator, new LogImpl())
                .onReceive(app, new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION));
        assertNull("no P2P id without a device", generator.getP2pId());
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
    public void pinEntryRefusesAWrongPinWithAndWithoutACableDevice() throws Exception {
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
        String wrong = "0000".equals(pinShown.getStringExtra("pin")) ? "1111" : "0000";
        EditText code = (EditText) open(ClientPinEntryActivity.class, pinEntry).findViewById(R.id.bd);

        // an iPhone is plugged in, as Android tells the app: its attach screen opens over the app's task
        UsbDevice usb = CableTransferTest.phone("/dev/bus/usb/001/003", 0x05AC, new int[] { UsbConstants.USB_CLASS_STILL_IMAGE, 1, 1 });
        ActivityController<MCTOTGDeviceStartupActivity> attached = Robolectric.buildActivity(MCTOTGDeviceStartupActivity.class,
                CableTransferTest.attach(usb));
        shadowOf(attached.get()).setIsTaskRoot(false);
        screens.add(attached.setup());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the new phone holds the phone on the cable", OTGManager.getInstance().hasDevice());
        for (String cable : new String[] { "attached", "pulled" }) {
            if (cable.equals("pulled")) {
                // Android drops the phone from its list and tells the app
                shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(usb);
                app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usb));
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse("the pulled phone is gone", OTGManager.getInstance().hasDevice());
            }
            typeAndEnter(code, wrong);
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
        }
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
}
