package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the servers' public HTTPS: one certificate for "localhost" that this JVM trusts, for
 * Volley and Glide (HttpsURLConnection) and for OkHttp (the default trust store).
 */
public final class LocalHttps {

    private static HandshakeCertificates certificates;

    /**
     * Starts an HTTPS MockWebServer on localhost answering with dispatcher.
     */
    public static MockWebServer start(Dispatcher dispatcher) throws IOException {
        MockWebServer server = new MockWebServer();
        server.useHttps(certificates().sslSocketFactory(), false);
        server.setDispatcher(dispatcher);
        server.start();
        return server;
    }

    public static synchronized HandshakeCertificates certificates() throws IOException {
        if (certificates == null) {
            // The certificate is self-signed and made once per JVM, unlike a public server's
            // CA-issued one, so clients here trust it only through the trust store properties and
            // the default HttpsURLConnection socket factory set below.
            HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
            certificates = new HandshakeCertificates.Builder()
                    .heldCertificate(localhost)
                    .addTrustedCertificate(localhost.certificate())
                    .build();
            File trustStore = File.createTempFile("localhost", ".p12");
            trustStore.deleteOnExit();
            try (OutputStream out = new FileOutputStream(trustStore)) {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(null, null);
                keyStore.setCertificateEntry("localhost", localhost.certificate());
                keyStore.store(out, "localhost".toCharArray());
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "localhost");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(certificates.sslSocketFactory());
        return certificates;
    }

}
