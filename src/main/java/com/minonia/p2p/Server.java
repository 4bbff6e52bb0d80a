package com.minonia.p2p;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.handlers.server.Authenticate;
import com.minonia.p2p.handlers.server.GeneratePin;
import com.minonia.p2p.handlers.server.GetAggregatedContacts;
import com.minonia.p2p.handlers.server.GetApplicationShortcuts;
import com.minonia.p2p.handlers.server.GetCalls;
import com.minonia.p2p.handlers.server.GetCapabilities;
import com.minonia.p2p.handlers.server.GetContactCards;
import com.minonia.p2p.handlers.server.GetContacts;
import com.minonia.p2p.handlers.server.GetDataCollection;
import com.minonia.p2p.handlers.server.GetDeviceInfo;
import com.minonia.p2p.handlers.server.GetFeedbackScore;
import com.minonia.p2p.handlers.server.GetGlobalStatus;
import com.minonia.p2p.handlers.server.GetItemContent;
import com.minonia.p2p.handlers.server.GetItemContentChunked;
import com.minonia.p2p.handlers.server.GetItemThumb;
import com.minonia.p2p.handlers.server.GetItems;
import com.minonia.p2p.handlers.server.GetItemsAsZip;
import com.minonia.p2p.handlers.server.GetMessageAttachments;
import com.minonia.p2p.handlers.server.GetMessages;
import com.minonia.p2p.handlers.server.GetPing;
import com.minonia.p2p.handlers.server.GetRawContent;
import com.minonia.p2p.handlers.server.GetRawStream;
import com.minonia.p2p.handlers.server.GetSettings;
import com.minonia.p2p.handlers.server.GetSourceInfo;
import com.minonia.p2p.handlers.server.GetStorageSpace;
import com.minonia.p2p.handlers.server.GetVCards;
import com.minonia.p2p.handlers.server.ResponseHandler;
import com.minonia.p2p.handlers.server.SetGlobalStatus;
import com.minonia.p2p.handlers.server.SetInventoryFilter;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * The source side of a transfer: an HTTP server (HTTPS on the next port) whose paths are
 * answered by the handlers of com.minonia.p2p.handlers.server. Until a PIN has been generated
 * through /generatepin every request is allowed; afterwards the other paths need the PIN in the
 * token header, and /authenticate checks a PIN sent in the pin header.
 */
public class Server extends Engine {

    public static final int VERSION = 4;

    /** Told before each GET and each PUT or POST is answered. */
    public interface HTTPMethodProcessingListener {
        void beforeGet();

        void beforePut();
    }

    private HttpEngine httpEngine;
    private IServerCallback callback;
    private HTTPMethodProcessingListener processingListener;
    private volatile long lastCallTime;
    private volatile String pin;

    public Server(IConfiguration configuration, ILogging logging) {
        super(configuration, logging);
    }

    public final void setProcessingListener(HTTPMethodProcessingListener listener) {
        this.processingListener = listener;
    }

    public final synchronized void start(int port, IServerCallback serverCallback) throws P2PException {
        if (httpEngine != null) {
            throw new P2PException("Server already started");
        }
        this.callback = serverCallback;
        HttpEngine engine = new HttpEngine() {
            @Override
            protected Response serve(String method, String uri, Map<String, String> headers, Map<String, String> parameters) {
                return Server.this.serve(method, uri, headers, parameters);
            }
        };
        try {
            engine.start(port);
        } catch (IOException e) {
            throw new P2PException(e);
        }
        httpEngine = engine;
        logging.info("server listening on port " + engine.getListeningPort());
    }

    public final synchronized void stop() {
        if (httpEngine != null) {
            httpEngine.stop();
            httpEngine = null;
        }
    }

    /** The HTTP port; HTTPS listens on the next one. */
    public final synchronized int getPort() {
        return httpEngine == null ? 0 : httpEngine.getListeningPort();
    }

    /** The IPv4 address a peer on the local network reaches this device at. */
    public final String getAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            logging.debug("getAddress: " + e);
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    /** Time (ms) of the last request, 0 before the first one. */
    public final long getLastCallTime() {
        return lastCallTime;
    }

