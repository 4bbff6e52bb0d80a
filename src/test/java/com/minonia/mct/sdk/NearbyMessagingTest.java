package com.minonia.mct.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.content.transfer.db.DB_TARGET_SIDE;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.nearby.NearbyMessage;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.util.LogImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Nearby messaging as the screens drive it: a stopped screen and a resumed one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NearbyMessagingTest {

    @Test
    public void aStoppedScreenDoesNotSubscribeAndAResumedOneHearsTheOtherPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogImpl log = new LogImpl();
        Map<String, RemoteStorageManager> managers = new HashMap<String, RemoteStorageManager>();
        managers.put("p2p", new PeerToPeerRemoteStorageManager(log));
        Mct mct = Mct.getInstance();
        mct.configure(app, log, managers, null, "contacts.sync", null, false, false, false, false, true, null);
        // the other phone's message waits in the stand-in's shared folder (another phone: another token)
        File message = new File(new File(System.getProperty("java.io.tmpdir"), "nearby-stand-in"), String.format(Locale.ROOT,
                "%013d-%d-otherfon-1-1.msg", System.currentTimeMillis() + 60000, ProcessHandle.current().pid()));
        message.getParentFile().mkdirs();
        Files.write(message.toPath(), "{\"CT_MESSAGE_COUNTER\":1,\"CT_TRANSFER_TYPE\":\"source\"}".getBytes("UTF-8"));
        try {
            // a screen stops: it is not subscribed, so nothing is heard through it
            mct.onActivityStopped(Robolectric.buildActivity(Activity.class).setup().get());
            assertEquals("", storedTransferType(app));

            mct.resumeNearbyActivity(Robolectric.buildActivity(Activity.class).setup().get());
            assertEquals("source", storedTransferType(app));
        } finally {
            mct.stopNearbyMessaging();
            message.delete();
        }
    }

    private static String storedTransferType(Application app) {
        DB db = new DB_TARGET_SIDE(app);
        NearbyMessage remote = new NearbyMessage("remote");
        remote.loadFromDb(db);
        db.close();
        return remote.getString("CT_TRANSFER_TYPE");
    }
}
