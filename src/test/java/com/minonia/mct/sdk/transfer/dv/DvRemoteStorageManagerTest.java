package com.minonia.mct.sdk.transfer.dv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.mct.sdk.transfer.dv.operations.ClientAttributeCloudOperation;
import com.minonia.mct.sdk.transfer.dv.operations.DeleteFileOrFolderCloudOperation;
import com.minonia.util.LogImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The cloud storage manager's requests (retrofit DvApi) against a store answering on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DvRemoteStorageManagerTest {
    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile String uploaded;
    private File cache;
    private volatile String repositories = "{\"repositories\":[]}";

    private void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    @Before
    public void startStore() throws IOException {
        cache = java.nio.file.Files.createTempDirectory("dvcache").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dv/api/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " " + auth);
            String path = exchange.getRequestURI().getPath();
            if (auth == null || !auth.contains("token-1")) {
                answer(exchange, 401, "{}");
            } else if (path.endsWith("/repository/MCT/file") && "POST".equals(exchange.getRequestMethod())) {
                uploaded = body;
                answer(exchange, 200, "{\"items\":[{\"name\":\"a.txt\",\"links\":[{\"name\":\"file\",\"value\":\"/up/a.txt\"}]}]}");
            } else if (path.endsWith("/repository/MCT/file") && "DELETE".equals(exchange.getRequestMethod())) {
                answer(exchange, 200, "{}");
            } else if (path.endsWith("/repository/MCT/folder")) {
                String href = "http://127.0.0.1:" + server.getAddress().getPort() + "/dv/api/content/a.txt";
                answer(exchange, 200, "{\"name\":\"up\",\"path\":\"/\",\"totalCount\":1,\"files\":[{\"name\":\"a.txt\","
                        + "\"path\":\"/up\",\"size\":5,\"links\":[{\"rel\":\"content\",\"href\":\"" + href + "\"}]}]}");
            } else if (path.endsWith("/content/a.txt")) {
                answer(exchange, 200, "hello");
            } else if (path.endsWith("/usage")) {
                answer(exchange, 200, "{\"quota\":1000,\"used\":250}");
            } else if (path.endsWith("/repository") && "GET".equals(exchange.getRequestMethod())) {
                answer(exchange, 200, repositories);
            } else if (path.endsWith("/repository")) {
                repositories = "{\"repositories\":[{\"name\":\"MCT\"}]}";
                answer(exchange, 201, "{}");
            } else {
                answer(exchange, 404, "{}");
            }
        });
        server.start();
    }

    @After
    public void stopStore() {
        server.stop(0);
    }

    private DvRemoteStorageManager manager() {
        return manager(renew -> new AuthenticationInfo("token-1"));
    }

    private DvRemoteStorageManager manager(AuthenticationCallback tokens) {
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/dv/api";
        DvConfiguration configuration = new DvConfiguration() {
            public String getRepositoryName() { return "MCT"; }
            public String getSortOrder() { return ""; }
            public File getCacheDirectory() { return cache; }
            public String getAuthorizationHeader(String token) { return "NWB token=\"" + token + "\" authVersion=\"1.0\""; }
            public String getServerUrl() { return url; }
            public Map<String, String> getHeaders() { return Collections.singletonMap("X-Client-Platform", "HANDSET"); }
        };
        return new DvRemoteStorageManager(new LogImpl(), configuration, tokens);
    }

    @Test
    public void usageComesFromTheStoreWithTheToken() throws Exception {
        UsageInfo usage = manager().getUsageInfo();
        assertEquals(1000, usage.getQuota());
        assertEquals(250, usage.getUsed());
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /dv/api/user/me/usage  NWB token=\"token-1\""));
    }

    @Test
    public void repositoryIsCreatedOnlyWhenMissing() throws Exception {
        DvRemoteStorageManager manager = manager();
        assertEquals("MCT", manager.createRepository().getName());
        assertEquals(2, requests.size());
        assertTrue(requests.get(1), requests.get(1).startsWith("POST /dv/api/user/me/repository name=MCT"));
        manager.createRepository();
        assertEquals("existing repository: only listed", 3, requests.size());
    }

    @Test
    public void clientAttributeIsTheValueOfTheConfiguredRepository() throws Exception {
        repositories = "{\"items\":[{\"name\":\"Other\",\"value\":\"a\"},{\"name\":\"MCT\",\"value\":\"b\"}]}";
        DvRemoteStorageManager manager = manager();
        assertEquals("b", new ClientAttributeCloudOperation(new LogImpl(), manager.configuration, manager.authHelper,
                api(manager)).execute());
    }

    @Test
    public void fileIsDeletedByItsPath() throws Exception {
        DvRemoteStorageManager manager = manager();
        assertTrue(new DeleteFileOrFolderCloudOperation(new LogImpl(), manager.configuration, manager.authHelper,
                api(manager)).execute(new com.minonia.mct.sdk.transfer.File("/up/a.txt")));
        assertTrue(requests.get(0), requests.get(0).startsWith("DELETE /dv/api/user/me/repository/MCT/file?path=%2Fup%2Fa.txt "));
    }

    private static DvApi api(DvRemoteStorageManager manager) throws Exception {
        java.lang.reflect.Field api = DvRemoteStorageManager.class.getDeclaredField("api");
        api.setAccessible(true);
        return (DvApi) api.get(manager);
    }

    @Test
    public void fileIsUploadedWithItsContent() throws Exception {
        File local = new File(cache, "a.txt");
        java.nio.file.Files.write(local.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        com.minonia.mct.sdk.transfer.File result = manager().upload(new com.minonia.mct.sdk.transfer.File(local.getAbsolutePath()), null);
        assertEquals("/up/a.txt", result.getPath());
        assertTrue(uploaded, uploaded.contains("hello") && uploaded.contains("<name>a.txt</name>"));
    }

    @Test
    public void uploadMetadataIsWellFormedXml() throws Exception {
        File local = new File(cache, "b.txt");
        java.nio.file.Files.write(local.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        manager().upload(new com.minonia.mct.sdk.transfer.File(local.getAbsolutePath()), null);
        String xml = uploaded.substring(uploaded.indexOf("<?xml"), uploaded.indexOf("</files>") + 8);
        org.w3c.dom.Document metadata = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        org.w3c.dom.Element file = (org.w3c.dom.Element) metadata.getElementsByTagName("file").item(0);
        assertEquals("b.txt", file.getElementsByTagName("name").item(0).getTextContent());
    }

    @Test
    public void listedFileIsDownloadedIntoTheCache() throws Exception {
        DvRemoteStorageManager manager = manager();
        com.minonia.mct.sdk.transfer.Folder folder = manager.getFolder(new com.minonia.mct.sdk.transfer.Folder("/up/"));
        assertEquals(1, folder.getChildren().size());
        com.minonia.mct.sdk.transfer.File listed = (com.minonia.mct.sdk.transfer.File) folder.getChildren().get(0);
        assertEquals("/up/a.txt", listed.getPath());
        com.minonia.mct.sdk.transfer.File local = manager.download(listed, null);
        assertEquals("hello", new String(java.nio.file.Files.readAllBytes(new File(local.getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test(expected = RemoteStorageManagerException.class)
    public void noTokenIsAnError() throws Exception {
        manager(renew -> null).getUsageInfo();
    }
}
