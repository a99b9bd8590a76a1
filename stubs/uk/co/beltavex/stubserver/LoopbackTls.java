// Shared by the stand-in servers for the app's web service and for Google Drive: the loopback
// address the test JVM's hosts file (-Djdk.net.hosts.file) gives a host name, and TLS with the
// key in the trust store (-Djavax.net.ssl.trustStore) whose certificate names that host.
package uk.co.beltavex.stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LoopbackTls {

    private LoopbackTls() {
    }

    /** The address the hosts file gives host; it has to be a loopback address. */
    public static InetAddress loopback(String host) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        if (!address.isLoopbackAddress()) {
            throw new IOException(host + " resolves to " + address + ", not to a loopback address: is -Djdk.net.hosts.file set?");
        }
        return address;
    }

    /** TLS with the trust store's key entry whose certificate names host. */
    public static SSLContext serverContext(String host) throws IOException, GeneralSecurityException {
        String path = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        if (path == null) {
            throw new IOException("no trust store: is -Djavax.net.ssl.trustStore set?");
        }
        KeyStore store = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()));
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        KeyStore own = KeyStore.getInstance("PKCS12");
        own.load(null, null);
        for (String alias : Collections.list(store.aliases())) {
            Collection<List<?>> names = store.isKeyEntry(alias)
                    ? ((X509Certificate) store.getCertificate(alias)).getSubjectAlternativeNames() : null;
            if (names != null && names.contains(Arrays.asList(2, host))) {
                own.setKeyEntry(alias, store.getKey(alias, password), password, store.getCertificateChain(alias));
            }
        }
        if (own.size() == 0) {
            throw new IOException("the trust store " + path + " has no key for " + host);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(own, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
