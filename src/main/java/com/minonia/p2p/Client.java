package com.minonia.p2p;

import com.minonia.p2p.callbacks.IDataCollectionCallback;
import com.minonia.p2p.callbacks.IFeedbackScoreCallback;
import com.minonia.p2p.callbacks.IGetApplicationShortcutsCallback;
import com.minonia.p2p.callbacks.IGetCallsCallback;
import com.minonia.p2p.callbacks.IGetContactsCardsCallback;
import com.minonia.p2p.callbacks.IGetItemCallback;
import com.minonia.p2p.callbacks.IGetMessageAttachmentsCallback;
import com.minonia.p2p.callbacks.IGetMessagesCallback;
import com.minonia.p2p.callbacks.IGetSettingsCallback;
import com.minonia.p2p.callbacks.IGetSourceInfoCallback;
import com.minonia.p2p.callbacks.IItemCollectionCallback;
import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.callbacks.IRemoteAddressProvider;
import com.minonia.p2p.callbacks.IServiceCollectionCallback;
import com.minonia.p2p.callbacks.IServiceInventoryCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Progress;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.events.SourceInfo;
import com.minonia.p2p.handlers.client.CallbackRequestHandler;
import com.minonia.p2p.handlers.client.GetFeedbackScore;
import com.minonia.p2p.handlers.client.GetItem;
import com.minonia.p2p.handlers.client.GetItems;
import com.minonia.p2p.handlers.client.GetMessageAttachments;
import com.minonia.p2p.handlers.client.GetMessages;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.utilities.MinoniaIOUtils;
import com.minonia.p2p.utilities.Utilities;
import com.minonia.p2p.utilities.Version;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

/**
 * The target side of a transfer: asks the source's Server for its inventory, items, status and
 * the rest. Every request runs on the calling thread and reports through its callback before
 * the method returns.
 */
public class Client extends Engine {

    public static final int VERSION = 4;
    static final int DEFAULT_TIMEOUT = 10000;

    /** Told when the server answered while waitForRequest was waiting. */
    public interface WaitCallback {
        void taskFinished();
    }

    public int maxRetries = 24;
    public int retryDelaySeconds = 5;

    private IRemoteAddressProvider remoteAddressProvider;
    private volatile String token;

    public Client(IConfiguration configuration, ILogging logging) {
        super(configuration, logging);
    }

    public final void setRemoteAddressProvider(IRemoteAddressProvider provider) {
        this.remoteAddressProvider = provider;
    }

    public final InetSocketAddress getRemoteAddress() {
        return remoteAddressProvider == null ? null : remoteAddressProvider.getRemoteAddress();
    }

    /** The protocol versions the peers announced, by peer address. */
    public static final class VersionRegistry {
        private final Map<InetSocketAddress, Version> versions = new java.util.HashMap<InetSocketAddress, Version>();

        final synchronized void put(InetSocketAddress device, Version version) {
            versions.put(device, version);
        }

        /** The major version the device announced, 0 if it announced none. */
        public synchronized int getVersion(InetSocketAddress device) {
            Version v = versions.get(device);
            return v == null ? 0 : v.getMajor();
        }
    }

    private final VersionRegistry versionRegistry = new VersionRegistry();

    public final VersionRegistry getVersionRegistry() {
        InetSocketAddress device = getRemoteAddress();
        if (device != null) {
            versionRegistry.put(device, getRemoteVersion());
        }
        return versionRegistry;
    }

    /** The peer this client talks to. */
    public final InetSocketAddress getRemoteDevice() {
        return getRemoteAddress();
    }

    public final Version getMinVersion() {
        return new Version("1");
    }

    public final Version getMaxVersion() {
        return new Version(String.valueOf(VERSION));
    }

    private IPeer peer() {
        final InetSocketAddress address = getRemoteAddress();
        return new IPeer() {
            @Override
            public String getAddress() {
                return address.getHostString();
            }

            @Override
            public int getPort() {
                return address.getPort();
            }
        };
    }

    private void run(CallbackRequestHandler handler) {
        handler.setCompatibilityCallback(this);
        handler.run();
    }

