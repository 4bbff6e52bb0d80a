package com.minonia.mct.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.mct.sdk.transfer.dv.AuthenticationInfo;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.mct.sdk.transfer.dv.DvRemoteStorageManager;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.helpers.JSONHelper;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.io.StreamOutputCollection;
import com.minonia.util.LogImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The new phone's cloud restore starts from the inventory the old phone uploaded:
 * Mct.fetchItemCollection("cloud") finds /inventory.txt in the store's listing, downloads it
 * through the "cloud" remote storage manager and reads the items, each one still to download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MctCloudInventoryTest {
    private HttpServer server;
    private String inventory;

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    @Before
    public void startStore() throws Exception {
        ItemCollection uploaded = new ItemCollection();
        // as the old phone's upload lists it: the items it sent, as transferred
        uploaded.putItem("contacts.sync", new Item("contacts.sync", "/contacts.sync.vcf", "transferred", 120, 3));
        inventory = new JSONHelper().toJson(uploaded).toString();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dv/api/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/folder")) {
                String href = "http://127.0.0.1:" + server.getAddress().getPort() + "/dv/api/content/inventory";
                answer(exchange, "{\"path\":\"/\",\"totalCount\":1,\"files\":[{\"name\":\"inventory.txt\",\"path\":\"/\",\"size\":"
                        + inventory.getBytes(StandardCharsets.UTF_8).length
                        + ",\"links\":[{\"rel\":\"content\",\"href\":\"" + href + "\"}]}]}");
            } else if (path.endsWith("/content/inventory")) {
                answer(exchange, inventory);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopStore() {
        server.stop(0);
    }

    @Test
    public void cloudInventoryIsReadFromTheStore() throws Exception {
        final File cache = java.nio.file.Files.createTempDirectory("cloudcache").toFile();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/dv/api";
        DvConfiguration configuration = new DvConfiguration() {
            public String getRepositoryName() { return "MCT"; }
            public String getSortOrder() { return ""; }
            public File getCacheDirectory() { return cache; }
            public String getAuthorizationHeader(String token) { return "NWB token=\"" + token + "\""; }
            public String getServerUrl() { return url; }
            public Map<String, String> getHeaders() { return Collections.<String, String>emptyMap(); }
        };
        LogImpl log = new LogImpl();
        Map<String, RemoteStorageManager> managers = new HashMap<String, RemoteStorageManager>();
        managers.put("p2p", new PeerToPeerRemoteStorageManager(log));
        managers.put("cloud", new DvRemoteStorageManager(log, configuration, renew -> new AuthenticationInfo("t")));
        MobileContentTransfer mct = Mct.getInstance();
        mct.configure(RuntimeEnvironment.getApplication(), log, managers,
                new FileOutputStreamFactory(new StreamOutputCollection()), "contacts.sync", null,
                false, false, false, false, false, null);

        ItemCollection collection = mct.fetchItemCollection("cloud", new ContentProgress() { });

        assertNotNull(collection);
        Item contacts = collection.getItem("contacts.sync");
        assertNotNull(contacts);
        assertEquals(3, contacts.getCount());
        // on this phone it is still to be downloaded
        assertNotNull(mct.getSelectedItems().get("contacts.sync"));
    }
}
