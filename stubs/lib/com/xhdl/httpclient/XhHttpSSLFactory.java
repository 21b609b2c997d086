// Stand-in for the vendor's com.xhdl.httpclient library, written from its callers; requests really run on OkHttp 3.14.9.
package com.xhdl.httpclient;

import android.content.Context;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factories for AsyncHttpClient: one that trusts only the certificates in given asset
 * files, or the platform's default.
 */
public class XhHttpSSLFactory {
    private static SSLSocketFactory pinnedFactory;
    private static X509TrustManager pinnedTrustManager;

    /**
     * Trusts exactly the X.509 certificates read from the named asset files; throws when a file
     * is missing or is not a certificate.
     */
    public static synchronized SSLSocketFactory sslFactoryForCertificates(Context context, String... fileNames)
            throws Exception {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        for (int i = 0; i < fileNames.length; i++) {
            try (InputStream in = context.getAssets().open(fileNames[i])) {
                keyStore.setCertificateEntry("cert" + i, certificateFactory.generateCertificate(in));
            }
        }
        X509TrustManager trustManager = trustManager(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        pinnedFactory = sslContext.getSocketFactory();
        pinnedTrustManager = trustManager;
        return pinnedFactory;
    }

    public static SSLSocketFactory getDefaultSSLFactory() {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    /**
     * The trust manager behind a factory from this class: the pinned one for the last pinned
     * factory, otherwise the platform's default.
     */
    static synchronized X509TrustManager trustManagerFor(SSLSocketFactory factory) throws GeneralSecurityException {
        if (factory == pinnedFactory) {
            return pinnedTrustManager;
        }
        return trustManager(null);
    }

    private static X509TrustManager trustManager(KeyStore keyStore) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        return (X509TrustManager) factory.getTrustManagers()[0];
    }
}
