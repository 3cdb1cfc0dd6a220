/*
 * Builds one HTTP client bound to a single client certificate and key, with TLS trust decided by
 * the configured keystore, and records when it was last handed out. The constructor assembles an
 * SSLContext from the key material and an inline trust manager, then wraps the supplied executor
 * so that tasks are only forwarded while the running flag is set. Callers read the client through
 * getHttpClient, refresh the use time through updateLastUseTime, and call shutdown once to stop
 * all further executor work.
 */
package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.transport.ssl.SSLKeyManager;

import java.net.http.HttpClient;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XpHttpClient {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.XpHttpClient");

    /**
     * Built once in the constructor and never replaced, so every caller holding this wrapper
     * shares the same connection pool and TLS setup.
     */
    private final HttpClient     httpClient;
    /**
     * Atomic because it is written by request threads and read by the periodic purge without a
     * shared lock on this object.
     */
    private final AtomicReference<LocalDateTime> lastUseTime = new AtomicReference<>(LocalDateTime.now());
    /**
     * Starts true and is only ever switched to false by shutdown; the wrapped executor reads it
     * through a method reference on every task.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(true);

    XpHttpClient(final IMessengerConfig messengerConfig,
                 final IKeystoreBean keystoreBean,
                 final HttpProxySelector httpProxySelector,
                 final PrivateKey key,
                 final X509Certificate[] certificateChain,
                 final Executor executor) {

        // Any checked failure from SSLContext creation is rethrown unchecked, so construction
        // either yields a usable client or throws.
        try {
            this.httpClient = HttpClient.newBuilder()
                    .sslContext(getSSLContext(messengerConfig, keystoreBean, certificateChain, key))
                    .connectTimeout(Duration.ofSeconds(60))
                    .executor(new XpHttpClientExecutor(executor, this.isRunning::get))
                    .proxy(httpProxySelector)
                    .followRedirects(HttpClient.Redirect.NEVER)
                    .build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void shutdown() {

        // the executor now refuses work; the client closes once it is no longer referenced
        this.isRunning.set(false);
    }

    private static SSLContext getSSLContext(final IMessengerConfig messengerConfig,
                                     final IKeystoreBean keystoreBean,
                                     final X509Certificate[] certificateChain,
                                     final PrivateKey key)
            throws NoSuchAlgorithmException, KeyManagementException {
        final X509TrustManager x509TrustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
                return;
            }

            @Override
            public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
                // A JAXBException raised while reading the config flag becomes a
                // CertificateException, which makes the TLS handshake fail rather than continue.
                try {
                    if (messengerConfig.isSSLCertificateCheck()) {
                        // Only the first, leaf, certificate of the server chain is passed to the
                        // keystore.
                        keystoreBean.getKeystore().checkCertificate(chain[0]);
                    }
                } catch (JAXBException e) {
                    throw new CertificateException("Could not get SSLCertificateCheck flag.", e);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                final List<X509Certificate> caCertificates = new ArrayList<>();
                final Enumeration<String> caCertificateIds = keystoreBean.getKeystore().caCertificateIds();

                // A CA entry that throws KeyStoreException is logged and skipped, so the result
                // may hold fewer certificates than ids, or be empty.
                while (caCertificateIds.hasMoreElements()) {
                    try {
                        caCertificates.add(keystoreBean.getKeystore().getCA(caCertificateIds.nextElement()));
                    } catch (final KeyStoreException e) {
                        LOG.error("Could not get CA certificates.", e);
                    }
                }
                return caCertificates.toArray(new X509Certificate[0]);
            }
        };


        final KeyManager[] keyManagers;
        // A client certificate is offered only when a key and a non-empty chain are both present;
        // otherwise the empty key manager array means no client certificate is sent.
        if (key != null && certificateChain != null && certificateChain.length > 0) {
            keyManagers = new SSLKeyManager[] {new SSLKeyManager(certificateChain, key)};
        } else {
            keyManagers = new SSLKeyManager[0];
        }

        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null for the random source lets the JSSE provider choose its default
        // SecureRandom.
        sslContext.init(keyManagers, new TrustManager[] { x509TrustManager }, null);

        return sslContext;
    }

    public HttpClient getHttpClient() {
        return this.httpClient;
    }

    /**
     * Returns this so the manager can refresh the time and fetch the client in one chained call.
     */
    public XpHttpClient updateLastUseTime() {
        this.lastUseTime.set(LocalDateTime.now());
        return this;
    }

    public LocalDateTime getLastUseTime() {
        return this.lastUseTime.get();
    }

    private static class XpHttpClientExecutor implements Executor {

        private final Executor executor;
        private final Supplier<Boolean> isRunning;

        XpHttpClientExecutor(final Executor executor, final Supplier<Boolean> isRunning) {
            this.executor = executor;
            this.isRunning = isRunning;
        }

        @Override
        public void execute(final Runnable command) {

            // Once shutdown has run, a submitted command is dropped without running and the
            // calling thread is flagged as interrupted instead.
            if (this.isRunning.get()) {
                // execute only if it's not marked to shutdown
                this.executor.execute(command);
            } else {
                // interrupt current thread, it is marked to shutdown
                Thread.currentThread().interrupt();
            }
        }
    }
}
