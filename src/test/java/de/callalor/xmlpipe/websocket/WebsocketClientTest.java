/*
 * A WebSocket listener on a free loopback port counts the connections that open and close while a
 * WebsocketClient is reconnected again and again. The client is built on a mocked config that
 * points at this listener. The test checks two things: reconnect opens a connection only while the
 * config reports the listener as enabled, and each reconnect of a live client closes the old
 * connection before it opens a new one. The counters are atomics because the server calls back on
 * its own threads, and the test polls them from the test thread.
 */
package de.callalor.xmlpipe.websocket;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import de.seldadex.xmlpipe.config.IMessengerConfig;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WebsocketClientTest {

    /** Stands in for the listener: records when connections open and close. */
    private final AtomicInteger opened = new AtomicInteger();
    /**
     * Counts the close callbacks, whether the client or the server side ended the connection.
     */
    private final AtomicInteger closed = new AtomicInteger();
    /**
     * onStart counts this latch down, so setup can wait until the port is bound before it reads
     * getPort().
     */
    private final CountDownLatch started = new CountDownLatch(1);
    /**
     * Port 0 lets the system pick a free port; getPort() returns the real port only after the
     * server has started.
     */
    private final WebSocketServer listener = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            opened.incrementAndGet();
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            closed.incrementAndGet();
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    };

    private final IMessengerConfig config = mock(IMessengerConfig.class);
    private final WebsocketClient client = new WebsocketClient(config);

    @BeforeEach
    void startListener() throws Exception {
        listener.start();
        // If the server did not start within ten seconds, the test fails here rather than stubbing
        // a port that is not bound.
        assertThat(started.await(10, TimeUnit.SECONDS)).isTrue();
        when(config.getListenerHost()).thenReturn("127.0.0.1");
        when(config.getListenerPort()).thenReturn(listener.getPort());
        when(config.isListenerSSL()).thenReturn(false);
    }

    @AfterEach
    void stopListener() throws Exception {
        // The client is closed before the listener, so the listener still sees that close.
        client.close();
        listener.stop(1000);
    }

    @Test
    void reconnectClosesTheConnectionAndOpensItAgainWhileTheListenerIsEnabled() throws Exception {
        when(config.isListenerEnabled()).thenReturn(false);
        client.reconnect();
        // A connection that never opens cannot be awaited, so a short sleep gives a wrongly opened
        // connection time to show up.
        Thread.sleep(300);
        assertThat(opened).hasValue(0);

        when(config.isListenerEnabled()).thenReturn(true);
        client.reconnect();
        awaitConnections(1, 0);

        // A second reconnect on a live connection must drop it and open a new one, which brings
        // the counts to two opens and one close.
        client.reconnect();
        awaitConnections(2, 1);

        when(config.isListenerEnabled()).thenReturn(false);
        client.reconnect();
        awaitConnections(2, 2);
        Thread.sleep(300);
        assertThat(opened).hasValue(2);
    }

    /**
     * Polls every 20 ms for up to ten seconds, then asserts, so a timeout fails with the counts
     * actually reached.
     */
    private void awaitConnections(int opens, int closes) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while ((opened.get() != opens || closed.get() != closes) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertThat(opened).hasValue(opens);
        assertThat(closed).hasValue(closes);
    }
}
