/*
 * Builds the SSL socket factory for HTTPS connections, choosing by platform level. From API 8 it
 * takes the platform SSLCertificateSocketFactory with the given handshake timeout, plus a session
 * cache when a context is set. Below API 8 it builds an SSLContext whose trust decisions go to
 * DelegatingTrustManager over the default trust store.
 */
package com.lanretro.util.ssl;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.os.Build;

import com.lanretro.util.SymLog;
import com.lanretro.util.trust.DelegatingTrustManager;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class SslSocketFactoryProvider {
    private static boolean enabled = true;

    private static final String TAG = "SymHttpClient";

    private static Context context;

    public static SSLSocketFactory createSocketFactory(final int sslHandshakeTimeoutMillis) {
        SSLSocketFactory createdSocketFactory = null;

        if(Build.VERSION.SDK_INT >= 8) {
            createdSocketFactory = SSLCertificateSocketFactory.getDefault(sslHandshakeTimeoutMillis,
                    context != null ? new SSLSessionCache(context) : null);
            SymLog.debug(TAG, "SSLCertificateSocketFactory created.");
        } else {
            try {
                TrustManager[] trustManagers = new TrustManager[] { new DelegatingTrustManager(
                        (KeyStore) null) };

                SSLContext ssl = SSLContext.getInstance("SSL");

                // With no key managers, no client certificate is offered, and the handshake
                // timeout argument is not applied on this path.
                ssl.init(new KeyManager[0], trustManagers, new SecureRandom());
                createdSocketFactory = ssl.getSocketFactory();
                SymLog.debug(TAG, "SSLSocketFactory created.");
            } catch (Exception e) {
                SymLog.error(TAG, e.getMessage());
                SymLog.warn(TAG, "Still use a secure socket factory!");
                // Any failure building the context falls back to the default HttpsURLConnection
                // factory.
                createdSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            }
        }
        return createdSocketFactory;
    }
}
