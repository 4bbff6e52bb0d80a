/*
 * X509 trust manager that passes client and server chain checks to the platform's default trust
 * manager, which is looked up again on every check.
 */
package com.minonia.auth.atp;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class AtpPlatform$MyTrustManager implements X509TrustManager
{
	private AtpPlatform$MyTrustManager()
	{
	}
	
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
    	defaultTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
    	defaultTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        // The chain checks never call this method; they rely on the default manager's own accepted
        // issuers.
        return null;
    }

    /**
     * Looks up the platform's default X509 trust manager, used to validate certificate chains.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException
    {
        try
        {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager among the factory's managers is used, and managers of
            // other kinds are skipped.
            for (TrustManager manager : factory.getTrustManagers())
            {
                if (manager instanceof X509TrustManager)
                {
                    return (X509TrustManager) manager;
                }
            }
        }
        catch (GeneralSecurityException e)
        {
            // Lookup failures are rethrown as CertificateException, so callers of the check
            // methods deal with a single exception type.
            throw new CertificateException(e);
        }
        // Reached when the factory returns no X509 manager, which makes the check fail.
        throw new CertificateException("No default X509TrustManager available");
    }
}
