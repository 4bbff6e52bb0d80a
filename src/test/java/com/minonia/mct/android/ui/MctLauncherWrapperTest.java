package com.minonia.mct.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.os.Bundle;

import com.minonia.mct.android.ui.launcher.HeadlessMCTHelperRoot;
import com.minonia.mct.android.ui.launcher.LauncherIntentService;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface$Stub;
import com.minonia.p2p.events.SourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The launcher's headless session: the old phone starts TransferService's server and reports its
 * port (status 26); a second transfer service (the new phone) connects to it over 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MctLauncherWrapperTest {

    private static IBinder bindTransferService(Application app) {
        Intent intent = new Intent(app, TransferService.class);
        IBinder binder = Robolectric.buildService(TransferService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, TransferService.class), binder);
        return binder;
    }

    /** startService goes through the system on a phone, so the extras arrive as copies. */
    private static Intent acrossProcess(Intent intent) {
        Intent copy = new Intent(intent);
        Bundle extras = new Bundle();
        for (String key : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            extras.putString(key, value == null ? null : new String(value.toString()));
        }
        copy.replaceExtras(extras);
        return copy;
    }

    @Test
    public void sourceSessionReportsListeningPortAndTargetConnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindTransferService(app);
        final AtomicInteger reportedPort = new AtomicInteger();
        MCTBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("MCT_EVENT_ID", 0) == 26) {
                    reportedPort.set(intent.getIntExtra("MCT_EVENT_LISTENING_PORT", 0));
                }
            }
        }, new IntentFilter("com.minonia.mct.android.ui.launcher.StatusUpdateReceiver"));

        MctLauncherWrapper wrapper = MctLauncherWrapper.init(app);
        stopSession(wrapper); // a session that an earlier test of this JVM left open
        shadowOf(app).clearStartedServices();
        wrapper.start();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        Robolectric.buildService(LauncherIntentService.class, acrossProcess(started)).create()
                .startCommand(0, 1);

        long end = System.currentTimeMillis() + 30000;
        while (reportedPort.get() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        int port = reportedPort.get();
        assertTrue("status 26 with the server port", port > 0);
        assertEquals(port, wrapper.getServerPort());
        assertSame(Mct.getInstance(), MctLauncherWrapper.getMobileContentTransfer());
        assertNotNull(MctLauncherWrapper.getTransferService());
        assertNotNull(MctLauncherWrapper.getServiceConnection());

        // the new phone: its own transfer service reaches the old phone's server
        Intent intent = new Intent(app, TransferService.class);
        TransferServiceRemoteInterface target = TransferServiceRemoteInterface$Stub.asInterface(
                Robolectric.buildService(TransferService.class, intent).create().get().onBind(intent));
        target.connect("p2p", "127.0.0.1", port, false);
        SourceInfo sourceInfo = target.getSourceInfo();
        assertNotNull("the source answers", sourceInfo);

        // stop (command 8) ends the headless session
        stopSession(wrapper);
        assertFalse(HeadlessMCTHelperRoot.isRunning());
    }

    private static void stopSession(MctLauncherWrapper wrapper) throws InterruptedException {
        wrapper.stop();
        long end = System.currentTimeMillis() + 10000;
        while (HeadlessMCTHelperRoot.isRunning() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
