/*
 * Supplies the Apache HttpClient SSL socket factory with sockets from its own TLS context, whose
 * trust managers are built from the given trust store. Both createSocket overrides hand off to
 * that context's socket factory.
 */
package uk.co.beltavex.androidlibrary.bus;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Field initializers run after super(truststore) returns, so the context exists but stays
     * uninitialized until the constructor body ends.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException,
            KeyStoreException,
            UnrecoverableKeyException {
        super(truststore);

        // Validate certificates against the given trust store (system default when null)
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(truststore);

        // No key managers are given, so no client certificate is offered; the null random source
        // lets the provider use its default.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Returns an unconnected socket for the caller to connect.
        return sslContext.getSocketFactory().createSocket();
    }

}
