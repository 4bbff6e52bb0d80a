package com.minonia.p2p.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.codec.binary.Base64;

/**
 * Small embedded HTTP/1.1 server of the p2p engine: plain HTTP on a port and HTTPS on the next
 * one. Each request runs on its own thread and is answered by serve(); the connection is closed
 * after the response, so stream bodies need no length.
 */
public abstract class HttpEngine {

    /** The engine's own key pair and self-signed certificate (PKCS12), shared by both peers. */
    private static final String KEYSTORE =
            "MIIDOgIBAzCCAvMGCSqGSIb3DQEHAaCCAuQEggLgMIIC3DCB2QYJKoZIhvcNAQcBoIHLBIHIMIHFMIHCBgsqhkiG9w0BDAoB"
            + "AqB3MHUwKQYKKoZIhvcNAQwBAzAbBBSq8dxugHrHFsk6UZvNdLc6gekcxQIDAMNQBEiXQp1QOgL4j1VMpcO8InIkG3racYzK"
            + "AvakBlUCKSCdgMBWOs+p+X80Knl4gqicFtJWhLR0LA2rZWW5Ctihl9WoH6HiK77cDXwxOjAVBgkqhkiG9w0BCRQxCB4GAHAA"
            + "MgBwMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTczMDIzNTU0NjEwggH8BgkqhkiG9w0BBwagggHtMIIB6QIBADCCAeIGCSqG"
            + "SIb3DQEHATApBgoqhkiG9w0BDAEGMBsEFPKeNv6bVrqO9GKugTABJ71PQ38oAgMAw1CAggGooHezW7Jmf9uMkD1W+3O8ie1m"
            + "D+WdsNrbhunHHVwzVy/Xqb4sllgQRO9MQRAzjVsgIMrH5JyS1PrRUB3t8NUxxyjvhzb8AJiH7S+ZwKufEvQpgaOtpwgtTAZs"
            + "Et/B5MHUsB996pm7rWCaQgSGRydMCD3OjZ9Z9UaZWkQtCw0yrZQQPqnQNaNPyq7aeJUaf+ROCywvZuDrLgEGjIux/Vf2RJ+S"
            + "Qcr0WieW536Ej/GTM5FcIKdhvaAYvp839wQz4GkSUOtnZaUu6dDT+DjKVNS30lFeh4fF1wZHduu1jimu/GKlD68PRUUNmfMm"
            + "+gBoeHsCKfVDzNczHesI1O2eCXs2PK/vIlHwkU+Ywi4uYJ2c1ZcgnyqV3Dl3rXSgJTg2siguFm1S+97MeiQv87/UjO02G3Py"
            + "j4yVAR254EDXFdeZh1gkrIqXmLeal3gkvUotda9xrcFIOjYniFB4/Toy3pfl2b6S2IHniqg2BaOntck7rNpGu0ClbDncgz6X"
            + "VXY9SToK1fnXPm+ukYUqHgI/OzJLSj3yPvYwxDagKUE7CBLJ6tLsS4+0xIJ3MzA+MCEwCQYFKw4DAhoFAAQUwR2BZgl+Inok"
            + "ujhSRPbbc4HVvWgEFNesQ+Xy1FuTqktovu1XYeY22TulAgMBhqA=";
    private static final char[] KEYSTORE_PASSWORD = "p2pengine".toCharArray();
    private static SSLContext sslContext;

    private ServerSocket httpSocket;
    private ServerSocket httpsSocket;
    private ExecutorService executor;
    private int port;

    /**
     * One HTTP response: a status, a mime type, headers and a body read from a stream.
     */
    public static class Response {
        private final HttpStatus status;
        private final String mimeType;
        private final InputStream data;
        private final Runnable onSent;
        private final long length;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(HttpStatus status, String mimeType, String text) {
            this.status = status;
            this.mimeType = mimeType;
            byte[] bytes = toBytes(text);
            this.data = new ByteArrayInputStream(bytes);
            this.length = bytes.length;
            this.onSent = null;
        }

        public Response(HttpStatus status, String mimeType, InputStream data, Runnable onSent) {
            this.status = status;
            this.mimeType = mimeType;
            this.data = data;
            this.length = -1;
            this.onSent = onSent;
        }

        private static byte[] toBytes(String text) {
            try {
                return text == null ? new byte[0] : text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                return text.getBytes();
            }
        }

        public final void addHeader(String name, String value) {
            headers.put(name, value);
        }

        public final HttpStatus getStatus() {
            return status;
        }

        public final String getReason() {
            return status.getDescription();
        }

        public final Map<String, String> getHeaders() {
            return headers;
        }

