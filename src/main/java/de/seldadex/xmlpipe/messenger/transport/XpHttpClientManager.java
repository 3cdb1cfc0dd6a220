/*
 * Caches one XpHttpClient per client certificate and drops clients that have gone unused too long.
 * getHttpClient derives a key from the leaf certificate, creates a client through the factory on
 * the first request for that key, and stamps its use time. A scheduled purge removes entries idle
 * longer than the timeout and shuts them down afterwards on the executor. A single fair lock
 * serializes lookup, creation and purging so a key never gets two clients.
 */
package de.seldadex.xmlpipe.messenger.transport;

import java.net.http.HttpClient;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;

public class XpHttpClientManager {

    /**
     * Idle limit in milliseconds: 10 minutes is 600000.
     */
    public static final long IDLE_TIMEOUT_OF_HTTP_CLIENT = Duration.ofMinutes(10).toMillis();

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.HttpClientManager");

    /**
     * Fair ordering hands the lock to waiting threads in arrival order, so the purge cannot be
     * starved by a burst of lookups.
     */
    private final ReentrantLock lock = new ReentrantLock(true);
    private final Map<String, XpHttpClient> cachedHttpClients = new ConcurrentHashMap<>();
    private final XpHttpClientFactory xpHttpClientFactory;
    private final Executor executor;

    public XpHttpClientManager(final XpHttpClientFactory xpHttpClientFactory, final Executor executor) {
        this.xpHttpClientFactory = xpHttpClientFactory;
        this.executor = executor;
    }

    public HttpClient getHttpClient(final PrivateKey clientPrivateKey, final X509Certificate[] clientCertificateChain) {

        this.lock.lock();

        try {
            String id;
            // The key joins subject, issuer and serial of the leaf certificate with underscores,
            // so two chains with the same leaf share one client.
            if (clientCertificateChain != null && clientCertificateChain.length > 0) {
                final X509Certificate clientCertificate = clientCertificateChain[0];
                id = clientCertificate.getSubjectX500Principal().toString() + "_" +
                        clientCertificate.getIssuerX500Principal().toString() + "_" +
                        clientCertificate.getSerialNumber().toString();
            } else {
                // All requests with a null or empty chain map to this one key and therefore share
                // one client, whatever private key is passed.
                id = "NO_CLIENT_CERTIFICATE";
            }

            // The check and insert happen under the lock, so concurrent first requests for the
            // same key create only one client.
            if (!this.cachedHttpClients.containsKey(id)) {
                this.cachedHttpClients.put(id, this.xpHttpClientFactory.createXpHttpClient(
                        clientPrivateKey,
                        clientCertificateChain));

                LOG.debug("Created HttpClient for id '{}'.", id);
            }

            LOG.debug("Getting HttpClient for id '{}'.", id);
            // Touching the use time on each fetch is what keeps an actively used client out of the
            // purge.
            return this.cachedHttpClients.get(id).updateLastUseTime().getHttpClient();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Runs every 5 minutes, so a client is removed between 10 and about 15 minutes after its last
     * use; for example, a client idle 9 minutes at one run is kept and, at 14 minutes on the next
     * run, removed.
     */
    @Scheduled(fixedRate = 5, timeUnit = TimeUnit.MINUTES)
    public void purge() {

        final List<XpHttpClient> xpHttpClients2delete = new ArrayList<>();

        this.lock.lock();
        try {

            final LocalDateTime now = LocalDateTime.now();
            this.cachedHttpClients.forEach((id, xpHttpClient) -> {
                if(Duration.between(xpHttpClient.getLastUseTime(), now).toMillis() > IDLE_TIMEOUT_OF_HTTP_CLIENT) {
                    // Removing entries while iterating is allowed here because ConcurrentHashMap
                    // iteration is weakly consistent and does not throw on concurrent
                    // modification.
                    xpHttpClients2delete.add(this.cachedHttpClients.remove(id));
                    LOG.debug("Removed cached HttpClient with expired idle timeout '{}' and id '{}'", xpHttpClient, id);
                }
            });
        }  finally {
            this.lock.unlock();
        }

        // shutdown each removed http client after releasing the lock
        xpHttpClients2delete.forEach(xpHttpClient -> this.executor.execute(() -> xpHttpClient.shutdown()));
    }
}
