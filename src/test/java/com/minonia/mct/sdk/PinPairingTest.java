package com.minonia.mct.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface$Stub;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.p2p.events.SourceInfo$Os;
import com.minonia.util.LogImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * PIN pairing of two transfer services over 127.0.0.1, as the screens call them: the new phone
 * (ClientIpAndPortEntryActivity) prepares the transfer and asks the old phone for a PIN
 * (sendMessage 4), the old phone shows it (ACTION_SERVER_PIN_ACTIVITY), and the PIN typed on the
 * new phone (ClientPinEntryActivity: connectWithAccessCode, isConnected) opens the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinPairingTest {

    private static final String PIN_CREATED = "com.minonia.p2p.PIN_CREATED_ON_SERVER_INTENT";

    private Application app;
    private TransferServiceRemoteInterface source;
    private TransferServiceRemoteInterface target;
    private final Intent[] received = new Intent[2];
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received[PIN_CREATED.equals(intent.getAction()) ? 1 : 0] = intent;
        }
    };

    private static TransferServiceRemoteInterface bind() {
        TransferService service = Robolectric.setupService(TransferService.class);
        return TransferServiceRemoteInterface$Stub.asInterface(service.onBind(new Intent()));
    }

    @Before
    public void pairUntilThePinIsShown() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LogImpl log = new LogImpl();
        Map<String, RemoteStorageManager> managers = new HashMap<String, RemoteStorageManager>();
        managers.put("p2p", new PeerToPeerRemoteStorageManager(log));
        Mct.getInstance().configure(app, log, managers, null, "contacts.sync", null,
                false, false, false, false, false, null);
        MCTBroadcastManager.getInstance(app).registerReceiver(receiver, filter("com.minonia.p2p.ACTION_SERVER_PIN_ACTIVITY", PIN_CREATED));

        source = bind();
        target = bind();
        assertTrue(source.startServer(0, false));
        target.prepareTransfer("p2p", "127.0.0.1", source.getServerPort(), false);
        target.sendMessage(4, "someText", PIN_CREATED);

        long end = System.currentTimeMillis() + 10000;
        while ((received[0] == null || received[1] == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the new phone is told the PIN was made", received[1]);
        assertTrue(received[1].getBooleanExtra("result", false));
        assertNotNull("the old phone's PIN broadcast", received[0]);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals("com.minonia.p2p.ACTION_SERVER_PIN_ACTIVITY", shown.getAction());
        assertEquals(received[0].getStringExtra("pin"), shown.getStringExtra("pin"));
        assertEquals(4, shown.getStringExtra("pin").length());
    }

    @After
    public void stopServer() throws Exception {
        MCTBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        source.stopServer();
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter f = new IntentFilter();
        for (String a : actions) {
            f.addAction(a);
        }
        return f;
    }

    @Test
    public void theShownPinConnectsAndTheInventoryIsRead() throws Exception {
        String pin = received[0].getStringExtra("pin");
        target.connectWithAccessCode(10000, pin);
        assertTrue(target.isConnected());
        assertEquals(SourceInfo$Os.android.toString(), target.getSourceInfo().getOs());

        // later requests carry the PIN as their token: the old phone's inventory is read
        Mct.getInstance().populateInventory("p2p", new ContentProgress() { });
        target.setPairingRetryCount(3);
        target.setPairingRetryWait(1);
        target.getMedia(10000, null, 100000, true);
        assertTrue("inventory read", target.isMediaRetrieved());
    }
}