        final void send(OutputStream out) throws IOException {
            StringBuilder sb = new StringBuilder();
            sb.append("HTTP/1.1 ").append(status.getRequestStatus()).append(' ').append(status.getDescription()).append("\r\n");
            if (mimeType != null && mimeType.length() > 0) {
                sb.append("Content-Type: ").append(mimeType).append("\r\n");
            }
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getValue() != null) {
                    sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                }
            }
            if (length >= 0) {
                sb.append("Content-Length: ").append(length).append("\r\n");
            }
            sb.append("Connection: close\r\n\r\n");
            out.write(sb.toString().getBytes("ISO-8859-1"));
            if (data != null) {
                try {
                    byte[] buf = new byte[64 * 1024];
                    int n;
                    while ((n = data.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    data.close();
                }
            }
            out.flush();
            if (onSent != null) {
                onSent.run();
            }
        }
    }

    /**
     * A temporary file for data received from a peer, removed by delete().
     */
    public static class DefaultTempFile {
        private final File file;

        public DefaultTempFile(File dir) throws IOException {
            file = File.createTempFile("p2p-", "", dir);
        }

        public final String getName() {
            return file.getAbsolutePath();
        }

        public final OutputStream open() throws IOException {
            return new FileOutputStream(file);
        }

        public final InputStream read() throws IOException {
            return new FileInputStream(file);
        }

        public final void delete() {
            file.delete();
        }
    }

    /**
     * Answers one request. Header names are lower case; parameters are URL-decoded.
     */
    protected abstract Response serve(String method, String uri, Map<String, String> headers, Map<String, String> parameters);

    /**
     * Listens on port (HTTP) and port+1 (HTTPS, when available). Port 0 picks a free port.
     */
    public final synchronized void start(int port) throws IOException {
        executor = Executors.newCachedThreadPool();
        httpSocket = new ServerSocket();
        httpSocket.setReuseAddress(true);
        httpSocket.bind(new java.net.InetSocketAddress(port));
        this.port = httpSocket.getLocalPort();
        try {
            httpsSocket = getSslContext().getServerSocketFactory().createServerSocket(this.port + 1);
        } catch (Exception e) {
            httpsSocket = null;
        }
        accept(httpSocket);
        if (httpsSocket != null) {
            accept(httpsSocket);
        }
    }

    public final synchronized void stop() {
        close(httpSocket);
        close(httpsSocket);
        httpSocket = null;
        httpsSocket = null;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public final int getListeningPort() {
        return port;
    }

    public final boolean isAlive() {
        return httpSocket != null && !httpSocket.isClosed();
    }

    public final InetAddress getInetAddress() {
        return httpSocket == null ? null : httpSocket.getInetAddress();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }

    private void accept(final ServerSocket serverSocket) {
        final ExecutorService pool = executor;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        });
                    } catch (SocketException e) {
                        return;
                    } catch (Exception e) {
                        // a refused or broken connection does not stop the listener
                    }
                }
            }
        });
    }

    private void handle(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.length() == 0) {
                return;
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                new Response(HttpStatus.BAD_REQUEST, "text/plain", "Bad request").send(socket.getOutputStream());
                return;
            }
            String method = parts[0].toUpperCase(Locale.US);
            Map<String, String> headers = new HashMap<String, String>();
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            if (headers.containsKey("content-length")) {
                long skip = Long.parseLong(headers.get("content-length"));
                while (skip > 0 && in.read() != -1) {
                    skip--;
                }
            }
            String uri = parts[1];
            Map<String, String> parameters = new HashMap<String, String>();
            int q = uri.indexOf('?');
            if (q >= 0) {
                for (String pair : uri.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        parameters.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    } else if (pair.length() > 0) {
                        parameters.put(decode(pair), "");
                    }
                }
                uri = uri.substring(0, q);
            }
            Response response;
            try {
                response = serve(method, decode(uri), headers, parameters);
            } catch (Exception e) {
                response = null;
            }
            if (response == null) {
                response = new Response(HttpStatus.INTERNAL_ERROR, "text/plain", HttpStatus.INTERNAL_ERROR.getDescription());
            }
            response.send(socket.getOutputStream());
        } catch (Exception e) {
            // the peer went away
        } finally {
            close(socket);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return (c == -1 && sb.length() == 0) ? null : sb.toString();
    }

    private static synchronized SSLContext getSslContext() throws Exception {
        if (sslContext == null) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(Base64.decodeBase64(KEYSTORE.getBytes("US-ASCII"))), KEYSTORE_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEYSTORE_PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("p2p", keyStore.getCertificate(keyStore.aliases().nextElement()));
            tmf.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            sslContext = context;
        }
        return sslContext;
    }

    /**
     * Socket factory of the client side: it trusts the engine's own certificate only.
     */
    public static SSLSocketFactory getSslSocketFactory() {
        try {
            return getSslContext().getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException("SSL unavailable", e);
        }
    }
}
