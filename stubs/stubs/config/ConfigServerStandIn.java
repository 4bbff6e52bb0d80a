/*
 * Stand-in for the SNC config server the app downloads its config from (ApiConfigUpdater): not
 * the real service, a plain local HTTP server on 127.0.0.1 that serves the files of one folder.
 * GET /config/<name> answers the file <folder>/<name> (the SNC file of an operator such as
 * "default" or "mct", the carriers file, the client config file) or 404. It keeps the paths it
 * was asked for. Start: new ConfigServerStandIn(8087, folder).start(); the app's
 * R.string.snc_config_url (http://127.0.0.1:8087/config) points at it. stop() ends it.
 * From the command line: java stubs.config.ConfigServerStandIn <port> <folder>.
 */
package stubs.config;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigServerStandIn implements HttpHandler {

    private final HttpServer server;
    private final File folder;
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    public ConfigServerStandIn(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config", this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The paths asked for, in order. */
    public List<String> getRequests() {
        return requests;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String name = path.substring("/config".length()).replaceAll("^/+", "");
        File file = new File(folder, name);
        boolean found = !name.isEmpty() && !name.contains("..") && file.isFile();
        byte[] body = found ? Files.readAllBytes(file.toPath()) : ("no such config: " + name).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", found ? "text/xml" : "text/plain");
        exchange.sendResponseHeaders(found && "GET".equals(exchange.getRequestMethod()) ? 200 : 404, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        ConfigServerStandIn server = new ConfigServerStandIn(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("config server on 127.0.0.1:" + args[0] + " serving " + args[1]);
    }
}
