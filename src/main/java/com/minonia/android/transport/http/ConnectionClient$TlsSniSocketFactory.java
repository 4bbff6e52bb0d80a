/*
 * Supplies Apache HttpClient with TLS sockets. For a layered connection it opens a new TLS socket
 * to the host and port through the platform's SSLCertificateSocketFactory, enables every protocol
 * that socket supports, and sets the SNI host name by reflection when the socket class has a
 * setHostname method. It then checks the peer certificate against the host name with a strict
 * verifier before returning the socket. The keystore goes to the Apache superclass, and the
 * enclosing client is read only for its logger.
 */
package com.minonia.android.transport.http;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpParams;

public class ConnectionClient$TlsSniSocketFactory extends SSLSocketFactory
{
    final ConnectionClient connectionClient;
    /**
     * The strict verifier lets a wildcard cover one label only: *.a.com matches b.a.com but not
     * c.b.a.com.
     */
    HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();

    public ConnectionClient$TlsSniSocketFactory(ConnectionClient client, KeyStore keyStore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
        connectionClient = client;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
            throws IOException
    {
        return null;
    }

    @Override
    public Socket createSocket() throws IOException
    {
        return null;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        if (autoClose) {
            socket.close();
        }
        // An argument of 0 asks for no handshake timeout.
        SSLCertificateSocketFactory socketFactory = (SSLCertificateSocketFactory)SSLCertificateSocketFactory.getDefault(0);
        SSLSocket sslSocket = (SSLSocket)socketFactory.createSocket(InetAddress.getByName(host), port);
        // Supported protocols can include versions that are off by default, such as TLS 1.2 on
        // older Android releases.
        sslSocket.setEnabledProtocols(sslSocket.getSupportedProtocols());
        try
        {
            // Enables SNI where the socket implementation supports it
            Method setHostnameMethod = sslSocket.getClass().getMethod("setHostname", new Class[] { String.class });
            setHostnameMethod.invoke(sslSocket, new Object[] { host });
        }
        catch (InvocationTargetException e)
        {
            // Reflection failures are only logged, and the connection goes on without SNI.
            connectionClient.log.error("TlsSniSocketFactory", "Invocation Exception TLS 1.2 Protocol " + e);
        }
        catch (NoSuchMethodException e)
        {
            connectionClient.log.error("TlsSniSocketFactory", "No Such Method Exception TLS 1.2 Protocol " + e);
        }
        catch (IllegalAccessException e)
        {
            connectionClient.log.error("TlsSniSocketFactory", "Illegal Access Exception TLS 1.2 Protocol " + e);
        }

        // getSession runs the handshake if it has not happened yet; the verifier then compares
        // host with the certificate's names, and a mismatch ends in SSLPeerUnverifiedException.
        SSLSession session = sslSocket.getSession();
        if (!hostnameVerifier.verify(host, session)) {
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
        }
        return sslSocket;
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        // A socket counts as secure only while it is a connected SSLSocket; any other socket gives
        // false.
        if ((socket instanceof SSLSocket)) {
            return ((SSLSocket)socket).isConnected();
        }
        return false;
    }
}
