/*
 * Stand-in of the user-directory server the device service talks to (user root, deployment,
 * user info, device key, device agents, storage summary, remote accounts and the address book
 * batch that counts the contact activity). Plain HTTP on 127.0.0.1; one user, who signs in with
 * login and password (basic authentication) or with a token ("NWB token=..." header). Not the
 * real service: it keeps its state in memory and answers in the XML forms the client reads, each
 * answer computed from the request and that state: the device key from the app key sent, the
 * profile of the user who signed in, the device agents registered, the remote accounts added, the
 * storage its address book takes against the quota it is given, the contacts in the range asked.
 *
 * Start: new UserDirectoryServer(0, "alice", "secret", "tok-123", 1000000).setSyncUrl(url).start();
 * getServiceUrl() is the ServiceUrl.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserDirectoryServer {

    /** A contact of the address book: its vCard and when it was last changed (ms). */
    private static final class Contact {
        final String card;
        final long modified;

        Contact(String card, long modified) {
            this.card = card;
            this.modified = modified;
        }
    }

    private final String login;
    private final String password;
    private final String token;
    private final long quota;
    private final HttpServer server;
    private String syncUrl = "http://127.0.0.1:1/sync";
    private final List<String> pushTokens = new CopyOnWriteArrayList<String>();
    private final List<Contact> contacts = new CopyOnWriteArrayList<Contact>();
    private final List<String[]> remoteAccounts = new CopyOnWriteArrayList<String[]>();
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final Map<String, String> deviceKeys = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, Map<String, String>> deviceAgents = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    private int nextAgent = 1;

    /** quota: the bytes the user's address book may take. */
    public UserDirectoryServer(int port, String login, String password, String token, long quota) throws IOException {
        this.login = login;
        this.password = password;
        this.token = token;
        this.quota = quota;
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

    /** The user-directory service URL. */
    public String getServiceUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ud";
    }

    /** The SyncML server the deployment answer names. */
    public UserDirectoryServer setSyncUrl(String url) {
        syncUrl = url;
        return this;
    }

    /** Puts a contact (vCard) in the user's address book, last changed at that time (ms). */
    public void addContact(String card, long modified) {
        contacts.add(new Contact(card, modified));
    }

    /** Adds a remote account (another address book of the user) by its name and type. */
    public void addRemoteAccount(String name, String type) {
        remoteAccounts.add(new String[] {name, type});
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
            deviceKey(exchange, form(query));
            return;
        }
        if (!authorized(exchange)) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ud\"");
            send(exchange, 401, "text/plain", "unauthorized");
            return;
        }
        // the signed-in user's resources
        String user = base + "/users/" + login;
        String userPath = "/ud/users/" + login;
        if (path.equals("/ud") || path.equals("/ud/")) {
            send(exchange, 200, "text/xml", "<userResponse><user uri=\"" + user + "\"/></userResponse>");
        } else if (path.equals(userPath)) {
            String profile = "<login>" + login + "</login><cosId>1</cosId><userStatus>ACTIVE</userStatus>"
                    + "<deviceAgent>" + user + "/deviceagents</deviceAgent><summary>" + user + "/summary</summary>"
                    + "<account>" + user + "/accounts</account><services><service uri=\"" + user + "/services/ab\" data-uri=\""
                    + user + "/addressbook\"><serviceStatus>ACTIVE</serviceStatus><serviceType>ADDRESSBOOK</serviceType>"
                    + "</service></services>";
            send(exchange, 200, "text/xml", "<User etag=\"" + Integer.toHexString(profile.hashCode()) + "\">" + profile + "</User>");
        } else if (path.equals(userPath + "/deviceagents")) {
            if (method.equals("POST")) {
                String id;
                Map<String, String> agent = form(body);
                synchronized (deviceAgents) {
                    id = String.valueOf(nextAgent++);
                    deviceAgents.put(id, agent);
                }
                if (agent.containsKey("addressToken")) {
                    pushTokens.add(agent.get("addressToken"));
                }
                exchange.getResponseHeaders().add("Location", user + "/deviceagents/" + id);
                send(exchange, 201, "text/xml", "<deviceAgent uri=\"" + user + "/deviceagents/" + id + "\"/>");
            } else {
                StringBuilder b = new StringBuilder("<deviceAgents>");
                synchronized (deviceAgents) {
                    for (Map.Entry<String, Map<String, String>> e : deviceAgents.entrySet()) {
                        Map<String, String> a = e.getValue();
                        b.append("<deviceAgent uri=\"").append(user).append("/deviceagents/").append(e.getKey())
                                .append("\" etag=\"").append(Integer.toHexString(a.hashCode())).append("\"><label>")
                                .append(value(a, "label")).append("</label><deviceId>")
                                .append(value(a, "deviceId")).append("</deviceId><appId>").append(value(a, "appId"))
                                .append("</appId><deviceType>").append(value(a, "deviceType")).append("</deviceType></deviceAgent>");
                    }
                }
                send(exchange, 200, "text/xml", b.append("</deviceAgents>").toString());
            }
        } else if (path.startsWith(userPath + "/deviceagents/")) {
            Map<String, String> agent = deviceAgents.get(path.substring(path.lastIndexOf('/') + 1));
            if (agent == null) {
                send(exchange, 404, "text/plain", "no device agent " + path);
                return;
            }
            Map<String, String> update = form(body);
            if (update.containsKey("addressToken")) {
                pushTokens.add(update.get("addressToken"));
            }
            agent.putAll(update);
            send(exchange, 200, "text/xml", "<deviceAgent/>");
        } else if (path.equals(userPath + "/summary")) {
            long used = 0;
            for (Contact contact : contacts) {
                used += contact.card.getBytes(StandardCharsets.UTF_8).length;
            }
            // the address book keeps no source account with a contact: each is one without an account
            send(exchange, 200, "text/xml", "<summary><contactNb>" + contacts.size() + "</contactNb><contactCombinedNb>"
                    + contacts.size() + "</contactCombinedNb><contactNoAccountNb>" + contacts.size() + "</contactNoAccountNb><usedSpace>" + used + "</usedSpace><availableSpace>"
                    + Math.max(0, quota - used) + "</availableSpace></summary>");
        } else if (path.equals(userPath + "/accounts")) {
            StringBuilder b = new StringBuilder("<accounts>");
            for (String[] account : remoteAccounts) {
                b.append("<account><name>").append(account[0]).append("</name><type>").append(account[1]).append("</type></account>");
            }
            send(exchange, 200, "text/xml", b.append("</accounts>").toString());
        } else if (path.endsWith("/batch")) {
            send(exchange, 200, "text/xml", batch(URLDecoder.decode(body, "UTF-8"), user));
        } else {
            send(exchange, 404, "text/plain", "not found " + path + (query != null ? "?" + query : ""));
        }
    }

    /**
     * The device key of the app key sent (action=getdevicekey, x-vox-key "maker - product -
     * platform_version_screen - ..."): one key per platform and screen, given in the order asked.
     */
    private void deviceKey(HttpExchange exchange, Map<String, String> params) throws IOException {
        String[] appKey = value(params, "x-vox-key").split(" - ");
        if (!"getdevicekey".equals(params.get("action")) || appKey.length < 3) {
            send(exchange, 404, "text/plain", "no device key for " + params);
            return;
        }
        String key;
        synchronized (deviceKeys) {
            key = deviceKeys.get(appKey[2]);
            if (key == null) {
                key = "DEVICEKEY-" + (deviceKeys.size() + 1);
                deviceKeys.put(appKey[2], key);
            }
        }
        send(exchange, 200, "text/plain", key);
    }

    /**
     * The batch of address book queries. A service description (qGet... query) is known for the
     * address book only. A contacts query ("modificationDate GTE date", maybe "icon IS NOT NULL",
     * range=first-last) answers the total of the contacts it matches in Content-Range and those of
     * the range asked, the last changed first.
     */
    private String batch(String body, String user) {
        StringBuilder b = new StringBuilder("<batch-result><queries>");
        Matcher q = Pattern.compile("\"name\":\"([^\"]*)\"[^}]*?\"uri\":\"([^\"]*)\"").matcher(body);
        while (q.find()) {
            if (q.group(1).startsWith("qGet")) {
                b.append("<query name=\"").append(q.group(1)).append("\"><status>")
                        .append(q.group(1).equals("qGetAddressbookUrl") ? "200" : "404").append("</status><body>");
                if (q.group(1).equals("qGetAddressbookUrl")) {
                    b.append("<addressbook><contacts uri=\"").append(user).append("/addressbook/contacts\"/>")
                            .append("<aggContacts uri=\"").append(user).append("/addressbook/aggcontacts\"/>")
                            .append("<groups uri=\"").append(user).append("/addressbook/groups\"/>")
                            .append("<combinedList uri=\"").append(user).append("/addressbook/combined\"/></addressbook>");
                }
                b.append("</body></query>");
                continue;
            }
            String uri = q.group(2);
            long since = sinceOf(uri);
            boolean withIcon = uri.replace('+', ' ').contains("icon IS NOT NULL");
            List<Contact> found = new ArrayList<Contact>();
            for (Contact contact : contacts) {
                if (contact.modified >= since && (!withIcon || hasPhoto(contact))) {
                    found.add(contact);
                }
            }
            Collections.sort(found, new Comparator<Contact>() {
                @Override
                public int compare(Contact a, Contact c) {
                    return Long.compare(c.modified, a.modified);
                }
            });
            Matcher range = Pattern.compile("range=(\\d+)-(\\d+)").matcher(uri);
            boolean ranged = range.find();
            int first = ranged ? Integer.parseInt(range.group(1)) : 0;
            int last = Math.min(ranged ? Integer.parseInt(range.group(2)) : Integer.MAX_VALUE, found.size() - 1);
            String contentRange = first > last ? "items */" + found.size() : "items " + first + "-" + last + "/" + found.size();
            b.append("<query name=\"").append(q.group(1)).append("\"><status>200</status><response-headers><response-header>")
                    .append("<name>Content-Range</name><value>").append(contentRange)
                    .append("</value></response-header></response-headers><body><contacts>");
            for (int i = first; i <= last; i++) {
                Contact contact = found.get(i);
                b.append("<contact><modificationDate>").append(iso(contact.modified)).append("</modificationDate>");
                if (hasPhoto(contact)) {
                    int id = contacts.indexOf(contact) + 1;
                    b.append("<icon direct-uri=\"").append(user).append("/addressbook/contacts/").append(id)
                            .append("/icon\" etag=\"").append(Integer.toHexString(contact.card.hashCode())).append("\"/>");
                }
                b.append("</contact>");
            }
            b.append("</contacts></body></query>");
        }
        return b.append("</queries></batch-result>").toString();
    }

    private static boolean hasPhoto(Contact contact) {
        return Pattern.compile("^PHOTO[;:]", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(contact.card).find();
    }

    private static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static long sinceOf(String uri) {
        Matcher m = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})").matcher(uri);
        if (!m.find()) {
            return 0;
        }
        java.util.Calendar c = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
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
