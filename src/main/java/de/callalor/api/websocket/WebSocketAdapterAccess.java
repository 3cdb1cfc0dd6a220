/*
 * Sends status queries and inbound deliveries to one adapter, opening a new WebSocket for each
 * call. Both public methods go through exchange. It connects, sends one text frame and, if given,
 * one binary frame, and waits for the first complete text message, which AnswerListener collects.
 * It aborts the socket afterwards. Before the exchange, sendInboundDocument writes the back-end
 * envelope to the message folder and reads the whole payload file into memory. After it, the
 * method parses the leading integer code of the answer. Connection failures, missing or
 * non-numeric answers and interruptions all become AdapterAccessException with a reason code.
 */
package de.callalor.api.websocket;

import de.callalor.api.WebSocketAdapterInfo;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.message.BackEndMessageConverter;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.message.IBackEndMessageConverter;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccess;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessException;
import de.seldadex.xmlpipe.messenger.adapter.AdapterCustomException;
import de.seldadex.xmlpipe.messenger.adapter.AdapterRejectedMessageException;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccess;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.bind.JAXBException;

/**
 * Talks to an adapter over a WebSocket, one connection per request. The messenger sends the text
 * {@code STATUS} and reads the status text, or sends the text {@code DELIVER} followed by a line
 * break and the back-end envelope, then the payload as one binary message, and reads the answer
 * {@code <code> <description>}, whose code maps as {@link AdapterAccess#toResult(int, String)} says.
 */
public class WebSocketAdapterAccess implements IAdapterAccess {

