/*
 * Stand-in for the cloud service the com.bridato.lcc client talks to (not the real service): a
 * plain local HTTP server on 127.0.0.1 for tests. One server holds the services under path
 * prefixes: /atp/ (account provisioning, tokens, and sign-in by name and password at
 * sng/test/auth/wrap), /dv/ (file storage with block upload and ranged download), /cs/ (shares)
 * and /osg/ (object storage with resumable upload). It keeps what is posted to it in memory and
 * answers from that, in the XML/JSON forms the client's models read.
 * Start: new CloudServiceStandIn(0).start(); then point each service's "defaultServer" at
 * baseUrl() + "dv/" (or "cs/", "osg/"), and the ATP builders at baseUrl() + "atp/".
 * A resumable upload is answered on a second port, written by hand: the JDK server rewrites header
 * names ("Etag", "Content-range"), and the client reads "ETag" and "Content-Range" as spelled.
 */
package stubs.cloudservice;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CloudServiceStandIn implements HttpHandler {
    public static final String ATP_NS = "http://schemas.provider.example/ns/2.0";
    public static final String DV_NS = "http://dv.bridato.com/ns/1.0";
    public static final String CS_NS = "http://cloud.share.bridato.com/ns/1.0";
    public static final String DV_TYPE = "application/vnd.bridato.dv-1.0+xml";
    public static final String CS_TYPE = "application/vnd.bridato.cloud.share-1.0+xml";
    public static final String ATP_TYPE = "application/vnd.bridato.atp-2.0+xml";
    public static final String OSG_TYPE = "application/vnd.bridato.object-1.0+json";

    private final HttpServer server;
    /** resumable uploads (Location of POST objects/resumable) */
    private final ServerSocket uploadServer;
    private final AtomicInteger ids = new AtomicInteger();
    /** token -> userUid */
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** username -> userUid */
    private final Map<String, String> users = new HashMap<String, String>();
    /** username -> accountPassword */
    private final Map<String, String> passwords = new HashMap<String, String>();
    /** userUid + "/" + repository + path -> entry; a folder has data == null */
    private final Map<String, Entry> files = new LinkedHashMap<String, Entry>();
    /** content token -> bytes (uploaded blocks, stored objects) */
    private final Map<String, byte[]> contents = new HashMap<String, byte[]>();
    /** userUid -> share elements */
    private final Map<String, List<String>> shares = new HashMap<String, List<String>>();
    /** resumable upload id -> bytes received */
    private final Map<String, ByteArrayOutputStream> uploads = new HashMap<String, ByteArrayOutputStream>();

    static class Entry {
        String name;
        String parentPath;
        byte[] data;
        String checksum;
        String contentToken;
    }

    public CloudServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        uploadServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    public void start() {
        server.start();
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!uploadServer.isClosed()) {
                    try {
                        Socket s = uploadServer.accept();
                        try {
                            handleUpload(s);
                        } finally {
                            s.close();
                        }
                    } catch (Exception e) {
                        if (!uploadServer.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, "resumable-uploads");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        server.stop(0);
        try {
            uploadServer.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, List<String>> params = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseQuery(new String(body, "UTF-8")));
            }
            String method = ex.getRequestMethod();
            if (path.startsWith("/atp/")) {
                atp(ex, method, path.substring(5), params);
            } else {
                String service = path.substring(1, path.indexOf('/', 1));
                String errorType = "cs".equals(service) ? CS_TYPE : DV_TYPE;
                String errorNs = "cs".equals(service) ? CS_NS : DV_NS;
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
                if (user == null) {
                    error(ex, 401, errorType, errorNs, "Missing or unknown access token");
                    return;
                }
                String rest = path.substring(service.length() + 2);
                if (rest.startsWith("user/") && !rest.startsWith("user/" + user + "/")) {
                    error(ex, 403, errorType, errorNs, "Not your account");
                    return;
                }
                if ("dv".equals(service)) {
                    dv(ex, method, rest.substring(user.length() + 6), user, params, body);
                } else if ("cs".equals(service)) {
                    cs(ex, method, rest, user, body);
                } else if ("osg".equals(service)) {
                    osg(ex, method, rest.substring(user.length() + 6), user, body);
                } else {
                    error(ex, 404, errorType, errorNs, "No such service");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    // ATP: POST provision (creates the account and its first token), POST oauth2/token (refresh),
    // POST sng/test/auth/wrap (a new token for wrap_name and wrap_password)
    private void atp(HttpExchange ex, String method, String path, Map<String, List<String>> p) throws IOException {
        if ("provision".equals(path) && "POST".equals(method)) {
            String username = first(p, "username_reg");
            if (username == null || first(p, "accountPassword") == null) {
                atpError(ex, 400, "invalid_request", "username_reg and accountPassword are required");
            } else if (users.containsKey(username)) {
                atpError(ex, 409, "account_exists", "Account " + username + " already exists");
            } else {
                String uid = "u" + ids.incrementAndGet();
                users.put(username, uid);
                passwords.put(username, first(p, "accountPassword"));
                sendAuth(ex, 201, uid, first(p, "phoneNumber"));
            }
        } else if ("oauth2/token".equals(path) && "POST".equals(method)) {
            String refresh = first(p, "refresh_token");
            if (!"refresh_token".equals(first(p, "grant_type")) || refresh == null || !tokens.containsKey(refresh)) {
                atpError(ex, 400, "invalid_grant", "Unknown refresh token");
            } else {
                sendAuth(ex, 200, tokens.get(refresh), null);
            }
        } else if ("sng/test/auth/wrap".equals(path) && "POST".equals(method)) {
            String username = first(p, "wrap_name");
            String password = first(p, "wrap_password");
            if (password == null || !password.equals(passwords.get(username))) {
                atpError(ex, 401, "invalid_credentials", "Unknown name or wrong password");
            } else {
                sendAuth(ex, 200, users.get(username), null);
            }
        } else {
            atpError(ex, 404, "not_found", path);
        }
    }

    private void sendAuth(HttpExchange ex, int status, String uid, String msisdn) throws IOException {
        String token = "tok" + ids.incrementAndGet() + "-" + Long.toHexString(System.nanoTime());
        tokens.put(token, uid);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        xml(ex, status, ATP_TYPE, "<auth xmlns=\"" + ATP_NS + "\"><userUid>" + uid + "</userUid>"
                + (msisdn != null ? "<msisdn>" + esc(msisdn) + "</msisdn>" : "")
                + "<token created=\"" + iso.format(new Date(now)) + "\" expires=\"" + iso.format(new Date(now + 3600000L))
                + "\" expired=\"false\">" + token + "</token></auth>");
    }

    private void atpError(HttpExchange ex, int status, String code, String message) throws IOException {
        xml(ex, status, ATP_TYPE, "<errors xmlns=\"" + ATP_NS + "\"><error><statusCode>" + status + "</statusCode><code>" + code
                + "</code><message>" + esc(message) + "</message></error></errors>");
    }

    // DV, relative to user/{uid}/
    private void dv(HttpExchange ex, String method, String path, String user, Map<String, List<String>> p, byte[] body)
            throws Exception {
        if ("content".equals(path) && "POST".equals(method)) {
            String checksum = first(p, "checksum");
            String size = first(p, "size");
            if (size == null || Long.parseLong(size) != body.length || (checksum != null && !checksum.equalsIgnoreCase(sha256(body)))) {
                error(ex, 400, DV_TYPE, DV_NS, "Block size or checksum does not match its content");
                return;
            }
            String token = "ct" + ids.incrementAndGet();
            contents.put(token, body);
            xml(ex, 201, DV_TYPE, "<content xmlns=\"" + DV_NS + "\"><checksum>" + sha256(body) + "</checksum><contentToken>"
                    + token + "</contentToken><size>" + body.length + "</size></content>");
            return;
        }
        if ("content/query".equals(path) && "POST".equals(method)) {
            StringBuilder sb = new StringBuilder("<contents xmlns=\"" + DV_NS + "\">");
            // one content for each asked checksum that a stored file has
            for (String checksum : p.containsKey("checksum") ? p.get("checksum") : new ArrayList<String>()) {
                for (Entry e : files.values()) {
                    if (e.data != null && e.checksum.equalsIgnoreCase(checksum) && e.contentToken != null) {
                        sb.append("<content><checksum>").append(e.checksum).append("</checksum><contentToken>").append(e.contentToken)
                                .append("</contentToken><size>").append(e.data.length).append("</size></content>");
                        break;
                    }
                }
            }
            xml(ex, 200, DV_TYPE, sb.append("</contents>").toString());
            return;
        }
        if (!path.startsWith("repository/")) {
            error(ex, 404, DV_TYPE, DV_NS, "No such resource: " + path);
            return;
        }
        String[] parts = path.split("/", 3);
        String repo = user + "/" + parts[1];
        String resource = parts.length > 2 ? parts[2] : "";
        String itemPath = first(p, "path");
        if ("folder".equals(resource) && "POST".equals(method)) {
            String parent = norm(itemPath);
            String name = first(p, "name");
            if (!parent.equals("/") && !isFolder(repo + parent)) {
                error(ex, 404, DV_TYPE, DV_NS, "No folder " + parent);
            } else if (files.containsKey(repo + join(parent, name))) {
                error(ex, 409, DV_TYPE, DV_NS, join(parent, name) + " already exists");
            } else {
                Entry folder = new Entry();
                folder.name = name;
                folder.parentPath = parent;
                files.put(repo + join(parent, name), folder);
                xml(ex, 201, DV_TYPE, "<folder xmlns=\"" + DV_NS + "\" totalCount=\"0\">" + itemXml(folder) + "</folder>");
            }
        } else if ("folder".equals(resource) && "GET".equals(method)) {
            String folderPath = norm(itemPath);
            if (!folderPath.equals("/") && !isFolder(repo + folderPath)) {
                error(ex, 404, DV_TYPE, DV_NS, "No folder " + folderPath);
                return;
            }
            StringBuilder children = new StringBuilder();
            int count = 0;
            for (Entry e : files.values()) {
                if (files.get(repo + join(e.parentPath, e.name)) == e && folderPath.equals(e.parentPath)) {
                    children.append(e.data == null ? "<folder>" + itemXml(e) + "</folder>" : "<file>" + itemXml(e) + "</file>");
                    count++;
                }
            }
            Entry self = files.get(repo + folderPath);
            xml(ex, 200, DV_TYPE, "<folder xmlns=\"" + DV_NS + "\" totalCount=\"" + count + "\">"
                    + (self != null ? itemXml(self) : "<name></name><parentPath>/</parentPath>") + children + "</folder>");
        } else if (("folder".equals(resource) || "file".equals(resource)) && "DELETE".equals(method)) {
            List<String> paths = p.get("path");
            for (String one : paths) {
                Entry e = files.get(repo + norm(one));
                if (e == null || ("file".equals(resource) != (e.data != null))) {
                    error(ex, 404, DV_TYPE, DV_NS, "No " + resource + " " + one);
                    return;
                }
            }
            for (String one : paths) {
                String key = repo + norm(one);
                for (Iterator<String> it = files.keySet().iterator(); it.hasNext();) {
                    String k = it.next();
                    if (k.equals(key) || k.startsWith(key + "/")) {
                        it.remove();
                    }
                }
            }
            send(ex, 204, null, null);
        } else if ("file".equals(resource) && "POST".equals(method)) {
            Element root = parse(body);
            StringBuilder out = new StringBuilder("<files xmlns=\"" + DV_NS + "\">");
            for (Element f : children(root, "file")) {
                Entry e = new Entry();
                e.name = text(f, "name");
                e.parentPath = norm(text(f, "parentPath"));
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                for (String token : text(f, "contentToken").split(",")) {
                    byte[] block = contents.get(token);
                    if (block == null) {
                        error(ex, 400, DV_TYPE, DV_NS, "Unknown content token " + token);
                        return;
                    }
                    data.write(block);
                }
                e.data = data.toByteArray();
                e.checksum = sha256(e.data);
                String expected = text(f, "checksum");
                if (expected != null && !expected.equalsIgnoreCase(e.checksum)) {
                    error(ex, 400, DV_TYPE, DV_NS, "File checksum does not match its content");
                    return;
                }
                if (!e.parentPath.equals("/") && !isFolder(repo + e.parentPath)) {
                    error(ex, 404, DV_TYPE, DV_NS, "No folder " + e.parentPath);
                    return;
                }
                e.contentToken = "ct" + ids.incrementAndGet();
                contents.put(e.contentToken, e.data);
                files.put(repo + join(e.parentPath, e.name), e);
                out.append("<file>").append(itemXml(e)).append("</file>");
            }
            xml(ex, 201, DV_TYPE, out.append("</files>").toString());
        } else if ("file".equals(resource) && "GET".equals(method)) {
            StringBuilder out = new StringBuilder("<files xmlns=\"" + DV_NS + "\">");
            for (String one : p.get("path")) {
                Entry e = files.get(repo + norm(one));
                if (e == null || e.data == null) {
                    error(ex, 404, DV_TYPE, DV_NS, "No file " + one);
                    return;
                }
                out.append("<file>").append(itemXml(e)).append("</file>");
            }
            xml(ex, 200, DV_TYPE, out.append("</files>").toString());
        } else if ("file/content".equals(resource) && "GET".equals(method)) {
            Entry e = files.get(repo + norm(itemPath));
            if (e == null || e.data == null) {
                error(ex, 404, DV_TYPE, DV_NS, "No file " + itemPath);
                return;
            }
            sendRange(ex, e.data);
        } else {
            error(ex, 404, DV_TYPE, DV_NS, "No such resource: " + path);
        }
    }

    // CS: POST user/{uid}/shares, GET shares
    private void cs(HttpExchange ex, String method, String path, String user, byte[] body) throws Exception {
        List<String> mine = shares.get(user);
        if (mine == null) {
            shares.put(user, mine = new ArrayList<String>());
        }
        if (path.equals("user/" + user + "/shares") && "POST".equals(method)) {
            Element share = parse(body);
            if (!"share".equals(share.getLocalName()) || text(share, "name") == null) {
                error(ex, 400, CS_TYPE, CS_NS, "A share needs a name");
                return;
            }
            StringBuilder inner = new StringBuilder("<uid>s" + ids.incrementAndGet() + "</uid>");
            for (Node n = share.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && !"uid".equals(n.getLocalName())) {
                    inner.append(serialize((Element) n));
                }
            }
            inner.append("<owner><uid>").append(user).append("</uid></owner>");
            mine.add(inner.toString());
            xml(ex, 201, CS_TYPE, "<share xmlns=\"" + CS_NS + "\">" + inner + "</share>");
        } else if ("shares".equals(path) && "GET".equals(method)) {
            StringBuilder out = new StringBuilder("<shares xmlns=\"" + CS_NS + "\">");
            for (String s : mine) {
                out.append("<share>").append(s).append("</share>");
            }
            xml(ex, 200, CS_TYPE, out.append("</shares>").toString());
        } else {
            error(ex, 404, CS_TYPE, CS_NS, "No such resource: " + path);
        }
    }

    // OSG, relative to user/{uid}/: POST objects, POST objects/resumable, GET objects/ct/{token}/content
    private void osg(HttpExchange ex, String method, String path, String user, byte[] body) throws Exception {
        if ("objects".equals(path) && "POST".equals(method)) {
            json(ex, 201, storeObject(body));
        } else if ("objects/resumable".equals(path) && "POST".equals(method)) {
            String id = "r" + ids.incrementAndGet();
            uploads.put(id, new ByteArrayOutputStream());
            ex.getResponseHeaders().add("Location", "http://127.0.0.1:" + uploadServer.getLocalPort() + "/osg/resumable/" + id);
            send(ex, 201, null, null);
        } else if (path.startsWith("objects/ct/") && path.endsWith("/content") && "GET".equals(method)) {
            byte[] data = contents.get(path.substring(11, path.length() - 8));
            if (data == null) {
                json(ex, 404, "{\"errors\":{\"error\":[{\"code\":404,\"message\":\"No such object\"}]}}");
            } else {
                send(ex, 200, "application/octet-stream", data);
            }
        } else {
            json(ex, 404, "{\"errors\":{\"error\":[{\"code\":404,\"message\":\"No such resource\"}]}}");
        }
    }

    // One request per connection: request line, headers, a body of Content-Length bytes or chunked
    private synchronized void handleUpload(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        String[] request = line(in).split(" ");
        Map<String, String> headers = new HashMap<String, String>();
        for (String h = line(in); h.length() > 0; h = line(in)) {
            headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.US), h.substring(h.indexOf(':') + 1).trim());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n = Integer.parseInt(line(in).trim(), 16); n > 0; n = Integer.parseInt(line(in).trim(), 16)) {
                copy(in, body, n);
                line(in);
            }
            line(in);
        } else if (headers.get("content-length") != null) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        String path = request[1].startsWith("/osg/resumable/") ? request[1].substring(15) : "";
        Map<String, String> reply = new LinkedHashMap<String, String>();
        int status = resumable(request[0], path, headers.get("if-match"), headers.get("content-range"), body.toByteArray(), reply);
        byte[] out = reply.containsKey("") ? reply.remove("").getBytes("UTF-8") : new byte[0];
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + (status < 300 ? "OK" : "Error") + "\r\n");
        for (Map.Entry<String, String> e : reply.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        boolean head2 = "HEAD".equals(request[0]);
        head.append("Content-Type: ").append(OSG_TYPE).append("\r\nContent-Length: ").append(head2 ? 0 : out.length)
                .append("\r\nConnection: close\r\n\r\n");
        OutputStream o = socket.getOutputStream();
        o.write(head.toString().getBytes("UTF-8"));
        if (!head2) {
            o.write(out);
        }
        o.flush();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(n, buf.length));
            if (r == -1) {
                throw new IOException("Body ends early");
            }
            out.write(buf, 0, r);
            n -= r;
        }
    }

    // A resumable upload: PUT a chunk (Content-Range "first-end/total", If-Match the last ETag), HEAD to
    // resume, POST .../finalize (If-Match "SHA256-" + whole checksum), DELETE to drop it. The reply
    // headers go into reply, a JSON body under the key "".
    private int resumable(String method, String path, String ifMatch, String range, byte[] body, Map<String, String> reply)
            throws Exception {
        boolean finalize = path.endsWith("/finalize");
        String id = finalize ? path.substring(0, path.length() - 9) : path;
        ByteArrayOutputStream received = uploads.get(id);
        if (received == null) {
            reply.put("", "{\"errors\":{\"error\":[{\"code\":404,\"message\":\"No such upload\"}]}}");
            return 404;
        }
        String etag = "SHA256-" + sha256(received.toByteArray());
        if ("DELETE".equals(method)) {
            uploads.remove(id);
            return 204;
        } else if (finalize && "POST".equals(method)) {
            if (ifMatch == null || !ifMatch.equalsIgnoreCase(etag)) {
                reply.put("", "{\"errors\":{\"error\":[{\"code\":412,\"message\":\"Checksum does not match the upload\"}]}}");
                return 412;
            }
            uploads.remove(id);
            reply.put("", storeObject(received.toByteArray()));
            return 201;
        } else if ("PUT".equals(method)) {
            long first = Long.parseLong(range.substring(range.startsWith("bytes ") ? 6 : 0, range.indexOf('-')));
            if (first != received.size() || (ifMatch != null && !ifMatch.equalsIgnoreCase(etag))) {
                reply.put("", "{\"errors\":{\"error\":[{\"code\":412,\"message\":\"Chunk does not follow the upload\"}]}}");
                return 412;
            }
            received.write(body);
            uploadState(reply, received, range.substring(range.indexOf('/') + 1));
            return 200;
        } else if ("HEAD".equals(method)) {
            uploadState(reply, received, "*");
            return 200;
        }
        reply.put("", "{\"errors\":{\"error\":[{\"code\":405,\"message\":\"Method not allowed\"}]}}");
        return 405;
    }

    private void uploadState(Map<String, String> reply, ByteArrayOutputStream received, String total) throws Exception {
        reply.put("ETag", "SHA256-" + sha256(received.toByteArray()));
        reply.put("Content-Range", "bytes 0-" + (received.size() - 1) + "/" + total);
    }

    private String storeObject(byte[] data) throws Exception {
        String token = "ct" + ids.incrementAndGet();
        contents.put(token, data);
        return "{\"content\":{\"checksum\":\"" + sha256(data) + "\",\"contentToken\":\"" + token + "\",\"size\":" + data.length + "}}";
    }

    // ---- helpers ----

    private boolean isFolder(String key) {
        Entry e = files.get(key);
        return e != null && e.data == null;
    }

    private static String norm(String path) {
        if (path == null || path.length() == 0) {
            return "/";
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static String join(String parent, String name) {
        return parent.endsWith("/") ? parent + name : parent + "/" + name;
    }

    private static String itemXml(Entry e) {
        StringBuilder sb = new StringBuilder("<name>" + esc(e.name) + "</name><parentPath>" + esc(e.parentPath) + "</parentPath>");
        if (e.data != null) {
            sb.append("<size>").append(e.data.length).append("</size><checksum>").append(e.checksum)
                    .append("</checksum><contentToken>").append(e.contentToken).append("</contentToken>");
        }
        return sb.toString();
    }

    private void sendRange(HttpExchange ex, byte[] data) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, "application/octet-stream", data);
            return;
        }
        String spec = range.substring(6);
        int from = Integer.parseInt(spec.substring(0, spec.indexOf('-')));
        String toText = spec.substring(spec.indexOf('-') + 1);
        int to = toText.length() > 0 ? Math.min(Integer.parseInt(toText), data.length - 1) : data.length - 1;
        if (from >= data.length) {
            ex.getResponseHeaders().add("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        send(ex, 206, "application/octet-stream", part);
    }

    private void error(HttpExchange ex, int status, String type, String ns, String message) throws IOException {
        xml(ex, status, type, "<errors xmlns=\"" + ns + "\"><error code=\"" + status + "\"><message>" + esc(message)
                + "</message></error></errors>");
    }

    private void xml(HttpExchange ex, int status, String type, String xml) throws IOException {
        send(ex, status, type, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8"));
    }

    private void json(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, OSG_TYPE, json.getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        Headers h = ex.getResponseHeaders();
        if (type != null) {
            h.add("Content-Type", type);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (body == null || body.length == 0 || head) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, List<String>> parseQuery(String query) throws IOException {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        if (query == null || query.length() == 0) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> values = map.get(k);
            if (values == null) {
                map.put(k, values = new ArrayList<String>());
            }
            values.add(v);
        }
        return map;
    }

    private static String first(Map<String, List<String>> p, String key) {
        List<String> v = p.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String sha256(byte[] data) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Element parse(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && name.equals(nodes.item(i).getLocalName())) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static String text(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0).getTextContent();
    }

    private static String serialize(Element e) {
        StringBuilder sb = new StringBuilder("<" + e.getLocalName() + ">");
        boolean hasElements = false;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                hasElements = true;
                sb.append(serialize((Element) n));
            }
        }
        if (!hasElements) {
            sb.append(esc(e.getTextContent()));
        }
        return sb.append("</").append(e.getLocalName()).append(">").toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
