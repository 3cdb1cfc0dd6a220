/*
 * Delivers inbound messages to one adapter, either over HTTP or by writing files into a hot
 * folder. sendInboundDocument first writes and builds the back-end envelope through the converter.
 * For a hot-folder adapter it writes files with a temporary name and then an atomic rename. For
 * any other adapter it builds a multipart body in memory, posts it, and maps the HTTP status
 * through toResult. All instances share one lazily built HTTP client and its thread pool until
 * shutdown clears them. Transport and file errors become AdapterAccessException with an error
 * number.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.adapter.hotfolder.HotFolderAdapterInfo;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.message.IBackEndMessageConverter;
import de.seldadex.xmlpipe.message.XpMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delivers messages to an adapter at an HTTP(S) address, or, for an internal hot-folder adapter,
 * into the hot folder's inbox.
 * <p>
 * HTTP: {@code GET <address>} answers the status text; a message is a {@code POST <address>} of
 * {@code multipart/form-data} with the parts {@code backendmessage} (the back-end envelope),
 * {@code payload} and, for each attachment, {@code attachment}. The answer's body is the adapter's
 * description; its status maps as {@link #toResult(int, String)} says.
 */
public class AdapterAccess implements IAdapterAccess {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.AdapterAccess");

    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);
    private static final Duration STATUS_TIMEOUT = Duration.ofSeconds(10);
    private static final Duration DELIVERY_TIMEOUT = Duration.ofMinutes(5);

    /**
     * Static, so all adapters share one pool and one client; both are guarded by the class lock in
     * httpClient() and shutdown().
     */
    private static ExecutorService executor;
    private static HttpClient httpClient;

    private final AdapterInfo info;
    private final IBackEndMessageConverter converter;

    public AdapterAccess(AdapterInfo info, IBackEndMessageConverter converter) {
        this.info = info;
        this.converter = converter;
    }

    /**
     * Built on first use. The threads are daemons so they do not keep the JVM running. Redirects
     * are not followed, so a 3xx answer reaches toResult and ends as AdapterCustomException.
     */
    private static synchronized HttpClient httpClient() {
        if (httpClient == null) {
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "adapter-access");
                thread.setDaemon(true);
                return thread;
            });
            httpClient = HttpClient.newBuilder().executor(executor).connectTimeout(CONNECT_TIMEOUT)
                    .followRedirects(HttpClient.Redirect.NEVER).build();
        }
        return httpClient;
    }

    /** Ends the threads of the shared HTTP client. */
    public static synchronized void shutdown() {
        if (executor != null) {
            // shutdownNow interrupts running exchanges; clearing both fields makes the next
            // httpClient() call build a new client and pool.
            executor.shutdownNow();
        }
        executor = null;
        httpClient = null;
    }

    /**
     * Maps an adapter's answer: 2xx took the message; 400, 415 and 422 reject it; 408, 429, 502,
     * 503 and 504 are access problems worth another try; any other code is the adapter's own error.
     */
    public static MessageResult toResult(int code, String description) throws AdapterRejectedMessageException,
            AdapterCustomException, AdapterAccessException {
        // Examples: 201 returns the result; 422 throws a rejection; 503 throws an access exception
        // with ADAPTER_ANSWER_FAILED; 500 or 302 throw AdapterCustomException.
        MessageResult result = new MessageResult(code, description);
        if (code >= 200 && code < 300) {
            return result;
        }
        switch (code) {
        case 400:
        case 415:
        case 422:
            throw new AdapterRejectedMessageException(result);
        case 408:
        case 429:
        case 502:
        case 503:
        case 504:
            throw new AdapterAccessException(AdapterAccessException.ADAPTER_ANSWER_FAILED,
                    "The adapter answered " + result);
        default:
            throw new AdapterCustomException(result);
        }
    }

    @Override
    public String getStatusMessage() throws AdapterAccessException {
        // A hot folder's status is built from its settings and needs no network call.
        if (info instanceof HotFolderAdapterInfo) {
            try {
                return "Hot folder, inbox " + ((HotFolderAdapterInfo) info).getHotFolder().getInbox();
            } catch (JAXBException | RuntimeException e) {
                throw new AdapterAccessException(AdapterAccessException.DELIVERY_FAILED, e.getMessage(), e);
            }
        }
        HttpResponse<String> response = send(HttpRequest.newBuilder(uri()).timeout(STATUS_TIMEOUT).GET().build());
        // Any non-2xx answer to the status request is an access problem, not the adapter's own
        // error.
        if (response.statusCode() / 100 != 2) {
            throw new AdapterAccessException(AdapterAccessException.ADAPTER_ANSWER_FAILED,
                    "The adapter answered the status request with " + response.statusCode());
        }
        return response.body();
    }

    @Override
    public MessageResult sendInboundDocument(XpMessage message, File workInboundFolder) throws BackEndMessageException,
            AdapterRejectedMessageException, AdapterCustomException, AdapterAccessException {
        // The envelope goes into the message's content folder or, when there is none, into a
        // subfolder of the work folder named after the database id, for example <work>/42.
        File messageFolder = message.getCurrentContentReferenceFolder() != null
                ? message.getCurrentContentReferenceFolder()
                : new File(workInboundFolder, String.valueOf(message.getDatabaseId()));
        // The envelope is written to disk and also built as bytes before either delivery path
        // runs, so a converter failure stops both paths before anything is delivered.
        converter.writeBackEndMessage(message, messageFolder);
        byte[] envelope = converter.toBackEndMessage(message);
        if (info instanceof HotFolderAdapterInfo) {
            return writeToHotFolder((HotFolderAdapterInfo) info, message, envelope);
        }
        // A random boundary makes it very unlikely that the delimiter also occurs inside the
        // content.
        String boundary = "xp-" + UUID.randomUUID();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Part order is always envelope, then payload if there is one, then each attachment.
            part(body, boundary, "backendmessage", IBackEndMessageConverter.FILE_NAME, "application/xml", envelope);
            File payload = message.getCurrentContentReference();
            if (payload != null) {
                part(body, boundary, "payload", payload.getName(), contentType(message.getCurrentContentType()),
                        Files.readAllBytes(payload.toPath()));
            }
            for (File attachment : message.getAttachments()) {
                part(body, boundary, "attachment", attachment.getName(), "application/octet-stream",
                        Files.readAllBytes(attachment.toPath()));
            }
            // The closing delimiter with a trailing "--" ends the multipart body.
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AdapterAccessException(AdapterAccessException.DELIVERY_FAILED,
                    "Could not read the files of message " + message.getMessageId() + ": " + e.getMessage(), e);
        }
        // The whole body, with every file, is held in memory while it is sent.
        HttpResponse<String> response = send(HttpRequest.newBuilder(uri()).timeout(DELIVERY_TIMEOUT)
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build());
        return toResult(response.statusCode(), response.body());
    }

    private URI uri() throws AdapterAccessException {
        try {
            // URI.create throws NullPointerException for a null address and
            // IllegalArgumentException for a malformed one; both become ADAPTER_NOT_REACHABLE.
            return URI.create(info.getAddress());
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new AdapterAccessException(AdapterAccessException.ADAPTER_NOT_REACHABLE,
                    "The address of adapter " + info.getId() + " is not a URL: " + info.getAddress(), e);
        }
    }

    private HttpResponse<String> send(HttpRequest request) throws AdapterAccessException {
        try {
            return httpClient().send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new AdapterAccessException(AdapterAccessException.ADAPTER_NOT_REACHABLE,
                    "Adapter " + info.getId() + " is not reachable at " + info.getAddress() + ": " + e, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before the interruption is wrapped.
            Thread.currentThread().interrupt();
            throw new AdapterAccessException(AdapterAccessException.ADAPTER_NOT_REACHABLE,
                    "Interrupted while talking to adapter " + info.getId(), e);
        }
    }

    private static String contentType(String contentType) {
        // A null or blank content type falls back to application/octet-stream.
        return contentType == null || contentType.isBlank() ? "application/octet-stream" : contentType;
    }

    private static void part(ByteArrayOutputStream body, String boundary, String name, String fileName,
            String contentType, byte[] content) throws IOException {
        // Quotes are removed from the file name so they cannot end the quoted header value early:
        // a"b.xml becomes ab.xml.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + fileName.replace("\"", "") + "\"\r\nContent-Type: " + contentType + "\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes the message into the hot folder's inbox (an acknowledgement into the XML
     * acknowledgement folder when that is enabled), in a subfolder named after the sending partner
     * when partner subfolders are on. The file is {@code <database id>_<payload name>}, given the
     * first accepted extension when its own is not accepted; with the back-end envelope on, the
     * envelope lies beside it as {@code <file>.backend.xml}. A message without payload is written as
     * its envelope. Each file appears under its name only once complete.
     */
    private MessageResult writeToHotFolder(HotFolderAdapterInfo hotFolderInfo, XpMessage message, byte[] envelope)
            throws AdapterAccessException {
        try {
            HotFolderCfg settings = hotFolderInfo.getHotFolder();
            // An acknowledgement goes to the ERP inbox only when the message is an acknowledgement
            // and that feature is on; everything else goes to the normal inbox.
            boolean toAckFolder = message.isAck() && settings.isERPAcknowledgementEnabled();
            File target = hotFolderInfo.folder(toAckFolder ? settings.getERPInbox() : settings.getInbox());
            if (settings.getUsePartnerSubfolders() && message.getSenderLocalId() != null) {
                target = new File(target, message.getSenderLocalId());
            }
            // Creates the target folder, partner subfolder included, when it does not exist yet.
            Files.createDirectories(target.toPath());
            String prefix = message.getDatabaseId() + "_";
            File payload = message.getCurrentContentReference();
            if (payload == null) {
                // Without a payload only the envelope is written, for example as
                // 42_backendmessage.xml.
                File written = new File(target, prefix + "backendmessage.xml");
                write(envelope, written);
                return new MessageResult(200, "Written to " + written);
            }
            // The payload name gets the database id as prefix before the extension check, for
            // example 42_order.xml.
            File written = new File(target, fileName(prefix + payload.getName(), settings.getAcceptedFileExtensions()));
            // The envelope and the attachments are written before the payload, so once the payload
            // file appears, the files that belong to it are already in place.
            if (settings.getSaveWithBackEndEnvelope()) {
                write(envelope, new File(target, written.getName() + ".backend.xml"));
            }
            // When the hot folder does not support attachments, they are not written and delivery
            // still succeeds.
            if (settings.getSupportsAttachments()) {
                for (File attachment : message.getAttachments()) {
                    write(Files.readAllBytes(attachment.toPath()), new File(target, prefix + attachment.getName()));
                }
            }
            write(Files.readAllBytes(payload.toPath()), written);
            LOG.debug("Message {} written to {}", message.getMessageId(), written);
            return new MessageResult(200, "Written to " + written);
        } catch (JAXBException | IOException | RuntimeException e) {
            // Settings, file and runtime errors all become DELIVERY_FAILED.
            throw new AdapterAccessException(AdapterAccessException.DELIVERY_FAILED, "Could not write message "
                    + message.getMessageId() + " into hot folder " + hotFolderInfo.getId() + ": " + e, e);
        }
    }

    /**
     * An empty list accepts every name. Otherwise the name's extension is compared without case
     * against each accepted one, with any leading dot removed. Example: 42_order.txt with [".xml",
     * "edi"] has no match and becomes 42_order.txt.xml. A name without a dot has the extension "".
     */
    static String fileName(String name, List<String> acceptedExtensions) {
        if (acceptedExtensions.isEmpty()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String accepted : acceptedExtensions) {
            if (strip(accepted).equalsIgnoreCase(extension)) {
                return name;
            }
        }
        return name + "." + strip(acceptedExtensions.get(0));
    }

    private static String strip(String extension) {
        // Removes one leading dot, so ".xml" and "xml" are treated the same.
        return extension.startsWith(".") ? extension.substring(1) : extension;
    }

    private static void write(byte[] content, File file) throws IOException {
        // The hidden temporary file sits in the same folder, so the rename stays on one file
        // system. On a file system without atomic moves, Files.move throws, and the delivery fails
        // as DELIVERY_FAILED.
        File temporary = new File(file.getParentFile(), "." + file.getName() + ".tmp");
        Files.write(temporary.toPath(), content);
        Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
