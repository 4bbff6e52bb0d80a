package com.bridato.syncdrive.android.ui.p2p;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.widget.Button;
import android.widget.EditText;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientIpAndPortEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientPinEntryActivity;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.android.ui.launcher.LauncherIntentService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface$Stub;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Before
    public void startBothPhones() throws Exception {
        app = RuntimeEnvironment.getApplication();
        source = TransferServiceRemoteInterface$Stub.asInterface(newTransferService());
        source.startServer(0, false);
        sourcePort = source.getServerPort();
        assertTrue("the old phone's server listens", sourcePort > 0);

        Intent intent = new Intent(app, TransferService.class);
        IBinder target = newTransferService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, TransferService.class), target);
        LauncherIntentService.setTransferServiceRemote(TransferServiceRemoteInterface$Stub.asInterface(target));
    }

    private IBinder newTransferService() {
        Intent intent = new Intent(app, TransferService.class);
        return Robolectric.buildService(TransferService.class, intent).create().get().onBind(intent);
    }

    @Test
    public void ipAndPortEntryRefusesABadAddressOrPort() {
        ClientIpAndPortEntryActivity screen = Robolectric.buildActivity(ClientIpAndPortEntryActivity.class).setup().get();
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
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void connectAsksTheOldPhoneForAPinThenOpensPinEntry() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        final AtomicReference<String> shownPin = new AtomicReference<String>();
        MCTBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shownPin.set(intent.getStringExtra("pin"));
            }
        }, new IntentFilter("com.minonia.p2p.ACTION_SERVER_PIN_ACTIVITY"));
        ClientIpAndPortEntryActivity screen = Robolectric.buildActivity(ClientIpAndPortEntryActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.aq)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.bf)).setText(String.valueOf(sourcePort));
        screen.findViewById(R.id.aP).performClick();

        Intent next = nextStarted(15000);
        System.out.println("NEXT " + next + " PIN " + shownPin.get());
        assertTrue(next != null && ClientPinEntryActivity.class.getName().equals(next.getComponent().getClassName()));
    }
}
