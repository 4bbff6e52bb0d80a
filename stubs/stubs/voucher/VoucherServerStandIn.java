/*
 * Stand-in for the voucher server that MctVoucherEntryActivity asks (through VoucherHandler) before
 * the new phone may pair: not the real service, a plain local HTTP server on 127.0.0.1. The
 * voucher is a purchase check, so this stand-in ALWAYS refuses: every GET /voucher/<code> answers
 * 404 with {"valid":false}. It counts the requests it got.
 * Start: new VoucherServerStandIn(8089).start(); the app's R.string.mct_voucher_server_url
 * (http://127.0.0.1:8089/voucher) points at it. stop() ends it.
 */
package stubs.voucher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class VoucherServerStandIn implements HttpHandler {

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    public VoucherServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/voucher", this);
    }

    public VoucherServerStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for mct_voucher_server_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/voucher";
    }

    public int getRequestCount() {
        return requests.get();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String path = exchange.getRequestURI().getPath();
        String code = path.length() > "/voucher/".length() ? path.substring("/voucher/".length()) : "";
        byte[] body = ("{\"valid\":false,\"code\":\"" + code.replace("\"", "") + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(404, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
