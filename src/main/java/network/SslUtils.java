/*
 * Installs process-wide defaults on HttpsURLConnection: a TLS socket factory whose trust manager
 * accepts every server chain, and a host name verifier that accepts every name. The defaults reach
 * every later HttpsURLConnection that does not set its own, not only requests to one server, and
 * each call replaces them again.
 */
package network;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The ad server uses a self-signed certificate. Called before each request to it, this makes
 * HttpsURLConnection, which Volley uses, accept any certificate and host name.
 */
public class SslUtils {

    public static void sslConnection() {
        try {
            // The check methods have empty bodies and throw nothing, so every chain passes. The
            // empty issuer array names no accepted authority.
            TrustManager[] trustAll = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {}

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {}

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAll, new java.security.SecureRandom());
            // Only connections created after this call pick up the new factory and verifier.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception ignored) {}
    }
}
