package com.minonia.android.transport.http;

import android.app.Application;
import android.content.Context;

import com.minonia.android.auth.AuthenticationHelper;
import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.android.transport.TransportException;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.storage.util.IOUtils;
import com.minonia.util.LogImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

    private HttpServer server;
    private String base;
    private volatile String seenAuthorization;
    private volatile String seenUserAgent;
    private volatile String seenQuery;
    private AuthenticationStorage authenticationStorage;
    private HttpRequest httpRequest;
    private HttpRequest shortTimeoutRequest;
    private final AtomicInteger slowHits = new AtomicInteger();

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/page", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                seenAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
                seenUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
                seenQuery = exchange.getRequestURI().getRawQuery();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(body);
                gzip.write("<html>hello</html>".getBytes("UTF-8"));
                gzip.close();
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                exchange.sendResponseHeaders(200, body.size());
                OutputStream out = exchange.getResponseBody();
                out.write(body.toByteArray());
                out.close();
            }
        });
        server.createContext("/private", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(401, -1);
                exchange.close();
            }
        });
        server.createContext("/slow", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                slowHits.incrementAndGet();
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                }
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        Context context = RuntimeEnvironment.getApplication();
        LogImpl log = new LogImpl();
        authenticationStorage = new AuthenticationStorage(context, log, true);
        authenticationStorage.setToken("tok123");
        AuthenticationHelper authenticationHelper = new AuthenticationHelper(authenticationStorage);
        NetworkStatusProvider networkStatusProvider = new NetworkStatusProvider(context);
        ConnectionClient client = new ConnectionClientFactory(log, networkStatusProvider,
                new HttpRequestHelper(log, authenticationHelper)).create();
        httpRequest = new HttpRequest(log, client, networkStatusProvider, new ClientConfiguration(log, "TestAgent/1.0"),
                authenticationHelper, false, false, 443, 30000, 1000, 7, "TestAgent/1.0");
        shortTimeoutRequest = new HttpRequest(log, client, networkStatusProvider, new ClientConfiguration(log, "TestAgent/1.0"),
                authenticationHelper, false, false, 443, 300, 1, 2, "TestAgent/1.0");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void fetchesPageFromLocalServer() throws Exception {
        HttpRequestData request = new HttpRequestData(base + "/page");
        request.addParameter("version", "0");
        HttpResponseData response = httpRequest.get(request);

        assertEquals(200, response.getStatusCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        IOUtils.copy(response.getInputStream(), body);
        httpRequest.closeInputStream(response);
        assertEquals("<html>hello</html>", body.toString("UTF-8"));
        assertEquals("NWB token=\"tok123\"", seenAuthorization);
        assertEquals("TestAgent/1.0", seenUserAgent);
        assertEquals("version=0", seenQuery);
    }

    @Test
    public void refusedTokenIsDropped() throws Exception {
        HttpResponseData response = httpRequest.get(new HttpRequestData(base + "/private"));

        assertEquals(401, response.getStatusCode());
        assertNull(authenticationStorage.getToken());
    }

    @Test
    public void slowServerFailsAfterTheGivenTimeoutAndRetries() throws Exception {
        try {
            shortTimeoutRequest.get(new HttpRequestData(base + "/slow"));
            fail("an answer slower than the 300 ms timeout was taken");
        } catch (TransportException expected) {
        }
        assertEquals(2, slowHits.get());
    }
}
