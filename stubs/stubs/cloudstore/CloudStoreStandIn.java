/*
 * Stand-in for the cloud store that the SDK's DvRemoteStorageManager/DvApi talk to (not the real
 * store): a plain local HTTP server on 127.0.0.1. It does the store's work for the calls the app
 * makes: repository list/create/delete, folder listing (paged), file upload (multipart: the XML
 * part names the file and its parent path, the other part carries the content), the content
 * download link, file/folder delete and the usage (quota once a repository exists, bytes used). What is uploaded is kept
 * as files under a root directory, so a later store (or a fresh app) finds it again.
 * Sign-in is a plain stand-in: POST /auth/token (or issueToken()) issues a token; every other
 * call needs the header Authorization: NWB token="<issued token>" ..., else 401.
 * Start: new CloudStoreStandIn(rootDir, 0).start(); point the app's "mctsdk" preference
 * "dv_server_url" at baseUrl() (e.g. http://127.0.0.1:PORT/dv/api).
 */
package stubs.cloudstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudStoreStandIn {
    private final File root;
    private final int requestedPort;
    private final long quota;
    private final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private HttpServer server;

    public CloudStoreStandIn(File root, int port) {
        this(root, port, 1024L * 1024L * 1024L);
    }

    public CloudStoreStandIn(File root, int port, long quota) {
        this.root = root;
        this.requestedPort = port;
        this.quota = quota;
    }

    public synchronized CloudStoreStandIn start() throws IOException {
        root.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The DvApi endpoint: http://127.0.0.1:PORT/dv/api */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/dv/api";
    }

    /** The sign-in stand-in: a new token the store accepts. */
    public String issueToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    /** Bytes stored in all repositories. */
    public long getUsed() {
        return sizeOf(root);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.endsWith("/auth/token") && "POST".equals(method)) {
                send(ex, 200, "{\"token\":\"" + issueToken() + "\"}");
                return;
            }
            if (!authorized(ex)) {
                send(ex, 401, "{\"error\":\"unauthorized\"}");
                return;
            }
            int u = path.indexOf("/user/");
            if (u < 0) {
                send(ex, 404, "{}");
                return;
            }
            // user/{uid}/<rest...>
            List<String> seg = new ArrayList<String>(Arrays.asList(path.substring(u + 6).split("/")));
            for (int i = 0; i < seg.size(); i++) {
                seg.set(i, URLDecoder.decode(seg.get(i), "UTF-8"));
            }
            if (seg.size() == 2 && "usage".equals(seg.get(1)) && "GET".equals(method)) {
                // A user without a repository has no space allotted yet.
                send(ex, 200, "{\"quota\":" + (hasRepository() ? quota : 0) + ",\"used\":" + getUsed() + "}");
            } else if (seg.size() == 2 && "repository".equals(seg.get(1))) {
                repositories(ex, method, query);
            } else if (seg.size() == 3 && "repository".equals(seg.get(1)) && "DELETE".equals(method)) {
                deleteTree(repoDir(seg.get(2)));
                send(ex, 200, "{}");
            } else if (seg.size() == 4 && "repository".equals(seg.get(1))) {
                File repo = repoDir(seg.get(2));
                if (!repo.isDirectory()) {
                    send(ex, 404, "{\"error\":\"no repository\"}");
                    return;
                }
                String op = seg.get(3);
                String p = query.get("path");
                if ("folder".equals(op) && "GET".equals(method)) {
                    listFolder(ex, repo, seg.get(2), p == null ? "/" : p, query);
                } else if ("file".equals(op) && "POST".equals(method)) {
                    upload(ex, repo, seg.get(2));
                } else if ("content".equals(op) && "GET".equals(method)) {
                    download(ex, repo, p);
                } else if (("file".equals(op) || "folder".equals(op)) && "DELETE".equals(method)) {
                    File f = resolve(repo, p);
                    if (f == null || !f.exists()) {
                        send(ex, 404, "{}");
                    } else {
                        deleteTree(f);
                        send(ex, 200, "{}");
                    }
                } else {
                    send(ex, 405, "{}");
                }
            } else {
                send(ex, 404, "{}");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            ex.close();
        }
    }

    private boolean hasRepository() {
        File[] repos = root.listFiles();
        if (repos != null) {
            for (File r : repos) {
                if (r.isDirectory()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            return false;
        }
        Matcher m = Pattern.compile("token=\"([^\"]*)\"").matcher(auth);
        return m.find() && tokens.contains(m.group(1));
    }

    private void repositories(HttpExchange ex, String method, Map<String, String> query) throws IOException {
        if ("GET".equals(method)) {
            StringBuilder sb = new StringBuilder("{\"repositories\":[");
            File[] repos = root.listFiles();
            int n = 0;
            if (repos != null) {
                for (File r : repos) {
                    if (r.isDirectory()) {
                        sb.append(n++ > 0 ? "," : "").append("{\"name\":").append(json(r.getName())).append('}');
                    }
                }
            }
            send(ex, 200, sb.append("]}").toString());
        } else if ("POST".equals(method)) {
            Map<String, String> form = parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            String name = form.containsKey("name") ? form.get("name") : query.get("name");
            if (name == null || name.isEmpty() || name.contains("/") || name.startsWith(".")) {
                send(ex, 400, "{\"error\":\"bad name\"}");
                return;
            }
            File repo = repoDir(name);
            boolean created = repo.mkdirs();
            send(ex, created ? 201 : 200, "{\"name\":" + json(name) + "}");
        } else {
            send(ex, 405, "{}");
        }
    }

    private void listFolder(HttpExchange ex, File repo, String repoName, String path, Map<String, String> query)
            throws IOException {
        File dir = resolve(repo, path);
        if (dir == null || !dir.isDirectory()) {
            send(ex, 404, "{\"error\":\"no folder\"}");
            return;
        }
        File[] children = dir.listFiles();
        List<File> entries = children == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(children));
        Collections.sort(entries);
        int start = parseInt(query.get("start"), 1);
        int count = parseInt(query.get("count"), 20);
        int from = Math.max(0, (start - 1) * count);
        String folderPath = normalize(path);
        StringBuilder files = new StringBuilder();
        StringBuilder folders = new StringBuilder();
        for (int i = from; i < entries.size() && i < from + count; i++) {
            File f = entries.get(i);
            if (f.isDirectory()) {
                folders.append(folders.length() > 0 ? "," : "").append("{\"name\":").append(json(f.getName()))
                        .append(",\"path\":").append(json(folderPath)).append('}');
            } else {
                String filePath = (folderPath.endsWith("/") ? folderPath : folderPath + "/") + f.getName();
                String repoUrl = baseUrl() + "/user/me/repository/" + enc(repoName);
                files.append(files.length() > 0 ? "," : "").append("{\"name\":").append(json(f.getName()))
                        .append(",\"path\":").append(json(folderPath))
                        .append(",\"checksum\":").append(json(md5(f)))
                        .append(",\"size\":").append(f.length())
                        .append(",\"links\":[{\"rel\":\"file\",\"href\":").append(json(repoUrl + "/file?path=" + enc(filePath)))
                        .append("},{\"rel\":\"content\",\"href\":").append(json(repoUrl + "/content?path=" + enc(filePath)))
                        .append("}]}");
            }
        }
        String name = dir.equals(repo) ? "" : dir.getName();
        send(ex, 200, "{\"name\":" + json(name) + ",\"path\":" + json(folderPath) + ",\"totalCount\":" + entries.size()
                + ",\"files\":[" + files + "],\"folders\":[" + folders + "]}");
    }

    private void upload(HttpExchange ex, File repo, String repoName) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (bm == null || !bm.find()) {
            send(ex, 400, "{\"error\":\"not multipart\"}");
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String meta = null;
        byte[] content = null;
        String contentName = null;
        for (byte[][] part : parts(body, ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1))) {
            String headers = new String(part[0], StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"files\"")) {
                meta = new String(part[1], StandardCharsets.UTF_8);
            } else {
                content = part[1];
                Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                contentName = fm.find() ? fm.group(1) : null;
            }
        }
        String name = meta == null ? contentName : tag(meta, "name");
        String parent = meta == null ? "/" : tag(meta, "parentPath");
        if (content == null || name == null || name.isEmpty()) {
            send(ex, 400, "{\"error\":\"missing part\"}");
            return;
        }
        String filePath = normalize((parent == null ? "/" : parent) + "/" + name);
        File target = resolve(repo, filePath);
        if (target == null) {
            send(ex, 400, "{\"error\":\"bad path\"}");
            return;
        }
        if (getUsed() + content.length > quota) {
            send(ex, 507, "{\"error\":\"quota exceeded\"}");
            return;
        }
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        try {
            out.write(content);
        } finally {
            out.close();
        }
        String parentPath = filePath.substring(0, filePath.lastIndexOf('/') + 1);
        send(ex, 201, "{\"items\":[{\"name\":" + json(name) + ",\"path\":" + json(parentPath)
                + ",\"size\":" + content.length + ",\"checksum\":" + json(md5(target))
                + ",\"links\":[{\"name\":\"file\",\"value\":" + json(filePath) + "}]}]}");
    }

    private void download(HttpExchange ex, File repo, String path) throws IOException {
        File f = resolve(repo, path);
        if (f == null || !f.isFile()) {
            send(ex, 404, "{}");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        InputStream in = new FileInputStream(f);
        try {
            OutputStream out = ex.getResponseBody();
            byte[] buf = new byte[32768];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            out.close();
        } finally {
            in.close();
        }
    }

    /** Multipart parts as {headers, body}. */
    private static List<byte[][]> parts(byte[] body, byte[] delimiter) {
        List<byte[][]> result = new ArrayList<byte[][]>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd >= 0 && headerEnd < end) {
                result.add(new byte[][] { Arrays.copyOfRange(body, start, headerEnd),
                        Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end)) });
            }
            pos = next;
        }
        return result;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private File repoDir(String name) {
        return new File(root, name);
    }

    /** The file for a store path inside the repository, or null if the path leaves it. */
    private static File resolve(File repo, String path) throws IOException {
        File f = new File(repo, normalize(path == null ? "/" : path));
        String base = repo.getCanonicalPath();
        String target = f.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator) ? f : null;
    }

    private static String normalize(String path) {
        String p = ("/" + path).replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static long sizeOf(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                total += sizeOf(c);
            }
        }
        return total;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    private static String md5(File f) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(f);
            try {
                byte[] buf = new byte[32768];
                for (int n; (n = in.read(buf)) > 0; ) {
                    md.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null && !raw.isEmpty()) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
                map.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    private static String json(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[32768];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
