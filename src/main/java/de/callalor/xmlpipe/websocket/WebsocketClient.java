/*
 * Keeps at most one WebSocket connection from the messenger to its listener, held as a pending or
 * completed future in one shared field. connect() runs once the Spring application is ready,
 * reconnect() swaps the connection for one built from the current settings, and close() runs when
 * the bean is destroyed. All three are synchronized on the instance, so the nested calls in
 * reconnect() cannot interleave with another thread. The nested listener only logs events and
 * requests each next message.
 */
package de.callalor.xmlpipe.websocket;

import de.seldadex.xmlpipe.config.IMessengerConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.PreDestroy;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * The messenger's WebSocket connection to the listener, at the listener host, port and SSL flag
 * of the messenger settings ({@code ws://host:port/} or {@code wss://host:port/}). It is opened
 * when the messenger has started and the listener is enabled; {@link #reconnect()} applies
 * changed listener settings.
 */
@Component
public class WebsocketClient {

    private static final Logger log = LoggerFactory.getLogger("Messenger." + WebsocketClient.class.getName());
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(30);
    private static final Duration CLOSE_TIMEOUT = Duration.ofSeconds(5);

    private final IMessengerConfig messengerConfig;
    /**
     * One HTTP client serves every connection this bean opens; the connect timeout is set again on
     * each WebSocket builder.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(CONNECT_TIMEOUT).build();

    /**
     * Null means no connection; otherwise it is the future of the current one, which may still be
     * pending or may have failed.
     */
    private CompletableFuture<WebSocket> connection;

    public WebsocketClient(IMessengerConfig messengerConfig) {
        this.messengerConfig = messengerConfig;
    }

    /**
     * Opens the connection when the listener is enabled; does nothing while it is off.
     */
    @EventListener(ApplicationReadyEvent.class)
    public synchronized void connect() {
        // A call while the field is set, even with a failed attempt, does nothing; only close()
        // clears it.
        if (connection != null) {
            return;
        }
        URI uri;
        // Reading the settings may throw JAXBException, and URI.create throws
        // IllegalArgumentException for a host that forms no URI; both leave the field null.
        try {
            if (!messengerConfig.isListenerEnabled()) {
                return;
            }
            uri = URI.create((messengerConfig.isListenerSSL() ? "wss" : "ws") + "://"
                    + messengerConfig.getListenerHost() + ":" + messengerConfig.getListenerPort() + "/");
        } catch (JAXBException | IllegalArgumentException e) {
            log.error("Cannot read the listener connection settings. Error: {}", e.getMessage());
            return;
        }
        log.info("Connecting to the listener at {}.", uri);
        // buildAsync returns at once; the future is kept so that close() can reach a socket that
        // is still being opened.
        connection = httpClient.newWebSocketBuilder()
                .connectTimeout(CONNECT_TIMEOUT)
                .buildAsync(uri, new ListenerEvents(uri));
        connection.whenComplete((webSocket, error) -> {
            if (error != null) {
                log.error("Could not connect to the listener at {}. Error: {}", uri, error.getMessage());
            }
        });
    }

    /**
     * Closes the connection to the listener and opens it again with the current settings; while
     * the listener is off, no connection is opened.
     */
    public synchronized void reconnect() {
        close();
        connect();
    }

    /**
     * Closes the connection; an open one is given a few seconds to send its close message, one
     * still being opened is closed once it is open.
     */
    @PreDestroy
    public synchronized void close() {
        if (connection == null) {
            return;
        }
        // Read before the field is cleared: only an open socket is waited for; a pending one gets
        // its close through thenCompose once it opens, and a failed one sends nothing.
        boolean open = connection.isDone() && !connection.isCompletedExceptionally();
        CompletableFuture<WebSocket> closing = connection.thenCompose(webSocket -> webSocket.sendClose(WebSocket.NORMAL_CLOSURE, ""));
        // Cleared even if the close below fails or times out, so the next connect() starts a new
        // connection.
        connection = null;
        if (open) {
            try {
                closing.get(CLOSE_TIMEOUT.toSeconds(), TimeUnit.SECONDS);
            } catch (ExecutionException | TimeoutException e) {
                log.warn("Could not close the connection to the listener. Error: {}", e.getMessage());
            } catch (InterruptedException e) {
                // Restores the interrupt flag that get() cleared, so the caller still sees the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Logs what happens on the connection.
     */
    private static class ListenerEvents implements WebSocket.Listener {

        private final URI uri;

        ListenerEvents(URI uri) {
            this.uri = uri;
        }

        @Override
        public void onOpen(WebSocket webSocket) {
            log.info("Connected to the listener at {}.", uri);
            // The JDK WebSocket delivers nothing until messages are requested; without this,
            // onText would never be called.
            webSocket.request(1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            log.debug("Message from the listener: {}", data);
            // Asks for the next message; a message split into parts arrives as several calls, each
            // logged on its own.
            webSocket.request(1);
            // Null tells the WebSocket that the data may be reused as soon as this returns.
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
            log.info("The connection to the listener at {} is closed ({} {}).", uri, statusCode, reason);
            return null;
        }

        @Override
        public void onError(WebSocket webSocket, Throwable error) {
            log.error("Error on the connection to the listener at {}: {}", uri, error.getMessage());
        }
    }
}