    /** Asks the server for a PIN (it shows the code to its user). */
    public final void requestPin(int timeout, final IMessageCallback callback) {
        new ReportingRequest("/generatePin", timeout, e -> callback.onError(e), () -> callback.onUnauthorized()) {
            @Override
            void onResponse(int code, HttpURLConnection connection) throws Exception {
                expect(code, HttpStatus.OK);
                callback.onSuccess();
            }
        }.run();
    }

    /**
     * Sends the PIN the user typed (its md5 when the configuration hashes PINs). When the server
     * accepts it, later requests carry it as their token.
     */
    public final void authenticate(final String pin, int timeout, final IMessageCallback callback) {
        new ReportingRequest("/authenticate", timeout, e -> callback.onError(e), () -> callback.onUnauthorized()) {
            @Override
            void onResponse(int code, HttpURLConnection connection) throws Exception {
                if (code == HttpStatus.FORBIDDEN.getRequestStatus()) {
                    callback.onUnauthorized();
                    return;
                }
                if (code != HttpStatus.ACCEPTED.getRequestStatus() && code != HttpStatus.OK.getRequestStatus()) {
                    throw new P2PHttpException(code, connection.getResponseMessage());
                }
                Client.this.token = pin;
                callback.onSuccess();
            }
        }.header("pin", configuration.isPinHashed() ? Utilities.md5Hex(pin) : pin).run();
    }

    /** The inventory, limit items a page; userInventory (if any) tells which categories. */
    public final void requestItems(int itemsPerPage, String userInventory, int firstRequestId, boolean partialClient,
            IItemCollectionCallback callback) {
        run(new GetItems(logging, configuration, peer(), token, encryption, userInventory, DEFAULT_TIMEOUT, null,
                itemsPerPage, false, callback));
    }

    /** The items of the folder (or category) fileName. */
    public final void requestUserInventoryItems(String userInventory, int limit, String fileName, int offset,
            boolean partialClient, IItemCollectionCallback callback) {
        run(new GetItems(logging, configuration, peer(), token, encryption, userInventory, DEFAULT_TIMEOUT, fileName,
                limit, false, callback));
    }

    public final void getFolder(int transferType, String path, int timeout, boolean refresh, IItemCollectionCallback callback) {
        run(new GetItems(logging, configuration, peer(), token, encryption, timeout, path, 0, refresh, callback));
    }

