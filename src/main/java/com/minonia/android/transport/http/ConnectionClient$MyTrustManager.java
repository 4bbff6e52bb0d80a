/*
 * Acts as an X509TrustManager that hands client and server certificate checks to the platform's
 * default X509 trust manager, which it looks up afresh on every check. The byte-taking constructor
 * only forwards to the private no-argument one, so package code creates instances through it.
 * Failures to find or build the default manager are raised as CertificateException, the same type
 * a rejected chain produces.
 */
package com.minonia.android.transport.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class ConnectionClient$MyTrustManager implements X509TrustManager
{
    private ConnectionClient$MyTrustManager()
    {
    }

    /**
     * The byte argument is not read; it only opens a package-visible route to the private
     * constructor.
     */
    ConnectionClient$MyTrustManager(byte marker)
    {
        this();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException
    {
        // A new default trust manager is built on each call, and a rejected chain surfaces as the
        // delegate's CertificateException.
        platformTrustManager().checkClientTrusted(certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException
    {
        platformTrustManager().checkServerTrusted(certificates, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return null;
    }

    // Certificate checks are handed to the platform's default trust manager.
    private static X509TrustManager platformTrustManager() throws CertificateException
    {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default set of trusted CA
            // certificates.
            factory.init((KeyStore) null);
            // The first X509 manager offered wins; if there is none, control falls through to the
            // final throw.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // Wrapping keeps the check methods' declared exception type for lookup failures.
            throw new CertificateException(e);
        } catch (KeyStoreException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }
}
