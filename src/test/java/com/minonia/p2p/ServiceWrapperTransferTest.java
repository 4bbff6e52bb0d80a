package com.minonia.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface$Stub;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.p2p.events.SourceInfo;
import com.minonia.p2p.events.SourceInfo$Os;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.io.StreamOutputCollection;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Two transfer services as the SDK binds them: the source starts its p2p server, the target
 * prepares a p2p transfer to it on 127.0.0.1 and asks for its source info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceWrapperTransferTest {

    private static TransferServiceRemoteInterface bind() {
        TransferService service = Robolectric.setupService(TransferService.class);
        return TransferServiceRemoteInterface$Stub.asInterface(service.onBind(new Intent()));
    }

    @Test
    public void targetReadsTheSourceInfoOfTheSourceServer() throws Exception {
        Log log = new LogImpl();
        Map<String, RemoteStorageManager> managers = new HashMap<String, RemoteStorageManager>();
        managers.put(MobileContentTransfer.REMOTE_STORAGE_MANAGER_TAG_P2P, new PeerToPeerRemoteStorageManager(log));
        Mct.getInstance().configure(RuntimeEnvironment.getApplication(), log, managers,
                new FileOutputStreamFactory(new StreamOutputCollection()), "contacts.sync,photos.sync", null,
                false, false, false, false, false, null);

        TransferServiceRemoteInterface source = bind();
        TransferServiceRemoteInterface target = bind();
        assertTrue(source.startServer(0, false));
        try {
            int port = source.getServerPort();
            assertTrue(port > 0);
            target.prepareTransfer("p2p", "127.0.0.1", port, false);
            String json = target.getSourceInfo(5000);
            assertTrue("source info received", json.length() > 0);
            assertEquals(SourceInfo$Os.android.toString(), new SourceInfo(json).getOs());
            assertTrue(target.isClientAlive());
        } finally {
            source.stopServer();
        }
    }
}
