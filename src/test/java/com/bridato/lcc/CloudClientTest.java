package com.bridato.lcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.atp.Provision;
import com.bridato.lcc.atp.model.Auth;
import com.bridato.lcc.atp.model.Token;
import com.bridato.lcc.cs.CSOperationFactory;
import com.bridato.lcc.cs.model.Share;
import com.bridato.lcc.cs.model.Shares;
import com.bridato.lcc.dv.DVOperationFactory;
import com.bridato.lcc.dv.DownloadOperation;
import com.bridato.lcc.dv.UploadOperation;
import com.bridato.lcc.dv.model.Errors;
import com.bridato.lcc.dv.model.File;
import com.bridato.lcc.dv.model.Files;
import com.bridato.lcc.dv.model.Folder;
import com.bridato.lcc.osg.OSGOperationFactory;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.DateFormatter;
import com.bridato.lcc.platform.HttpCallback;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.android.AndroidLog;
import com.bridato.lcc.platform.android.AndroidPlatform;
import com.bridato.lcc.platform.android.OkHttpManager;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTResponse;
import com.bridato.serialization.DataModelSerializer;
import com.minonia.auth.atp.AtpAdditionalHttpParams;
import com.minonia.auth.atp.AtpConfigurationProvider;
import com.minonia.auth.atp.AtpHttpManager;
import com.minonia.cloudshare.api.CsConfiguration;
import com.minonia.util.LogImpl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParserFactory;

import stubs.cloudservice.CloudServiceStandIn;