    /** Reports the category counts of the inventory, also while it is not complete. */
    public final void requestPartialInventory(int itemsPerPage, String userInventory, final IServiceInventoryCallback callback) {
        run(new GetItems(logging, configuration, peer(), token, encryption, userInventory, DEFAULT_TIMEOUT, null,
                itemsPerPage, false, new IItemCollectionCallback() {
                    @Override
                    public void onSuccess(ItemCollection collection) {
                        callback.onSuccess(collection.getInventory());
                    }

                    @Override
                    public void onError(P2PException e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onProgressMessage(int percents, String partialInventory) {
                        callback.onSuccess(partialInventory);
                    }

                    @Override
                    public void onProgress(int percents, Progress progress) {
                    }

                    @Override
                    public void onUnauthorized() {
                        callback.onUnauthorized();
                    }
                }));
    }

    /** Asks for the named collection, partialSize items at a time; progress is reported. */
    public final void requestCollection(int timeout, int partialSize, String collectionName,
            final IServiceCollectionCallback callback) {
        run(new GetItems(logging, configuration, peer(), token, encryption, timeout, collectionName, partialSize, false,
                new IItemCollectionCallback() {
                    @Override
                    public void onSuccess(ItemCollection collection) {
                        callback.onProgress(100, null);
                    }

                    @Override
                    public void onError(P2PException e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onProgressMessage(int percents, String partialInventory) {
                        callback.onProgress(percents, null);
                    }

                    @Override
                    public void onProgress(int percents, Progress progress) {
                        callback.onProgress(percents, progress);
                    }

                    @Override
                    public void onUnauthorized() {
                        callback.onUnauthorized();
                    }
                }));
    }

    /** The content of an item. */
    public final void getItem(Item item, int transferType, IGetItemCallback callback) {
        run(new GetItem(logging, configuration, peer(), token, null, encryption, DEFAULT_TIMEOUT, item, callback));
    }

    public final void requestFeedbackScore(int timeout, IFeedbackScoreCallback callback) {
        run(new GetFeedbackScore(logging, configuration, peer(), token, encryption, timeout, callback));
    }

    public final void getMessages(int timeout, String messageType, IGetMessagesCallback callback) {
        run(new GetMessages(logging, configuration, peer(), token, encryption, timeout, messageType, callback));
    }

    public final void getMessageAttachments(int timeout, IGetMessageAttachmentsCallback callback) {
        run(new GetMessageAttachments(logging, configuration, peer(), token, encryption, timeout, callback));
    }

    /** Tells the server the transfer's status. */
    public final void sendStatus(Status status, int timeout, final IMessageCallback callback) {
        new ReportingRequest("/setglobalstatus", timeout, e -> callback.onError(e), () -> callback.onUnauthorized()) {
            @Override
            void onResponse(int code, HttpURLConnection connection) throws Exception {
                expect(code, HttpStatus.ACCEPTED);
                callback.onSuccess();
            }

            @Override
            void onTimeout() {
                callback.onTimeout();
            }
        }.header("status", status.toString()).run();
    }

    /** Sends this side's source info and receives the server's. */
    public final void getSourceInfo(int timeout, final IGetSourceInfoCallback callback) {
        String own = "";
        try {
            SourceInfo target = callback.getTargetSourceInfo();
            if (target != null) {
                own = new String(Base64.encodeBase64(target.asJson().toString().getBytes("UTF-8")), "US-ASCII");
            }
        } catch (Exception e) {
            logging.debug("getSourceInfo: own source info not sent: " + e);
        }
        new ReportingRequest("/getsourceinfo", timeout, e -> callback.onError(e), () -> callback.onUnauthorized()) {
            @Override
            void onResponse(int code, HttpURLConnection connection) throws Exception {
                expect(code, HttpStatus.OK);
                callback.onSuccess(new SourceInfo(new JSONObject(MinoniaIOUtils.readToString(getResponseStream(connection)))));
            }
        }.header("get-source-info", own).header("request-version", callback.getRequestVersion()).run();
    }

    public final void getContactsCards(int timeout, final IGetContactsCardsCallback callback) {
        new ReportingRequest("/getcontactcards", timeout, e -> callback.onError(e), () -> callback.onUnauthorized()) {
            @Override
            void onResponse(int code, HttpURLConnection connection) throws Exception {
                if (code == HttpStatus.NO_CONTENT.getRequestStatus()) {
                    callback.onSuccess(0, new java.io.ByteArrayInputStream(new byte[0]));
                    return;
                }
                expect(code, HttpStatus.OK);
                String count = connection.getHeaderField("count");
                callback.onSuccess(count == null ? 0 : Integer.parseInt(count), getResponseStream(connection));
            }
        }.run();
    }

    public final void getCalls(int timeout, int limit, final IGetCallsCallback callback) {
        new StreamRequest("/getcalls", timeout, e -> callback.onError(e), () -> callback.onUnauthorized()) {
            @Override
            void onStream(InputStream stream) {
                callback.onSuccess(stream);
            }
        }.run();
    }

    public final void getApplicationShortcuts(int timeout, final IGetApplicationShortcutsCallback callback) {
        new StreamRequest("/getapplicationshortcuts", timeout, e -> callback.onError(e), () -> callback.onUnauthorized()) {
            @Override
            void onStream(InputStream stream) {
                callback.onSuccess(stream);
            }
        }.run();
    }

    public final void getSettings(int timeout, final IGetSettingsCallback callback) {
        new StreamRequest("/getsettings", timeout, e -> callback.onError(e), () -> callback.onUnauthorized()) {
            @Override
            void onStream(InputStream stream) throws Exception {
                callback.onSuccess(new Settings(new JSONObject(MinoniaIOUtils.readToString(stream))));
            }
        }.run();
    }

    public final void requestDataCollection(int timeout, final IDataCollectionCallback callback) {
        new StreamRequest("/getdatacollection", timeout, e -> callback.onError(e), () -> callback.onUnauthorized()) {
            @Override
            void onStream(InputStream stream) throws Exception {
                callback.onSuccess(new DataCollection(new JSONObject(MinoniaIOUtils.readToString(stream))));
            }
        }.run();
    }

    /** True when the server answers its status request within a short time. */
    public final boolean isAlive() {
        if (getRemoteAddress() == null) {
            return false;
        }
        final boolean[] alive = new boolean[1];
        new Request("/getglobalstatus", 3000) {
            @Override
            void onResponse(int code, HttpURLConnection connection) {
                alive[0] = code == HttpStatus.SERVICE_READY.getRequestStatus();
            }

            @Override
            void onFailure(P2PException e) {
            }

            @Override
            void onUnauthorized() {
                alive[0] = true;
            }
        }.run();
        return alive[0];
    }

    /** Waits up to timeout ms for the server to answer; callback is told when it does. */
    public final void waitForRequest(int timeout, WaitCallback callback) {
        long end = System.currentTimeMillis() + timeout;
        do {
            if (isAlive()) {
                callback.taskFinished();
                return;
            }
            try {
                Thread.sleep(Math.min(500, Math.max(0, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * One request of the client to a path of the server, with extra headers.
     */
    private abstract class Request extends CallbackRequestHandler {
        private final String path;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();

        Request(String path, int timeout) {
            super(Client.this.logging, Client.this.configuration, Client.this.peer(), Client.this.token, Client.this.encryption,
                    timeout > 0 ? timeout : DEFAULT_TIMEOUT);
            this.path = path;
            setCompatibilityCallback(Client.this);
        }

        final Request header(String name, String value) {
            if (value != null) {
                headers.put(name, value);
            }
            return this;
        }

        final void expect(int code, HttpStatus status) throws Exception {
            if (code != status.getRequestStatus()) {
                throw new P2PHttpException(code, HttpStatus.INTERNAL_ERROR.getDescription());
            }
        }

        @Override
        protected final void execute() {
            HttpURLConnection connection = null;
            try {
                connection = openConnection(path);
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    connection.setRequestProperty(h.getKey(), h.getValue());
                }
                onResponse(getResponseCode(connection), connection);
            } catch (P2PAuthException e) {
                onUnauthorized();
            } catch (SocketTimeoutException e) {
                onTimeout();
            } catch (P2PException e) {
                onFailure(e);
            } catch (Exception e) {
                onFailure(new P2PException(e));
            } finally {
                closeConnection(connection);
            }
        }

        final InputStream body(HttpURLConnection connection) throws java.io.IOException {
            return getResponseStream(connection);
        }

        abstract void onResponse(int code, HttpURLConnection connection) throws Exception;

        abstract void onFailure(P2PException e);

        abstract void onUnauthorized();

        void onTimeout() {
            onFailure(new P2PException("timeout"));
        }
    }

    /** Where a request's failures go: the caller's callback.onError. */
    private interface FailureCallback {
        void onError(P2PException e);
    }

    /** A request that reports its failures to the caller's callback (onError, onUnauthorized). */
    private abstract class ReportingRequest extends Request {
        private final FailureCallback failure;
        private final Runnable unauthorized;

        ReportingRequest(String path, int timeout, FailureCallback failure, Runnable unauthorized) {
            super(path, timeout);
            this.failure = failure;
            this.unauthorized = unauthorized;
        }

        @Override
        final void onFailure(P2PException e) {
            failure.onError(e);
        }

        @Override
        final void onUnauthorized() {
            unauthorized.run();
        }
    }

    /** A request whose OK answer is a (possibly encrypted) body stream. */
    private abstract class StreamRequest extends ReportingRequest {
        StreamRequest(String path, int timeout, FailureCallback failure, Runnable unauthorized) {
            super(path, timeout, failure, unauthorized);
        }

        @Override
        final void onResponse(int code, HttpURLConnection connection) throws Exception {
            expect(code, HttpStatus.OK);
            onStream(body(connection));
        }

        abstract void onStream(InputStream stream) throws Exception;
    }
}
