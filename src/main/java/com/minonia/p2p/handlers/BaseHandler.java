/*
 * Opens HTTP or HTTPS connections to a peer, sets the request headers, checks responses and wraps
 * request and response streams in optional encryption. getBaseConnection probes HTTPS once on the
 * peer's port plus one and keeps the result in static state shared by every handler; it then calls
 * openConnection, whose addRequestHeaders step also records the x-encrypt decision that
 * encryptInput reads later. checkResponse sends the request, updates the remote version held by
 * the compatibility callback and stores the response's x-encrypted header, which decryptInput and
 * getResponseStream use. Because of this, checkResponse should run before getResponseStream, or
 * decryption falls back to the initial "yes".
 */
package com.minonia.p2p.handlers;

import android.os.Build;
import android.text.TextUtils;

import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.containers.Os;
import com.minonia.p2p.events.SourceInfo$Os;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.helpers.SNCRCipherInputStreamMgr$Callback;
import com.minonia.p2p.server.HttpEngine;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.utilities.Compatibility;
import com.minonia.p2p.utilities.Version;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public abstract class BaseHandler {

    /**
     * Supplies the Compatibility whose local version goes into request headers and whose remote
     * version is filled from responses; a null callback, or a callback that returns null, skips
     * both steps.
     */
    public interface ICompatibilityCallback {
        Compatibility getCompatibility();
    }

    public final ILogging logger;
    /**
     * getBaseConnection compares this, ignoring case, with SourceInfo$Os.ios to force plain HTTP
     * on RIM devices.
     */
    public static String targetOs = "";
    /**
     * Static and shared by all handlers; every constructor sets it back to zero.
     */
    public static int sessionCounter;

    // Controls the x-encrypt request header: "no" disables encryption, "yes" always encrypts,
    // any other value encrypts only over plain HTTP.
    public static String encryptHeaderSetting = "yes";
    protected IConfiguration configuration;
    protected final Encryption encryption;
    protected final String token;
    protected final IPeer peer;
    protected HttpURLConnection connection = null;
    /**
     * Overwritten by resolveEncryptHeader each time a connection is opened; encryptInput encrypts
     * only while it is "yes", ignoring case.
     */
    protected String requestEncryptHeader = "yes";
    /**
     * checkResponse replaces this with the x-encrypted response header, so it becomes null when
     * that header is absent and the response is then not decrypted.
     */
    protected String responseEncryptHeader = "yes";  // yes - encrypted, no - not.
    /**
     * Applied as both the connect and the read timeout in milliseconds; the short constructor
     * passes 0, which HttpURLConnection treats as no timeout.
     */
    protected final int timeout;

    /**
     * Both values stay 0 and null until setEncryptionParams is called, and are passed as arguments
     * to the Encryption stream wrappers.
     */
    long callbackBytesInterval;
    SNCRCipherInputStreamMgr$Callback encryptionCallback;

    protected ICompatibilityCallback compatibilityCallback;

    protected BaseHandler(ILogging logger, IConfiguration configuration,
            String token,
            Encryption encryption) {
        // Delegates with a null peer and a zero timeout.
        this(logger, configuration, token, encryption, null, 0);
    }

    protected BaseHandler(ILogging logger, IConfiguration configuration,
            String token,
            Encryption encryption,
            IPeer peer, int timeout) {
        this.logger = logger;
        this.configuration = configuration;
        this.token = token;
        this.encryption = encryption;
        this.peer = peer;
        this.timeout = timeout;
        BaseHandler.sessionCounter=0;
    }


    /**
     * Wraps the stream only when the last opened connection chose "yes" and an Encryption instance
     * exists, passing 256 * 1024 = 262,144 along with the callback settings; otherwise it returns
     * the same stream.
     */
    protected final InputStream encryptInput(final InputStream stream) {
        if("yes".equalsIgnoreCase(requestEncryptHeader) && encryption != null){
            return Encryption.encryptStream(stream, 256 * 1024, callbackBytesInterval, logger, encryptionCallback);
        } else {
            return stream;
        }
    }

    /**
     * Mirrors encryptInput for responses; a null responseEncryptHeader fails the case-insensitive
     * "yes" test, so the stream is returned as is.
     */
    protected final InputStream decryptInput(final InputStream stream) {
        if("yes".equalsIgnoreCase(responseEncryptHeader) && encryption != null){
            return Encryption.decryptStream(stream, 256 * 1024, callbackBytesInterval, logger, encryptionCallback);
        } else {
            return stream;
        }
    }

    /**
     * Call this before wrapping a stream, because the wrappers receive these values when they are
     * created.
     */
    public final void setEncryptionParams(long callbackBytesInterval, SNCRCipherInputStreamMgr$Callback cb){
        this.callbackBytesInterval = callbackBytesInterval;
        encryptionCallback = cb;
    }

    /**
     * Closes the input stream before disconnecting; getInputStream can throw, for example on error
     * responses, so that failure is only logged and disconnect still runs.
     */
    protected final void disconnectQuietly(final HttpURLConnection connection) {
        if (connection != null) {
            try {
                try {
                    connection.getInputStream().close();
                } catch (Exception e) {
                    logger.debug("P2P-STREAM CONNECTION GET/CLOSE InputStream: exception="+ e.getMessage());
                }
                connection.disconnect();
                logger.debug("P2P-STREAM CONNECTION DISCONNECTED "+connection.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected final void applyServerVersion(Map<String, String> propertiesMap) {
        if (this.compatibilityCallback != null
                && this.compatibilityCallback.getCompatibility() != null) {
            Version serverVersion = null;
            for (Map.Entry<String, String> i : propertiesMap.entrySet()) {
                if (i.getKey().compareToIgnoreCase("X-Application-Version") == 0) {
                    serverVersion = new Version(i.getValue());
                    break;
                }
                if (i.getKey().compareToIgnoreCase("ADDRESS-BOOK-COMPATIBLITY") == 0) {
                    final String s = i.getValue();
                    if (s != null && s.equals("1")) {
                        serverVersion = new Version("14.3.0.0");
                    } else {
                        serverVersion = new Version("");
                    }
                    break;
                }
            }

            if (serverVersion != null && this.compatibilityCallback.getCompatibility().getRemoteVersion().isZero()) {
                this.compatibilityCallback.getCompatibility().setRemoteVersion(serverVersion);
            }
        }
    }

    /**
     * Same rule as applyServerVersion for multi-valued headers; null keys, such as
     * HttpURLConnection's status-line entry, are skipped, and only the first value of a key is
     * used. An empty value list for X-Application-Version yields an empty version.
     */
    private void applyServerVersionFromHeaders(Map<String, List<String>> headers) {
        if (this.compatibilityCallback != null
                && this.compatibilityCallback.getCompatibility() != null) {
            Version serverVersion = null;
            if (headers != null) {
                for (Map.Entry<String, List<String>> i : headers.entrySet()) {
                    if(i.getKey() != null) {
                        String key = i.getKey().toLowerCase();
                        if(key.compareToIgnoreCase("X-Application-Version") == 0) {
                            serverVersion = new Version(i.getValue().size() > 0 ? i.getValue().get(0) : "");
                            break;
                        } else if (key.compareToIgnoreCase("ADDRESS-BOOK-COMPATIBLITY") == 0) {
                            if(i.getValue().size() > 0 && i.getValue().get(0).equals("1")) {
                                serverVersion = new Version("14.3.0.0");
                                break;
                            } else {
                                serverVersion = new Version("");
                                break;
                            }
                        }

                    }
                }
            }

            if (serverVersion != null && this.compatibilityCallback.getCompatibility().getRemoteVersion().isZero()) {
                this.compatibilityCallback.getCompatibility().setRemoteVersion(serverVersion);
            }
        }
    }

    /**
     * Accepts the host only when the TLS session is valid and the host string exactly equals the
     * peer's address string.
     */
    private synchronized HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String src, SSLSession sslSession) {
                logger.debug("HV: Sure we want to verify src=" + src + " vs server.getAddress()=" + peer.getAddress() + " and valid sslSession=" + sslSession.isValid());
                return sslSession.isValid() && src.equals(peer.getAddress());
            }
        };
    }

    private enum HTTPS_STATE {
        UNKNOWN, AVAILABLE, DISABLED
    }

    /**
     * Static, so one probe result serves every handler and peer until resetHttpsState sets it back
     * to UNKNOWN.
     */
    private static HTTPS_STATE https_state = HTTPS_STATE.UNKNOWN;

    /**
     * Makes the next getBaseConnection probe HTTPS again.
     */
    public synchronized static void resetHttpsState() {
        https_state = HTTPS_STATE.UNKNOWN;
    }

    public synchronized static boolean isHttpsAvailable() {
        return HTTPS_STATE.AVAILABLE == https_state;
    }

    protected final synchronized HttpURLConnection getBaseConnection(final String url) throws IOException {

        int httpPort = peer.getPort();

        if (https_state == HTTPS_STATE.UNKNOWN) {

            // Probe the server on the next port to see what works...
            //
            final String addressWithHttpsPort = peer.getAddress() + ":" + (httpPort + 1);

            try {
                logger.debug("HTTPS PROBE on " + addressWithHttpsPort);

                HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + addressWithHttpsPort).openConnection();

                c.setSSLSocketFactory(HttpEngine.getSslSocketFactory());

                c.setHostnameVerifier(createHostnameVerifier());

                c.setRequestMethod("GET");

                // NOTE: Intentionally quick!
                c.setConnectTimeout(2000);
                c.setReadTimeout(2000);

                logger.debug("HTTPS PROBE connect()");
                c.connect();

                logger.debug("HTTPS PROBE after connect() - success...");

                final Principal localPrincipal = c.getLocalPrincipal();
                logger.debug("SSL: " + (localPrincipal == null ? "no local principal?!" : "local principal=" + localPrincipal.getName()));
                final Principal peerPrincipal = c.getPeerPrincipal();
                logger.debug("SSL: " + (peerPrincipal == null ? "no remote principal!!" : "remote principal=" + peerPrincipal.getName()));
                final Certificate[] localCertificates = c.getLocalCertificates();
                logger.debug("SSL: " + (localCertificates == null ? "no local certs?!" : "#local certs=" + localCertificates.length));
                final Certificate[] serverCertificates = c.getServerCertificates();
                logger.debug("SSL: " + (serverCertificates == null ? "no server certs?!" : "#server certs=" + serverCertificates.length));

                int responseCode = c.getResponseCode();

                logger.debug("HTTPS PROBE after getResponseCode()!, got responseCode=" + responseCode);

                // Any response code, including an error status, counts as HTTPS being available,
                // because the TLS handshake has already succeeded.
                https_state = HTTPS_STATE.AVAILABLE;

            } catch (EOFException e) {
                // A connection that was set up but whose response could not be read still counts as HTTPS available.
                logger.debug("Problem reading response, no biggie..." + e);
                https_state = HTTPS_STATE.AVAILABLE;

            } catch (IOException e) {
                logger.debug("IO problem: " + e);

                // A failure whose message contains "unexpected end" is treated like the
                // EOFException case above; every other I/O failure disables HTTPS.
                if (e.getMessage() != null && e.getMessage().contains("unexpected end")) {
                    https_state = HTTPS_STATE.AVAILABLE;
                    logger.debug("was a problem reading response, BUT https_state_available!");
                } else {
                    https_state = HTTPS_STATE.DISABLED;
                    logger.debug("No luck, https_state_disabled...");
                }
            } catch (Exception e) {
                logger.debug("Exception, no HTTPS client... " + e);
                https_state = HTTPS_STATE.DISABLED;
            }
        }

        boolean specialCaseToUseHTTPOnly = false;

        // On a RIM device talking to an iOS target, HTTP is used whatever the probe found;
        // https_state itself is left unchanged.
        if (Build.MANUFACTURER.equalsIgnoreCase("RIM") && SourceInfo$Os.ios.toString().equalsIgnoreCase(targetOs)) {
            specialCaseToUseHTTPOnly = true;
            logger.debug("specialCaseToUseHTTPOnly: " + specialCaseToUseHTTPOnly + ", " + "source==iOS and target==BB10");
        }

        if (!specialCaseToUseHTTPOnly && https_state == HTTPS_STATE.AVAILABLE) {
            try {
                final HttpsURLConnection httpsUrlConnection =
                        (HttpsURLConnection) openConnection("https://", httpPort + 1, url);
                httpsUrlConnection.setSSLSocketFactory(HttpEngine.getSslSocketFactory());
                httpsUrlConnection.setHostnameVerifier(createHostnameVerifier());
                return httpsUrlConnection;
            } catch (IOException e) {
                https_state = HTTPS_STATE.DISABLED;
                logger.error("UNABLE to getBaseConnection for HTTPS. Trying HTTP...");
            }
        }
        return openConnection("http://", httpPort, url);
    }

    private HttpURLConnection openConnection(String protocol, int port, String relativeUrl) throws IOException {

        StringBuilder sb = new StringBuilder(protocol);
        sb.append(peer.getAddress()).append(":").append(port);
        if (relativeUrl != null) {
            sb.append(relativeUrl);
        }
        final HttpURLConnection connection =
                (HttpURLConnection) new URL(sb.toString()).openConnection();
        // Headers must be set here, before the caller connects, because HttpURLConnection rejects
        // request properties once the connection has been made.
        addRequestHeaders(connection);

        // Set header and timeouts
        logger.debug("P2P-STREAM CONNECTION "+connection.toString()+", TIMEOUT="+timeout);
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        return connection;
    }

    /**
     * Sends the local version together with the compatibility flag "1", which peers read back in
     * applyServerVersion.
     */
    private void addCompatibilityHeader(HttpURLConnection connection) {
        Compatibility compatibility = (compatibilityCallback != null) ? compatibilityCallback.getCompatibility(): null;
        if (compatibility != null) {
            connection.setRequestProperty("X-Application-Version",
                    compatibility.getLocalVersion().toString());
            connection.setRequestProperty("ADDRESS-BOOK-COMPATIBLITY",
                    "1");
        }
    }

    /**
     * A setting of "no" or a null encryption gives "no"; a setting of "yes" gives "yes". Any other
     * setting, such as "auto", gives "yes" over HTTP and "no" over HTTPS. The result is also
     * stored for encryptInput.
     */
    private String resolveEncryptHeader(HttpURLConnection connection) {
        final boolean isHttpS = (connection instanceof HttpsURLConnection);
        requestEncryptHeader =
                (!"no".equalsIgnoreCase(encryptHeaderSetting) &&
                        encryption != null &&
                        ("yes".equalsIgnoreCase(encryptHeaderSetting) || !isHttpS)) ? "yes" : "no";
        logger.debug("isHttpS=" + isHttpS + ", request encrypt header=" + requestEncryptHeader);
        return requestEncryptHeader;
    }

    private void addRequestHeaders(HttpURLConnection connection) {
        addCompatibilityHeader(connection);
        connection.setRequestProperty("ApiVersion", configuration.getApiVersion());
        if (configuration.getClientInfo() != null) {
            if (configuration.getClientInfo().getOs() != Os.unknown) {
                connection.setRequestProperty("os", configuration.getClientInfo().getOs().toString());
            }
            if (configuration.getClientInfo().getClientIdentifier() != null) {
                connection.setRequestProperty("client-identifier", configuration.getClientInfo().getClientIdentifier());
            }
            if (configuration.getClientInfo().getUserAgent() != null) {
                connection.setRequestProperty("user-agent", configuration.getClientInfo().getUserAgent());
            }
        }
        // Set last, because resolveEncryptHeader needs the connection's type and updates
        // requestEncryptHeader as a side effect.
        connection.setRequestProperty("x-encrypt", resolveEncryptHeader(connection));
    }




    /**
     * getResponseCode sends the request if it has not been sent yet. The server version is applied
     * before the 401 check, so even an unauthorized reply can set the remote version. A 401 throws
     * P2PAuthException and leaves responseEncryptHeader unchanged.
     */
    protected final int checkResponse(final HttpURLConnection connection) throws IOException, P2PAuthException {

        if (token != null) {
            connection.setRequestProperty("token", token);
        }

        final int responseCode = connection.getResponseCode();
        logger.debug("P2P-STREAM HTTP-REQUEST responseCode= " + responseCode);

        applyServerVersionFromHeaders(connection.getHeaderFields());

        if (responseCode == HttpStatus.UNAUTHORIZED.getRequestStatus()) {
            throw new P2PAuthException();
        }
        // Replaces the previous value even when the header is missing, in which case it becomes
        // null and getResponseStream does not decrypt.
        responseEncryptHeader = connection.getHeaderField("x-encrypted");

        logger.debug("P2P-STREAM HTTP-REQUEST responseEncryptHeader= " + (TextUtils.isEmpty(responseEncryptHeader) ? "empty" : responseEncryptHeader));

        return responseCode;
    }

    /**
     * Uses the encryption decision stored by checkResponse, so call that method first on the same
     * handler.
     */
    protected final InputStream getResponseStream(final HttpURLConnection connection) throws IOException {

        return new DataInputStream(decryptInput(connection.getInputStream()));
    }
}