    final HttpEngine.Response serve(String method, String uri, Map<String, String> headers, Map<String, String> parameters) {
        lastCallTime = System.currentTimeMillis();
        HTTPMethodProcessingListener listener = processingListener;
        if (listener != null) {
            if ("GET".equals(method)) {
                listener.beforeGet();
            } else if ("PUT".equals(method) || "POST".equals(method)) {
                listener.beforePut();
            }
        }
        String path = uri.toLowerCase(Locale.US);
        if ("/generatepin".equals(path)) {
            GeneratePin handler = new GeneratePin(logging, configuration, callback, encryption, headers, parameters);
            HttpEngine.Response response = handler.handle(this);
            if (handler.getPin() != null) {
                pin = handler.getPin();
            }
            return response;
        }
        ResponseHandler handler = createHandler(path, headers, parameters);
        if (handler == null) {
            logging.info("no handler for " + uri);
            return new HttpEngine.Response(HttpStatus.NOT_FOUND, "text/plain", HttpStatus.NOT_FOUND.getDescription());
        }
        return handler.handle(this);
    }

    /** The routing table: the handler for each path (lower case), null for an unknown path. */
    private ResponseHandler createHandler(String path, Map<String, String> headers, Map<String, String> parameters) {
        final String token = pin;
        switch (path) {
            case "/authenticate":
                return new Authenticate(logging, configuration, callback, encryption, pin, headers);
            case "/getitems":
                return new GetItems(logging, configuration, callback, token, encryption, false, headers, parameters);
            case "/getitemcontent":
                return new GetItemContent(logging, configuration, callback, token, encryption, headers, parameters);
            case "/getitemcontentchunked":
                return new GetItemContentChunked(logging, configuration, callback, token, encryption, headers, parameters);
            case "/getitemthumb":
                return new GetItemThumb(logging, configuration, callback, token, encryption, headers, parameters);
            case "/getitemszipped":
                return new GetItemsAsZip(logging, configuration, callback, token, encryption, headers, parameters);
            case "/getrawcontent":
                return new GetRawContent(logging, configuration, callback, token, encryption, headers, parameters);
            case "/getrawstream":
                return new GetRawStream(logging, configuration, callback, token, encryption, headers, parameters);
            case "/getmessages":
                return new GetMessages(logging, configuration, callback, token, encryption, headers);
            case "/getmessageattachments":
                return new GetMessageAttachments(logging, configuration, callback, token, encryption, headers);
            case "/getglobalstatus":
                return new GetGlobalStatus(logging, configuration, callback, token, encryption, headers, parameters);
            case "/setglobalstatus":
                return new SetGlobalStatus(logging, configuration, callback, token, encryption, headers);
            case "/getfeedbackscore":
                return new GetFeedbackScore(logging, configuration, callback, token, encryption, headers, parameters);
            case "/getsourceinfo":
                return new GetSourceInfo(logging, configuration, callback, token, encryption, headers);
            case "/getsettings":
                return new GetSettings(logging, configuration, callback, token, encryption, headers, parameters);
            case "/getcalls":
                return new GetCalls(logging, configuration, callback, token, encryption, headers);
            case "/getcontacts":
                return new GetContacts(logging, configuration, callback, token, encryption, headers);
            case "/getcontactcards":
                return new GetContactCards(logging, configuration, callback, token, encryption, headers);
            case "/getvcards":
                return new GetVCards(logging, configuration, callback, token, encryption, headers);
            case "/getaggregatedcontacts":
                return new GetAggregatedContacts(logging, configuration, callback, token, encryption, headers);
            case "/getapplicationshortcuts":
                return new GetApplicationShortcuts(logging, configuration, callback, token, encryption, headers);
            case "/getcapabilities":
                return new GetCapabilities(logging, configuration, callback, token, encryption, headers, parameters);
            case "/getdatacollection":
                return new GetDataCollection(logging, configuration, callback, token, encryption, headers, parameters);
            case "/getdeviceinfo":
                return new GetDeviceInfo(logging, configuration, callback, token, encryption, headers);
            case "/getping":
                return new GetPing(logging, configuration, callback, token, encryption, headers, parameters);
            case "/getstoragespace":
                return new GetStorageSpace(logging, configuration, callback, token, encryption, headers);
            case "/setinventoryfilter":
                return new SetInventoryFilter(logging, configuration, callback, token, encryption, headers);
            default:
                return null;
        }
    }
}
