/*
 * Stand-in of the user-directory server the device service talks to (user root, deployment,
 * user info, device key, device agents, storage summary, remote accounts and the address book
 * batch that counts the contact activity). Plain HTTP on 127.0.0.1; one user, who signs in with
 * login and password (basic authentication) or with a token ("NWB token=..." header). Not the
 * real service: it keeps its state in memory and answers in the XML forms the client reads.
 *
 * Start: new UserDirectoryServer(0, "alice", "secret", "tok-123").setSyncUrl(url).start();
 * base URL: getBaseUrl() + "ud" is the ServiceUrl.
 */
package stubs.userdirectory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserDirectoryServer {

    private final String login;
    private final String password;
    private final String token;
    private final HttpServer server;
    private String syncUrl = "http://127.0.0.1:1/sync";
    private String pushToken;
    private final List<String> pushTokens = Collections.synchronizedList(new ArrayList<String>());
    private int contactCount = 0;
    private final List<Long> contactChanges = new CopyOnWriteArrayList<Long>();
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final Map<String, Map<String, String>> deviceAgents = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    private int nextAgent = 1;

    public UserDirectoryServer(int port, String login, String password, String token) throws IOException {
        this.login = login;
        this.password = password;
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/ud", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", e.toString());
                }
            }
        });
    }

    public UserDirectoryServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The user-directory service URL. */
    public String getServiceUrl() {
        return getBaseUrl() + "ud";
    }

    /** The SyncML server the deployment answer names. */
    public UserDirectoryServer setSyncUrl(String url) {
        syncUrl = url;
        return this;
    }

    /** The contacts the address book holds, as the storage summary counts them. */
    public void setContactCount(int count) {
        contactCount = count;
    }

    /** Records a change of a contact of the address book at that time (ms). */
    public void addContactChange(long time) {
        contactChanges.add(time);
    }

    /** The push token the device agent registered last. */
    public String getPushToken() {
        return pushToken;
    }

    /** Every push token the device agents registered, in order. */
    public List<String> getPushTokens() {
        return new ArrayList<String>(pushTokens);
    }

    /** "METHOD path" of every request, in order. */
    public List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    private boolean authorized(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            return false;
        }
        if (auth.startsWith("Basic ")) {
            String decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            return decoded.equals(login + ":" + password);
        }
        Matcher m = Pattern.compile("token=\"([^\"]*)\"").matcher(auth);
        return m.find() && token != null && token.equals(m.group(1));
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        requests.add(method + " " + path);
        String base = getServiceUrl();
        if (path.equals("/ud/deployment")) {
            send(exchange, 200, "text/xml", "<deployment><provisionningUrl>" + base + "/provisioning</provisionningUrl>"
                    + "<forgotPasswordUrl>" + base + "/forgotpassword</forgotPasswordUrl><dmService>" + base + "/dm</dmService>"
                    + "<syncMlService>" + syncUrl + "</syncMlService></deployment>");
            return;
        }
        if (path.equals("/ud/dm")) {
            // The device key is asked with the app's key (x-vox-key), not the user's credentials.
            send(exchange, 200, "text/plain", "DEVICEKEY-1");
            return;
        }
        if (!authorized(exchange)) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ud\"");
            send(exchange, 401, "text/plain", "unauthorized");
            return;
        }
        if (path.equals("/ud") || path.equals("/ud/")) {
            send(exchange, 200, "text/xml", "<userResponse><user uri=\"" + base + "/users/1\"/></userResponse>");
        } else if (path.equals("/ud/users/1")) {
            send(exchange, 200, "text/xml", "<User etag=\"1\"><login>" + login + "</login><email>" + login + "@example.com</email>"
                    + "<cosId>1</cosId><userStatus>ACTIVE</userStatus><deviceAgent>" + base + "/users/1/deviceagents</deviceAgent>"
                    + "<summary>" + base + "/users/1/summary</summary><account>" + base + "/users/1/accounts</account>"
                    + "<services><service uri=\"" + base + "/users/1/services/ab\" data-uri=\"" + base + "/users/1/addressbook\">"
                    + "<serviceStatus>ACTIVE</serviceStatus><serviceType>ADDRESSBOOK</serviceType></service></services></User>");
        } else if (path.equals("/ud/users/1/deviceagents")) {
            if (method.equals("POST")) {
                String id;
                synchronized (deviceAgents) {
                    id = String.valueOf(nextAgent++);
                    deviceAgents.put(id, form(body));
                }
                exchange.getResponseHeaders().add("Location", base + "/users/1/deviceagents/" + id);
                send(exchange, 201, "text/xml", "<deviceAgent uri=\"" + base + "/users/1/deviceagents/" + id + "\"/>");
            } else {
                StringBuilder b = new StringBuilder("<deviceAgents>");
                synchronized (deviceAgents) {
                    for (Map.Entry<String, Map<String, String>> e : deviceAgents.entrySet()) {
                        Map<String, String> a = e.getValue();
                        b.append("<deviceAgent uri=\"").append(base).append("/users/1/deviceagents/").append(e.getKey())
                                .append("\" etag=\"1\"><label>").append(value(a, "label")).append("</label><deviceId>")
                                .append(value(a, "deviceId")).append("</deviceId><appId>").append(value(a, "appId"))
                                .append("</appId><deviceType>").append(value(a, "deviceType")).append("</deviceType></deviceAgent>");
                    }
                }
                send(exchange, 200, "text/xml", b.append("</deviceAgents>").toString());
            }
        } else if (path.startsWith("/ud/users/1/deviceagents/")) {
            Map<String, String> update = form(body);
            if (update.containsKey("addressToken")) {
                pushToken = update.get("addressToken");
                pushTokens.add(pushToken);
            }
            Map<String, String> agent = deviceAgents.get(path.substring(path.lastIndexOf('/') + 1));
            if (agent != null) {
                agent.putAll(update);
            }
            send(exchange, 200, "text/xml", "<deviceAgent/>");
        } else if (path.equals("/ud/users/1/summary")) {
            send(exchange, 200, "text/xml", "<summary><contactNb>" + contactCount + "</contactNb><contactNoAccountNb>0</contactNoAccountNb>"
                    + "<eventNb>0</eventNb><usedSpace>" + (contactCount * 100) + "</usedSpace><availableSpace>1000000</availableSpace></summary>");
        } else if (path.equals("/ud/users/1/accounts")) {
            send(exchange, 200, "text/xml", "<accounts/>");
        } else if (path.endsWith("/batch")) {
            send(exchange, 200, "text/xml", batch(URLDecoder.decode(body, "UTF-8")));
        } else {
            send(exchange, 404, "text/plain", "not found " + path + (query != null ? "?" + query : ""));
        }
    }

    /**
     * The batch of address book queries: each query's filter date ("modificationDate GTE date")
     * gives the number of contacts changed since then, in the Content-Range header.
     */
    private String batch(String body) {
        // Service descriptions (qGet... queries) or address book counts.
        StringBuilder b = new StringBuilder("<batch-result><queries>");
        Matcher q = Pattern.compile("\"name\":\"([^\"]*)\"[^}]*?\"uri\":\"([^\"]*)\"").matcher(body);
        String base = getServiceUrl();
        while (q.find()) {
            if (q.group(1).startsWith("qGet")) {
                // A service description: only the address book has one here.
                b.append("<query name=\"").append(q.group(1)).append("\"><status>")
                        .append(q.group(1).equals("qGetAddressbookUrl") ? "200" : "404").append("</status><body>");
                if (q.group(1).equals("qGetAddressbookUrl")) {
                    b.append("<addressbook><contacts uri=\"").append(base).append("/users/1/addressbook/contacts\"/>")
                            .append("<aggContacts uri=\"").append(base).append("/users/1/addressbook/aggcontacts\"/>")
                            .append("<groups uri=\"").append(base).append("/users/1/addressbook/groups\"/>")
                            .append("<combinedList uri=\"").append(base).append("/users/1/addressbook/combined\"/></addressbook>");
                }
                b.append("</body></query>");
                continue;
            }
            long since = sinceOf(q.group(2));
            int count = 0;
            for (Long change : contactChanges) {
                if (change >= since) {
                    count++;
                }
            }
            b.append("<query name=\"").append(q.group(1)).append("\"><status>200</status><response-headers><response-header>")
                    .append("<name>Content-Range</name><value>items 0-1/").append(count)
                    .append("</value></response-header></response-headers><body/></query>");
        }
        return b.append("</queries></batch-result>").toString();
    }

    private static long sinceOf(String uri) {
        Matcher m = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})").matcher(uri);
        if (!m.find()) {
            return 0;
        }
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
        return c.getTimeInMillis();
    }

    private static String value(Map<String, String> map, String key) {
        String v = map.get(key);
        return v == null ? "" : v;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (body == null || body.isEmpty()) {
            return map;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
