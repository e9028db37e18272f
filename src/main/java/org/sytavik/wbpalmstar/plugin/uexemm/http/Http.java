/*
 * Builds the TLS socket factory for EMM HTTPS requests. It adds a PKCS12 client key when a
 * certificate path is given, and after setCheckTrustCert(false) it uses a trust manager that
 * accepts any server chain.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.http;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * https的证书设置: 可带客户端证书(PKCS12), 是否校验服务端证书由setCheckTrustCert决定.
 */
public class Http {
    /**
     * Static, so a change affects every factory built afterwards, but not connections already
     * configured.
     */
    private static boolean isCheckTrustCert = true;

    public static void setCheckTrustCert(boolean check) {
        isCheckTrustCert = check;
    }

    static SSLSocketFactory getSSLSocketFactory(String certPath, String certPwd) throws Exception {
        KeyManager[] keyManagers = null;
        if (certPath != null) {
            // A null password is used as an empty one both for loading the store and for reading
            // its key.
            char[] pwd = certPwd == null ? new char[0] : certPwd.toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(certPath);
            try {
                keyStore.load(in, pwd);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pwd);
            keyManagers = kmf.getKeyManagers();
        }
        // When checking is on this stays null, and SSLContext.init then uses the platform's
        // default trust managers.
        TrustManager[] trustManagers = null;
        if (!isCheckTrustCert) {
            trustManagers = new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
        }
        // A new context is made per call, so certificate and trust settings are read fresh each
        // time.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers, trustManagers, null);
        return sslContext.getSocketFactory();
    }
}