    /**
     * Used for both the HTTP client and the WebSocket handshake; the handshake future waits 11
     * seconds, one more than this, so the builder's own timeout can fire first.
     */
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);
    private static final long STATUS_TIMEOUT_SECONDS = 10;
    /**
     * Status queries wait 10 seconds and deliveries 300 seconds for the answer, counted from after
     * the frames have been sent.
     */
    private static final long DELIVERY_TIMEOUT_SECONDS = 300;

    private final WebSocketAdapterInfo info;

    public WebSocketAdapterAccess(WebSocketAdapterInfo info) {
        this.info = info;
    }

    @Override
    public String getStatusMessage() throws AdapterAccessException {
        // A null binary means only the text frame goes out.
        return exchange("STATUS", null, STATUS_TIMEOUT_SECONDS);
    }

    @Override
    public MessageResult sendInboundDocument(XpMessage message, File workInboundFolder) throws BackEndMessageException,
            AdapterRejectedMessageException, AdapterCustomException, AdapterAccessException {
        IBackEndMessageConverter converter;
        try {
            // A new converter is built for each delivery; if it cannot be built, the delivery
            // fails as a BackEndMessageException, not as an access failure.
            converter = new BackEndMessageConverter();
        } catch (JAXBException e) {
            throw new BackEndMessageException("Could not prepare the back-end envelope", e);
        }
        // Without a current content folder, the envelope is written to a subfolder of the work
        // inbound folder named by the database id, for example work/inbound/42 for id 42.
        File messageFolder = message.getCurrentContentReferenceFolder() != null
                ? message.getCurrentContentReferenceFolder()
                : new File(workInboundFolder, String.valueOf(message.getDatabaseId()));
        converter.writeBackEndMessage(message, messageFolder);
        // The envelope bytes are decoded as UTF-8 and sent in the same text frame, after the
        // DELIVER line.
        String envelope = new String(converter.toBackEndMessage(message), StandardCharsets.UTF_8);
        byte[] payload;
        try {
            // Without a content reference the binary frame is still sent, but empty; otherwise the
            // whole payload is held in memory.
            payload = message.getCurrentContentReference() == null ? new byte[0]
                    : Files.readAllBytes(message.getCurrentContentReference().toPath());
        } catch (IOException e) {
            throw new AdapterAccessException(AdapterAccessException.DELIVERY_FAILED,
                    "Could not read the payload of message " + message.getMessageId() + ": " + e, e);
        }
        // Trimming removes surrounding whitespace, such as a trailing line break, before the code
        // is parsed.
        String answer = exchange("DELIVER\n" + envelope, payload, DELIVERY_TIMEOUT_SECONDS).trim();
        int space = answer.indexOf(' ');
        try {
            // Example: "200 accepted" gives space 3, code 200 and description "accepted"; a bare
            // "200" gives an empty description; "OK done" throws NumberFormatException and becomes
            // ADAPTER_ANSWER_FAILED.
            int code = Integer.parseInt(space < 0 ? answer : answer.substring(0, space));
            return AdapterAccess.toResult(code, space < 0 ? "" : answer.substring(space + 1));
        } catch (NumberFormatException e) {
            throw new AdapterAccessException(AdapterAccessException.ADAPTER_ANSWER_FAILED,
                    "Adapter " + info.getId() + " answered without a code: " + answer);
        }
    }

    private String exchange(String text, byte[] binary, long timeoutSeconds) throws AdapterAccessException {
        CompletableFuture<String> answer = new CompletableFuture<>();
        WebSocket socket;
        try {
            // A new HttpClient is built per exchange. URI.create throws IllegalArgumentException
            // for a malformed address, which is reported as not reachable.
            socket = HttpClient.newBuilder().connectTimeout(CONNECT_TIMEOUT).build().newWebSocketBuilder()
                    .connectTimeout(CONNECT_TIMEOUT)
                    .buildAsync(URI.create(info.getAddress()), new AnswerListener(answer))
                    .get(CONNECT_TIMEOUT.toSeconds() + 1, TimeUnit.SECONDS);
        } catch (ExecutionException | TimeoutException | IllegalArgumentException e) {
            throw new AdapterAccessException(AdapterAccessException.ADAPTER_NOT_REACHABLE,
                    "Adapter " + info.getId() + " is not reachable at " + info.getAddress() + ": " + e, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers further up still see the interruption.
            Thread.currentThread().interrupt();
            throw new AdapterAccessException(AdapterAccessException.ADAPTER_NOT_REACHABLE, "Interrupted", e);
        }
        try {
            // join waits for each frame to be sent before the next one. A failed send surfaces as
            // a CompletionException, a RuntimeException, and is reported as ADAPTER_ANSWER_FAILED.
            socket.sendText(text, true).join();
            if (binary != null) {
                socket.sendBinary(ByteBuffer.wrap(binary), true).join();
            }
            // Completes when AnswerListener sees the last fragment of the first text message. A
            // close or error before that ends this wait with an ExecutionException.
            return answer.get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (ExecutionException | TimeoutException | RuntimeException e) {
            throw new AdapterAccessException(AdapterAccessException.ADAPTER_ANSWER_FAILED,
                    "No answer from adapter " + info.getId() + ": " + e, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AdapterAccessException(AdapterAccessException.ADAPTER_ANSWER_FAILED, "Interrupted", e);
        } finally {
            // Runs on every outcome, after the return value is taken; abort drops the connection
            // without a closing handshake.
            socket.abort();
        }
    }

    /** Collects the first text message the adapter sends. */
    private static final class AnswerListener implements WebSocket.Listener {

        private final CompletableFuture<String> answer;
        /**
         * Collects fragments until the one marked last.
         */
        private final StringBuilder text = new StringBuilder();

        AnswerListener(CompletableFuture<String> answer) {
            this.answer = answer;
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            text.append(data);
            if (last) {
                answer.complete(text.toString());
            }
            webSocket.request(1);
            // null tells the WebSocket that data may be reused at once; this holds because the
            // text has already been copied into the builder.
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
            // A close that arrives before an answer fails the wait. After an answer,
            // completeExceptionally has no effect.
            answer.completeExceptionally(new IOException("Closed by the adapter: " + statusCode + " " + reason));
            return null;
        }

        @Override
        public void onError(WebSocket webSocket, Throwable error) {
            answer.completeExceptionally(error);
        }
    }
}
