package com.minonia.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.minonia.p2p.callbacks.GetContactsInfo;
import com.minonia.p2p.callbacks.IGetItemCallback;
import com.minonia.p2p.callbacks.IGetItemCollectionResult;
import com.minonia.p2p.callbacks.IItemCollectionCallback;
import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.callbacks.IRemoteAddressProvider;
import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.callbacks.RawContentResult;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.Contact;
import com.minonia.p2p.containers.Content;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.p2p.containers.IInstanceIdentity;
import com.minonia.p2p.containers.InstanceIdentity;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Os;
import com.minonia.p2p.containers.Progress;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.events.SourceInfo;
import com.minonia.p2p.handlers.BaseHandler;
import com.minonia.p2p.handlers.server.ChunkedResponse;
import com.minonia.p2p.io.ItemContainerStream;
import com.minonia.p2p.utilities.MinoniaIOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The source phone's Server and the target phone's Client in one JVM over 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Server server;
    private Client client;
    private final Map<String, Item> items = new HashMap<String, Item>();
    private final List<Status> messages = new ArrayList<Status>();
    private ItemCollection inventory;
    private final String code = "4711";

    private static IConfiguration configuration() {
        final IInstanceIdentity identity = new InstanceIdentity(Os.android, "P2PAndroid", "test");
        return new IConfiguration() {
            @Override
            public IInstanceIdentity getInstanceIdentity() {
                return identity;
            }

            @Override
            public String getVersion() {
                return "1.0";
            }

            @Override
            public boolean useHttpServer() {
                return true;
            }

            @Override
            public boolean isOtgEnabled() {
                return false;
            }
        };
    }

    /** The source side's application, as ServiceWrapper answers the server. */
    private final IServerCallback source = new IServerCallback() {
        public FeedbackScore getFeedbackScore() { return null; }
        public InputStream getAllMessages() { return null; }
        public Settings getSettings() { return null; }
        public IGetItemCollectionResult getItems(Map<String, String> parameters, Map<String, String> headers) {
            return new IGetItemCollectionResult() {
                public ItemCollection getCollection() { return inventory; }
                public int getProgress() { return inventory == null ? 40 : 100; }
                public ItemCollection getPartialCollection() { return null; }
            };
        }
        public Item getItem(String id) { return items.get(id); }
        public String generateCode(int digits) { return code; }
        public void onMessage(Status status) { messages.add(status); }
        public InputStream getVCards() { return null; }
        public InputStream getMessages(String name) { return null; }
        public InputStream getCallLogs() { return null; }
        public InputStream getMessagesAttachments() { return null; }
        public SourceInfo getSourceInfo(Map<String, String> headers) { return null; }
        public GetContactsInfo getContactsInfo() { return null; }
        public Contact[] getContacts() { return null; }
        public Content getItemThumb() { return null; }
        public RawContentResult getRawContent() { return null; }
        public InputStream getApplicationShortcuts() { return null; }
        public ChunkedResponse getChunkedItem() { return null; }
        public DataCollection getDataCollection() { return null; }
        public void ping() { }
        public InputStream getAggregatedContacts() { return null; }
    };

    /** What a client callback was told. */
    static final class Result implements IMessageCallback, IItemCollectionCallback, IGetItemCallback {
        String event;
        ItemCollection collection;
        byte[] body;
        P2PException error;

        public void onSuccess() { event = "success"; }
        public void onSuccess(ItemCollection c) { event = "success"; collection = c; }
        public void onSuccess(InputStream stream, Map<String, List<String>> headers) {
            event = "success";
            try {
                body = read(stream);
            } catch (IOException e) {
                event = "io";
            }
        }
        public void onError(P2PException e) { event = "error"; error = e; }
        public void onProgressMessage(int percents, String partialInventory) { event = "progress " + percents; }
        public void onProgress(int percents, Progress progress) { event = "progress " + percents; }
        public void onUnauthorized() { event = "unauthorized"; }
        public void onAuthFailure() { event = "unauthorized"; }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        BaseHandler.encryptHeaderSetting = "yes";
        BaseHandler.resetHttpsState();
        server = new Server(configuration(), null);
        server.start(0, source);
        client = new Client(configuration(), null);
        final int port = server.getPort();
        client.setRemoteAddressProvider(new IRemoteAddressProvider() {
            @Override
            public InetSocketAddress getRemoteAddress() {
                return new InetSocketAddress("127.0.0.1", port);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        BaseHandler.encryptHeaderSetting = "yes";
    }

    private Item addItem(String id, byte[] content) throws IOException {
        File f = tmp.newFile(id);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content);
        out.close();
        Item item = new Item(id, f.getPath(), "application/octet-stream", "ok", content.length, new Date());
        items.put(id, item);
        return item;
    }

    private HttpURLConnection raw(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        return c;
    }

    @Test
    public void pinAuthenticationGuardsTheServer() {
        Result r = new Result();
        client.requestPin(5000, r);
        assertEquals("success", r.event);

        r = new Result();
        client.authenticate("1234", 5000, r);
        assertEquals("wrong PIN is refused", "unauthorized", r.event);

        inventory = new ItemCollection();
        r = new Result();
        client.requestItems(10, null, 0, false, r);
        assertEquals("no token after a refused PIN", "unauthorized", r.event);

        r = new Result();
        client.authenticate(code, 5000, r);
        assertEquals("success", r.event);

        r = new Result();
        client.requestItems(10, null, 0, false, r);
        assertEquals("success", r.event);
    }

    @Test
    public void inventoryReachesTheClient() {
        Result r = new Result();
        client.requestItems(10, null, 0, false, r);
        assertEquals("not ready yet: progress from the header", "progress 40", r.event);

        inventory = new ItemCollection();
        inventory.getAdditional().getFolderMap().put("DCIM", "folder");
        r = new Result();
        client.requestItems(10, null, 0, false, r);
        assertEquals("success", r.event);
        assertEquals("folder", r.collection.getAdditional().getFolderMap().get("DCIM"));
        assertFalse(r.collection.isFileShareMode());
    }

    @Test
    public void itemContentPlainAndEncrypted() throws Exception {
        byte[] content = new byte[100000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        Item item = addItem("photo1", content);

        BaseHandler.encryptHeaderSetting = "no";
        Result r = new Result();
        client.getItem(item, 0, r);
        assertEquals("success", r.event);
        assertArrayEquals(content, r.body);
        assertTrue("the client uses the server's HTTPS port", BaseHandler.isHttpsAvailable());

        BaseHandler.encryptHeaderSetting = "yes";
        r = new Result();
        client.getItem(item, 0, r);
        assertEquals("success", r.event);
        assertArrayEquals(content, r.body);

        // on the wire the body is encrypted and says so
        HttpURLConnection c = raw("/getItemContent?id=photo1");
        c.setRequestProperty("x-encrypt", "yes");
        assertEquals(200, c.getResponseCode());
        assertEquals("yes", c.getHeaderField("x-encrypted"));
        byte[] wire = read(c.getInputStream());
        assertFalse(java.util.Arrays.equals(content, wire));
        assertEquals(0, wire.length % 16);

        r = new Result();
        client.getItem(new Item("gone", "/nowhere", "ok", 1, 1), 0, r);
        assertEquals("error", r.event);
    }

    @Test
    public void statusIsDeliveredToTheSource() throws Exception {
        Result r = new Result();
        client.sendStatus(new Status(Status.PAUSED), 5000, r);
        assertEquals("success", r.event);
        assertEquals(1, messages.size());
        assertEquals(Status.Statuses.paused, messages.get(0).getStatus());
        assertTrue(client.isAlive());
    }

    @Test
    public void routingAnswersUnknownPathsAndChunkedRequests() throws Exception {
        assertEquals(404, raw("/nosuchpath").getResponseCode());
        HttpURLConnection c = raw("/getItemContentChunked?id=photo1");
        c.setRequestProperty("content-range", "bytes 0-99");
        assertEquals(500, c.getResponseCode());
        assertEquals(400, raw("/getItemContentChunked?id=photo1").getResponseCode());
    }

    @Test
    public void zippedItemsAreReadBackEntryByEntry() throws Exception {
        BaseHandler.encryptHeaderSetting = "no";
        addItem("a", "first".getBytes("UTF-8"));
        addItem("b", "second item".getBytes("UTF-8"));
        HttpURLConnection c = raw("/getItemsZipped?ids=a,missing,b");
        assertEquals(200, c.getResponseCode());
        ItemContainerStream in = new ItemContainerStream(c.getInputStream());

        JSONObject h = in.getHeader();
        assertEquals("a", h.getString("id"));
        assertEquals("first", MinoniaIOUtils.readToString(new NoClose(in)));
        h = in.nextEntry();
        assertEquals("missing", h.getString("id"));
        assertEquals(410, h.getInt("status"));
        h = in.nextEntry();
        assertEquals("b", h.getString("id"));
        assertEquals("second item", new String(read(in), "UTF-8"));
        assertNull(in.nextEntry());
        assertNotNull(c.getHeaderField("x-encrypted"));
    }

    /** Lets readToString finish one entry without closing the container. */
    static final class NoClose extends java.io.FilterInputStream {
        NoClose(InputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }
}
