/*
 * Forwards every certificate check and issuer query to the first trust manager produced by the
 * default TrustManagerFactory for a given key store. Construction fails if the factory produces
 * none.
 */
package com.lanretro.util.trust;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class DelegatingTrustManager implements X509TrustManager {
    private X509TrustManager delegate = null;

    public DelegatingTrustManager(KeyStore keystore) throws KeyStoreException,
            NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory
                .getDefaultAlgorithm());
        // A null key store, as passed by SslSocketFactoryProvider, makes the factory use the
        // platform's default trust store.
        factory.init(keystore);
        for (TrustManager manager : factory.getTrustManagers()) {
            // Only the first manager is kept, and the cast throws ClassCastException for any kind
            // other than X509TrustManager.
            delegate = (X509TrustManager) manager;
            break;
        }
        if (delegate == null) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) 
    		throws CertificateException {
        // This class adds no checks of its own; a rejected chain surfaces as the delegate's
        // CertificateException.
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType)
    		throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
