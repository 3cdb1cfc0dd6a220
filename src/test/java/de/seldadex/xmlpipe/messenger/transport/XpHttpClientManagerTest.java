/*
 * Tests the cached HTTP clients of XpHttpClientManager against two small local HTTP servers. One
 * answers every request with "direct" and the other, used as a proxy, with "proxy", so the body
 * tells which route a request took. The first test changes the proxy settings between requests on
 * one cached client to show they are read per request. The second drives the scheduled purge and
 * follows the removed client until it stops and is garbage collected. Servers are started fresh
 * for each test and stopped afterwards, and the proxy settings are reset because the config bean
 * outlives each test.
 */
package de.seldadex.xmlpipe.messenger.transport;

import static org.assertj.core.api.Assertions.assertThat;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.support.ScheduledMethodRunnable;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

import com.sun.net.httpserver.HttpServer;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.seldadex.xmlpipe.config.IMessengerConfig;

@SpringBootTest(classes = MessengerApplication.class)
class XpHttpClientManagerTest {

    @TempDir
    static Path home;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        registry.add("messenger.home", () -> home.resolve("home").toString());
    }

    @Autowired
    private XpHttpClientManager manager;

    @Autowired
    private IMessengerConfig messengerConfig;

    @Autowired
    private List<ScheduledTaskHolder> scheduledTaskHolders;

    private HttpServer server;
    private HttpServer proxy;

    @BeforeEach
    void startServers() throws Exception {
        server = answering("direct");
        proxy = answering("proxy");
    }

    @AfterEach
    void stopServers() {
        server.stop(0);
        proxy.stop(0);
        // Resetting the proxy host and bypass list keeps the proxy test's settings from routing
        // the other test's requests.
        messengerConfig.setProxyHost(null);
        messengerConfig.setProxyBypassList(List.of());
    }

    private static HttpServer answering(String text) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress().
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so any request, direct or proxied, gets the fixed
        // text.
        httpServer.createContext("/", exchange -> {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        httpServer.start();
        return httpServer;
    }

    private String get(HttpClient client) throws Exception {
        URI uri = URI.create("http://localhost:" + server.getAddress().getPort() + "/ping");
        return client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void requestGoesThroughTheCachedClientAndTheConfiguredProxyUnlessBypassed() throws Exception {
        HttpClient client = manager.getHttpClient(null, null);
        assertThat(get(client)).isEqualTo("direct");
        // Null arguments select the client without a client certificate, and a second call returns
        // the same cached instance.
        assertThat(manager.getHttpClient(null, null)).isSameAs(client);

        messengerConfig.setProxyHost("127.0.0.1");
        messengerConfig.setProxyPort(proxy.getAddress().getPort());
        // The same client instance now goes through the proxy, so the proxy settings are read when
        // a request is sent, not when the client is built.
        assertThat(get(client)).isEqualTo("proxy");

        // The upper-case entry still bypasses the lower-case host localhost, so the bypass match
        // ignores case.
        messengerConfig.setProxyBypassList(List.of("LOCALHOST"));
        assertThat(get(client)).isEqualTo("direct");
    }

    @Test
    @SuppressWarnings("unchecked")
    void scheduledPurgeClosesAnIdleClient() throws Exception {
        // Finds the scheduled task whose target is this manager bean and whose method is purge,
        // proving the purge is registered with the scheduler and not only callable by hand.
        assertThat(scheduledTaskHolders).flatExtracting(ScheduledTaskHolder::getScheduledTasks)
                .anyMatch(task -> task.getTask().getRunnable() instanceof ScheduledMethodRunnable
                        && ((ScheduledMethodRunnable) task.getTask().getRunnable()).getTarget() == manager
                        && ((ScheduledMethodRunnable) task.getTask().getRunnable()).getMethod().getName().equals("purge"));

        HttpClient idle = manager.getHttpClient(null, null);
        Map<String, XpHttpClient> cache = (Map<String, XpHttpClient>) ReflectionTestUtils.getField(manager, "cachedHttpClients");
        // Clients without a certificate are cached under the key NO_CLIENT_CERTIFICATE; the
        // client's last use is then set eleven minutes back, which purge treats as idle.
        XpHttpClient idleClient = cache.get("NO_CLIENT_CERTIFICATE");
        ((AtomicReference<LocalDateTime>) ReflectionTestUtils.getField(idleClient, "lastUseTime"))
                .set(LocalDateTime.now().minusMinutes(11));

        manager.purge();

        assertThat(cache).isEmpty();
        // the shutdown runs on the transport executor; then the client's executor refuses all work
        AtomicBoolean running = (AtomicBoolean) ReflectionTestUtils.getField(idleClient, "isRunning");
        // Polls for up to 50 × 100 ms, five seconds, because the shutdown finishes asynchronously.
        for (int i = 0; i < 50 && running.get(); i++) {
            Thread.sleep(100);
        }
        assertThat(running).isFalse();
        // After the purge, a new client is built and cached, and it still reaches the server.
        assertThat(manager.getHttpClient(null, null)).isNotSameAs(idle);
        assertThat(get(manager.getHttpClient(null, null))).isEqualTo("direct");

        // nothing of the purged client's own holds it any longer, so it is collected and its selector thread ends
        WeakReference<HttpClient> purged = new WeakReference<>(idle);
        // Dropping the test's own strong references leaves the weak reference as the only one held
        // here.
        idle = null;
        idleClient = null;
        // System.gc is only a request, so it is repeated for up to five seconds until the
        // reference is cleared.
        for (int i = 0; i < 50 && purged.get() != null; i++) {
            System.gc();
            Thread.sleep(100);
        }
        assertThat(purged.get()).isNull();
    }
}