/**
 * The cloud client's jobs against the local stand-in of the cloud service: the example of how a
 * caller wires the client (platform layer, dispatcher, factories) and drives each job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudClientTest {
    private static final String ATP_TYPE = "application/vnd.bridato.atp-2.0+xml";
    private static final String SHARE_TYPE = "application/vnd.bridato.cloud.share-1.0+xml";
    private static final String DV_TYPE = "application/vnd.bridato.dv-1.0+xml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudServiceStandIn server;
    private final Log log = new AndroidLog();
    private final AndroidPlatform platform = new AndroidPlatform();
    private RESTDispatcher dispatcher;
    private HttpUtils httpUtils;
    private String userUid;

    /** Records what an operation reported. */
    static class Result implements LCCCallback, RESTCallback {
        Object object;
        Throwable error;
        LCCResponse response;
        RESTResponse restResponse;

        public void onResponse(LCCResponse response) {
            this.response = response;
            this.object = response.getObject();
        }

        public void onResponse(RESTResponse response) {
            this.restResponse = response;
            this.object = response.getObject();
        }

        public void onError(Throwable throwable) {
            this.error = throwable;
        }

        Object get() {
            if (error != null) {
                throw new AssertionError(error);
            }
            return object;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new CloudServiceStandIn(0);
        server.start();
        dispatcher = new RESTDispatcher(new OkHttpManager(), XmlPullParserFactory.newInstance(), new DataModelSerializer(log),
                CloudServiceStandIn.DV_NS, new String[] {"application/vnd.bridato.dv", "application/vnd.bridato.cloud.share", ATP_TYPE}, null, log);
        httpUtils = new HttpUtils();
        Auth auth = provision("alice");
        userUid = (String) auth.getValue("userUid");
        httpUtils.setAccessToken((String) ((Token) auth.getValue("token")).getValue("elementText"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Auth provision(String username) {
        Result result = new Result();
        new Provision(dispatcher, httpUtils, server.baseUrl() + "atp/", "app", "cloud")
                .requestProvision(false, null, result, null, "app", "cloud", "register", "none", null, "+15550100", null,
                        null, null, username, "secret", null, ATP_TYPE).run();
        return (Auth) result.get();
    }

    private Configuration service(final String prefix) {
        return new Configuration() {
            public String getStringValue(String key) {
                return "defaultServer".equals(key) ? server.baseUrl() + prefix : null;
            }
        };
    }

    private static String sha256(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private java.io.File randomFile(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        java.io.File file = tmp.newFile(name);
        java.nio.file.Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void provisionedTokenIsRefreshed() {
        Result result = new Result();
        new com.bridato.lcc.atp.oauth2.Token(dispatcher, httpUtils, server.baseUrl() + "atp/", "app", "cloud")
                .requestToken(false, null, result, null, "app", "cloud", null, "client", null, "refresh_token", null, null,
                        httpUtils.getAuthorizationHeader("GET", "", null, null, null).substring(7), null, null, null, null,
                        ATP_TYPE).run();
        Auth refreshed = (Auth) result.get();
        assertEquals(userUid, refreshed.getValue("userUid"));
        Token token = (Token) refreshed.getValue("token");
        assertNotNull(token.getValue("elementText"));
        assertTrue(((java.util.Date) token.getValue("expires")).after(new java.util.Date()));
    }

    @Test
    public void wrapSignsInWithTheProvisionedPasswordOnly() {
        String current = httpUtils.getAuthorizationHeader("GET", "", null, null, null).substring(7);
        com.bridato.lcc.atp.sng.test.auth.Wrap wrap = new com.bridato.lcc.atp.sng.test.auth.Wrap(dispatcher, httpUtils,
                server.baseUrl() + "atp/", "app", "cloud");
        Result signedIn = new Result();
        wrap.requestWrap(false, null, signedIn, server.baseUrl() + "atp/", "cloud", "alice", "secret", ATP_TYPE).run();
        Auth auth = (Auth) signedIn.get();
        assertEquals(userUid, auth.getValue("userUid"));
        String token = (String) ((Token) auth.getValue("token")).getValue("elementText");
        assertNotNull(token);
        assertTrue(!token.equals(current));

        Result refused = new Result();
        wrap.requestWrap(false, null, refused, server.baseUrl() + "atp/", "cloud", "alice", "wrong", ATP_TYPE).run();
        com.bridato.rest.RESTException e = (com.bridato.rest.RESTException) refused.error;
        assertEquals(401, e.getStatusCode());
        assertTrue(e.getObject() instanceof com.bridato.lcc.atp.model.Errors);
    }

    @Test
    public void fileIsUploadedInBlocksListedDownloadedResumedAndDeleted() throws Exception {
        DVOperationFactory dv = new DVOperationFactory(dispatcher, httpUtils, service("dv/"), platform, userUid, null, DV_TYPE);
        Result created = new Result();
        new com.bridato.lcc.dv.user.useruid.repository.repository.Folder(dispatcher, httpUtils, server.baseUrl() + "dv/", null,
                null, "main", userUid).createFolder(false, null, created, null, "docs", "/", null,
                DV_TYPE).run();
        assertEquals("docs", ((Folder) created.get()).getValue("name"));

        java.io.File local = randomFile("report.bin", 10000);
        byte[] data = java.nio.file.Files.readAllBytes(local.toPath());
        Result uploaded = new Result();
        new UploadOperation(dv, local.getPath(), "main", "/docs", "report.bin", 4096, true, null, uploaded, log).run();
        File file = (File) uploaded.get();
        assertEquals(201, uploaded.response.getStatusCode());
        assertEquals(sha256(data), file.getValue("checksum"));

        Result listed = new Result();
        dv.getFolder("main", "/docs", null, null, null, null, null, listed);
        Vector listedFiles = (Vector) ((Folder) listed.get()).getValue("file");
        assertEquals(1, listedFiles.size());
        assertEquals("report.bin", ((File) listedFiles.elementAt(0)).getValue("name"));
        assertEquals(Long.valueOf(10000), ((File) listedFiles.elementAt(0)).getValue("size"));

        java.io.File whole = new java.io.File(tmp.getRoot(), "whole.bin");
        Result downloaded = new Result();
        new DownloadOperation(dv, "main", "/docs/report.bin", whole.getPath(), 0, sha256(data), null, downloaded, log).run();
        assertNull(downloaded.error);
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(whole.toPath()));

        java.io.File partial = new java.io.File(tmp.getRoot(), "partial.bin");
        RandomAccessFile head = new RandomAccessFile(partial, "rw");
        head.write(data, 0, 6000);
        head.close();
        Result resumed = new Result();
        new DownloadOperation(dv, "main", "/docs/report.bin", partial.getPath(), 6000, sha256(data), null, resumed, log).run();
        assertNull(resumed.error);
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(partial.toPath()));

        java.io.File lost = new java.io.File(tmp.getRoot(), "lost.bin");
        Result restarted = new Result();
        new DownloadOperation(dv, "main", "/docs/report.bin", lost.getPath(), 6000, sha256(data), null, restarted, log).run();
        assertNull(restarted.error);
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(lost.toPath()));

        Result deleted = new Result();
        dv.deleteFiles("main", new String[] {"/docs/report.bin"}, Boolean.TRUE, null, deleted);
        assertEquals(204, deleted.response.getStatusCode());
        Result gone = new Result();
        dv.getFiles("main", new String[] {"/docs/report.bin"}, null, gone);
        LCCException notFound = (LCCException) gone.error;
        assertEquals(404, notFound.getStatusCode());
        com.bridato.lcc.dv.model.Error error = (com.bridato.lcc.dv.model.Error) ((Vector) ((Errors) notFound.getObject())
                .getValue("error")).elementAt(0);
        assertEquals("No file /docs/report.bin", error.getValue("message"));
    }

    @Test
    public void downloadWithWrongChecksumFails() throws Exception {
        DVOperationFactory dv = new DVOperationFactory(dispatcher, httpUtils, service("dv/"), platform, userUid, null, DV_TYPE);
        java.io.File local = randomFile("a.bin", 300);
        Result uploaded = new Result();
        new UploadOperation(dv, local.getPath(), "main", "/", "a.bin", 128, false, null, uploaded, log).run();
        uploaded.get();
        Result downloaded = new Result();
        new DownloadOperation(dv, "main", "/a.bin", new java.io.File(tmp.getRoot(), "b.bin").getPath(), 0, sha256(new byte[1]),
                null, downloaded, log).run();
        assertEquals("Downloaded file's checksum was incorrect", downloaded.error.getMessage());
    }

    @Test
    public void contentTheServerHoldsIsCreatedFromItsToken() throws Exception {
        DVOperationFactory dv = new DVOperationFactory(dispatcher, httpUtils, service("dv/"), platform, userUid, null, DV_TYPE);
        java.io.File local = randomFile("c.bin", 5000);
        Result first = new Result();
        new UploadOperation(dv, local.getPath(), "main", "/", "c.bin", 2048, true, null, first, log).run();
        Result copy = new Result();
        new UploadOperation(dv, local.getPath(), "main", "/", "copy.bin", 2048, true, null, copy, log).run();
        assertEquals(((File) first.get()).getValue("checksum"), ((File) copy.get()).getValue("checksum"));
        Result files = new Result();
        dv.getFiles("main", new String[] {"/copy.bin"}, null, files);
        assertEquals(Long.valueOf(5000), ((File) ((Files) files.get()).getFiles().elementAt(0)).getValue("size"));
    }

    @Test
    public void contentQuerySendsEveryChecksumAndNoneForNoArray() throws Exception {
        DVOperationFactory dv = new DVOperationFactory(dispatcher, httpUtils, service("dv/"), platform, userUid, null, DV_TYPE);
        Result uploaded = new Result();
        new UploadOperation(dv, randomFile("q.bin", 3000).getPath(), "main", "/", "q.bin", 2048, true, null, uploaded, log).run();
        String checksum = (String) ((File) uploaded.get()).getValue("checksum");
        com.bridato.lcc.dv.user.useruid.content.Query query = new com.bridato.lcc.dv.user.useruid.content.Query(dispatcher,
                httpUtils, server.baseUrl() + "dv/", null, null, userUid);
        Result found = new Result();
        query.queryContent(false, null, found, null, new String[] {sha256(new byte[1]), checksum}, DV_TYPE).run();
        assertEquals(1, ((com.bridato.lcc.dv.model.Contents) found.get()).getContentItems().size());
        Result none = new Result();
        query.queryContent(false, null, none, null, null, DV_TYPE).run();
        assertEquals(0, ((com.bridato.lcc.dv.model.Contents) none.get()).getContentItems().size());
    }

    @Test
    public void folderListRequestCarriesTheUserUid() throws Exception {
        final String[] sent = new String[1];
        RESTDispatcher recording = new RESTDispatcher(new OkHttpManager() {
            public HttpOperation get(boolean allowCaching, KeyValuePair[] params, String url, KeyValuePair[] headers,
                    String accept, String contentType, Object additionalHttpParams, HttpCallback callback) {
                sent[0] = url;
                return super.get(allowCaching, params, url, headers, accept, contentType, additionalHttpParams, callback);
            }
        }, XmlPullParserFactory.newInstance(), new DataModelSerializer(log), CloudServiceStandIn.DV_NS,
                new String[] {"application/vnd.bridato.dv"}, null, log);
        new com.bridato.lcc.dv.folder.List(recording, httpUtils, server.baseUrl() + "dv/", null, null, userUid)
                .requestList(false, null, new Result(), null, "/docs", null, null, null, null, null, null, DV_TYPE).run();
        assertEquals(server.baseUrl() + "dv/folder/list?userUid=" + userUid, sent[0]);
    }

    @Test
    public void shareIsCreatedAndListed() {
        Share share = new Share();
        share.addValue("name", "Holiday photos");
        share.addValue("notificationMessage", "Have a look");
        Result created = new Result();
        new com.bridato.lcc.cs.user.useruid.Shares(dispatcher, httpUtils, server.baseUrl() + "cs/", null, null, userUid)
                .createShare(false, null, created, null, share, SHARE_TYPE).run();
        assertNotNull(((Share) created.get()).getValue("uid"));

        CsConfiguration configuration = new CsConfiguration(new LogImpl(), () -> server.baseUrl() + "cs/", new HashMap<String, String>());
        CSOperationFactory cs = new CSOperationFactory(dispatcher, httpUtils, configuration, new DateFormatter(), null, null);
        Result listed = new Result();
        cs.getShares(null, null, null, null, Integer.valueOf(10), null, listed);
        Vector all = (Vector) ((Shares) listed.get()).getValue("share");
        assertEquals(1, all.size());
        assertEquals("Holiday photos", ((Share) all.elementAt(0)).getValue("name"));
        assertEquals("Have a look", ((Share) all.elementAt(0)).getValue("notificationMessage"));
    }

    @Test
    public void atpRequestWithoutExtraHeadersKeepsTheCallersHeaders() throws Exception {
        AtpConfigurationProvider provider = new AtpConfigurationProvider() {
            public String getClientPlatform() { return null; }
            public String getClientIdentifier() { return null; }
            public String getCustomerCodeHeaderName() { return "X-Customer-Code"; }
            public String getCustomerCode() { return "c1"; }
            public String getService() { return "cloud"; }
            public String getApplicationIdentifier() { return "app"; }
        };
        RESTDispatcher atp = new RESTDispatcher(new AtpHttpManager(new LogImpl(), provider, new OkHttpManager()),
                XmlPullParserFactory.newInstance(), new DataModelSerializer(log), CloudServiceStandIn.DV_NS,
                new String[] {"application/vnd.bridato.cloud.share"}, null, log);
        Share share = new Share();
        share.addValue("name", "Trip");
        Result created = new Result();
        new com.bridato.lcc.cs.user.useruid.Shares(atp, httpUtils, server.baseUrl() + "cs/", null, null, userUid)
                .createShare(false, new AtpAdditionalHttpParams(), created, null, share, SHARE_TYPE).run();
        assertNotNull(((Share) created.get()).getValue("uid"));
    }

    @Test
    public void resumableObjectUploadIsFinalizedAndReadBack() throws Exception {
        OSGOperationFactory osg = new OSGOperationFactory(dispatcher, httpUtils, service("osg/"), null, userUid);
        java.io.File local = randomFile("movie.bin", 2500);
        byte[] data = java.nio.file.Files.readAllBytes(local.toPath());
        Result uploaded = new Result();
        new com.bridato.lcc.osg.UploadOperation(osg, platform, local.getPath(), "application/octet-stream", true, 1000, true,
                null, uploaded, log).run();
        LCCObject content = (LCCObject) uploaded.get();
        assertEquals(sha256(data), content.getValue("checksum"));

        java.io.File back = new java.io.File(tmp.getRoot(), "back.bin");
        Result downloaded = new Result();
        new com.bridato.lcc.osg.DownloadOperation(osg, platform, (String) content.getValue("contentToken"), back.getPath(), false,
                null, downloaded, log).run();
        assertNull(downloaded.error);
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(back.toPath()));
    }

    @Test
    public void resumableObjectUploadWithoutChunkSizeSendsTheWholeFileAtOnce() throws Exception {
        OSGOperationFactory osg = new OSGOperationFactory(dispatcher, httpUtils, service("osg/"), null, userUid);
        java.io.File local = randomFile("clip.bin", 1500);
        Result uploaded = new Result();
        new com.bridato.lcc.osg.UploadOperation(osg, platform, local.getPath(), "application/octet-stream", true, 0, true,
                null, uploaded, log).run();
        assertEquals(sha256(java.nio.file.Files.readAllBytes(local.toPath())), ((LCCObject) uploaded.get()).getValue("checksum"));
    }

    @Test
    public void objectUploadOfAFileOverTwoGibibytesSendsItsWholeSize() throws Exception {
        // A sparse file, so its size is past Integer.MAX_VALUE without using the disk. Each upload
        // request is recorded and then failed, so no byte of it is sent.
        java.io.File local = tmp.newFile("disk.img");
        RandomAccessFile file = new RandomAccessFile(local, "rw");
        file.setLength(Integer.MAX_VALUE + 1001L);
        file.close();
        final Vector<String> sent = new Vector<String>();
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new Interceptor() {
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (request.header("Content-Range") == null && !request.urlString().endsWith("/objects")) {
                    return chain.proceed(request);
                }
                sent.add(request.header("Content-Length") + " " + request.header("Content-Range") + " " + request.body().contentLength());
                throw new IOException("Not sent");
            }
        });
        RESTDispatcher recording = new RESTDispatcher(new OkHttpManager(client), XmlPullParserFactory.newInstance(),
                new DataModelSerializer(log), CloudServiceStandIn.DV_NS, new String[0], null, log);
        OSGOperationFactory osg = new OSGOperationFactory(recording, httpUtils, service("osg/"), null, userUid);
        new com.bridato.lcc.osg.UploadOperation(osg, platform, local.getPath(), "application/octet-stream", false, 0, false,
                null, new Result(), log).run();
        new com.bridato.lcc.osg.UploadOperation(osg, platform, local.getPath(), "application/octet-stream", true, 0, false,
                null, new Result(), log).run();
        assertEquals("2147484648 null 2147484648", sent.elementAt(0));
        assertEquals("null 0-2147484648/2147484648 2147484648", sent.elementAt(1));
    }

    @Test
    public void objectPutThatCannotBeSerializedReportsItsError() throws Exception {
        java.lang.reflect.Constructor<?> put = Class.forName("com.bridato.rest.RESTDispatcher$9")
                .getDeclaredConstructor(RESTDispatcher.class, RESTCallback.class);
        put.setAccessible(true);
        Result result = new Result();
        ((com.bridato.rest.RESTOperation) put.newInstance(dispatcher, result)).run();
        assertNotNull(result.error);
    }

    @Test
    public void requestWithoutTokenComesBackAsLccException() {
        httpUtils.setAccessToken("not-a-token");
        DVOperationFactory dv = new DVOperationFactory(dispatcher, httpUtils, service("dv/"), platform, userUid, null, DV_TYPE);
        Result listed = new Result();
        dv.getFolder("main", "/", null, null, null, null, null, listed);
        LCCException e = (LCCException) listed.error;
        assertEquals(401, e.getStatusCode());
        assertTrue(e.getObject() instanceof Errors);
    }

    @Test
    public void provisioningTakenNameReturnsAtpErrors() {
        Result result = new Result();
        new Provision(dispatcher, httpUtils, server.baseUrl() + "atp/", "app", "cloud")
                .requestProvision(false, null, result, null, "app", "cloud", "register", "none", null, null, null, null, null,
                        "alice", "secret", null, ATP_TYPE).run();
        com.bridato.rest.RESTException e = (com.bridato.rest.RESTException) result.error;
        assertEquals(409, e.getStatusCode());
        com.bridato.lcc.atp.model.Errors errors = (com.bridato.lcc.atp.model.Errors) e.getObject();
        assertEquals("account_exists", ((com.bridato.lcc.atp.model.Error) ((Vector) errors.getValue("error")).elementAt(0))
                .getValue("code"));
    }
}
