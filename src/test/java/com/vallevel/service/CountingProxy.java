package com.vallevel.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: an HTTP forwarder in front of a server stand-in (e.g. the SyncML server) that
 * counts the requests reaching it and remembers the last request headers.
 */
public final class CountingProxy {

    private final String target;
    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private volatile Map<String, List<String>> lastHeaders;

    public CountingProxy(String target) throws IOException {
        this.target = target;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                requests.incrementAndGet();
                lastHeaders = ex.getRequestHeaders();
                byte[] body = read(ex.getRequestBody());
                String query = ex.getRequestURI().getRawQuery();
                HttpURLConnection c = (HttpURLConnection) new URL(target + (query != null ? "?" + query : "")).openConnection();
                c.setRequestMethod(ex.getRequestMethod());
                for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                    String k = h.getKey();
                    if (k == null || k.equalsIgnoreCase("Host") || k.equalsIgnoreCase("Content-Length")
                            || k.equalsIgnoreCase("Connection") || k.equalsIgnoreCase("Transfer-Encoding")) {
                        continue;
                    }
                    for (String v : h.getValue()) {
                        c.addRequestProperty(k, v);
                    }
                }
                if (body.length > 0) {
                    c.setDoOutput(true);
                    OutputStream os = c.getOutputStream();
                    os.write(body);
                    os.close();
                }
                int code = c.getResponseCode();
                InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                byte[] answer = in == null ? new byte[0] : read(in);
                String type = c.getContentType();
                if (type != null) {
                    ex.getResponseHeaders().set("Content-Type", type);
                }
                ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
                if (answer.length > 0) {
                    ex.getResponseBody().write(answer);
                }
                ex.close();
            }
        });
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public CountingProxy start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int getRequestCount() {
        return requests.get();
    }

    public Map<String, List<String>> getLastHeaders() {
        return lastHeaders;
    }
}
