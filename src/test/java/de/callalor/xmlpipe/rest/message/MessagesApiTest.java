/*
 * Exercises the message REST endpoints against the application on a random port: detail and
 * artifact downloads, deletion, monitor search, status toggling and resending of failed outbound
 * messages. Each test makes its own data with saveMessage. That method writes a payload, a
 * serialized backup and, for outbound rows, two envelope files into a folder under the temporary
 * home, and it stores the matching Message, FileRef and two MessageLog rows. A JDK HttpServer
 * stands in for the partner: it records every request in received and answers with partnerStatus,
 * which the resend test switches. The home property supplier starts that server and writes the
 * agreement that points at it.
 */
package de.callalor.xmlpipe.rest.message;

import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.FileRef;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessageLog;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Messages, message monitor search, status toggle and resend through the running application, with
 * message rows and files made here and a local HTTP server standing in for the partner.
 */
@SpringBootTest(classes = MessengerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MessagesApiTest {

    /**
     * The DOCTYPE lets the raw download be checked to come back without it, and the item text
     * screws lets other checks find the payload in its HTML, zipped and resent forms.
     */
    private static final String PAYLOAD = "<?xml version=\"1.0\"?>\n<!DOCTYPE order SYSTEM \"order.dtd\">\n<order no=\"7\"><item>screws</item></order>";

    @TempDir
    static Path home;

    static HttpServer partner;

    /**
     * The server's handler thread fills it and the test thread drains it with take, which blocks
     * until a request has arrived, so the resend test waits for delivery without sleeping.
     */
    static final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    /**
     * volatile because the test thread writes it while the server's handler thread reads it on
     * each request.
     */
    static volatile int partnerStatus = 200;

    /** The home gets an agreement whose address for own to partner is the local partner server. */
    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        registry.add("messenger.home", () -> {
            try {
                // Port 0 lets the system pick a free port; the port actually chosen is read back
                // from getAddress below.
                partner = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                partner.createContext("/listener", exchange -> {
                    // Each request is recorded as its Message-ID header, a space and the body,
                    // which the resend test matches with startsWith and contains.
                    received.add(exchange.getRequestHeaders().getFirst("Message-ID") + " "
                            + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    // A length of -1 sends the status without a response body.
                    exchange.sendResponseHeaders(partnerStatus, -1);
                    exchange.close();
                });
                partner.start();
                // The agreement's address for sender own and receiver partner is the local server,
                // so outbound messages from own to partner are delivered there.
                write(home.resolve("home/agreements/own-partner.xml"), "<agreement id=\"a1\" ownPartner=\"own\" otherPartner=\"partner\">"
                        + "<communication sender=\"own\" receiver=\"partner\" address=\"http://127.0.0.1:"
                        + partner.getAddress().getPort() + "/listener\"/></agreement>");
            } catch (IOException e) {
                // The supplier cannot throw checked exceptions, so an I/O failure is wrapped.
                throw new IllegalStateException(e);
            }
            // Spring evaluates the supplier when the property is first resolved during context
            // start, so the server is running and the agreement exists before the application
            // reads its home.
            return home.resolve("home").toString();
        });
    }

    @AfterAll
    static void stopPartner() {
        partner.stop(0);
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private IHibernateSessionFactory sessionFactory;

    @Test
    void aMessageShowsItsDetailAndArtifactsAndIsDeleted() throws Exception {
        // An outbound row (inbound 0) with status 4, a time 1000 ms after the epoch and failure
        // log code 526.
        long id = saveMessage("MID-detail", 0, 4, 1000L, "archive/detail", 526);
        String token = token();

        ResponseEntity<String> detail = call(HttpMethod.GET, "/messages/" + id + "/detail", token, null);
        assertThat(detail.getStatusCodeValue()).isEqualTo(200);
        // 526 is a failure code the event list lacks
        assertThat(detail.getBody()).contains("\"progressState\":\"OUT_PROCESSING_FAILED\"", "BACKEND_ENVELOPE",
                "PACKAGING_ENVELOPE", "RAW_PAYLOAD", "HTML_RENDERED_PAYLOAD", "\"event\":\"SEND_OK\"",
                "\"additionalText\":\"first\"", "\"referencedMessageId\":7");
        // logInfo takes a plain-text body; after the message is deleted, the same call answers
        // 404.
        assertThat(call(HttpMethod.PUT, "/messages/" + id + "/logInfo", token, "checked").getStatusCodeValue()).isEqualTo(204);

        ResponseEntity<String> raw = call(HttpMethod.GET, "/messages/" + id + "/raw", token, null);
        // The raw payload is served as XML under a name built from the database id, for example
        // 12_payload.xml for id 12.
        assertThat(raw.getHeaders().getContentType().toString()).startsWith("application/xml");
        assertThat(raw.getHeaders().getFirst("Content-Disposition")).contains(id + "_payload.xml");
        assertThat(raw.getBody()).contains("<order no=\"7\">").doesNotContain("DOCTYPE");
        assertThat(call(HttpMethod.GET, "/messages/" + id + "/envelope", token, null).getBody()).isEqualTo("<envelope/>");
        assertThat(call(HttpMethod.GET, "/messages/" + id + "/backendxml", token, null).getBody()).isEqualTo("<backend/>");
        ResponseEntity<String> html = call(HttpMethod.GET, "/messages/" + id + "/html", token, null);
        assertThat(html.getHeaders().getContentType().toString()).startsWith("text/html");
        assertThat(html.getBody()).contains("<html>", "order", "no=\"7\"", "screws");
        // Once the payload file is removed, the HTML endpoint answers 404 even though the row
        // still exists.
        Files.delete(home.resolve("home/archive/detail/payload.xml"));
        assertThat(call(HttpMethod.GET, "/messages/" + id + "/html", token, null).getStatusCodeValue()).isEqualTo(404);

        // Deleting removes the row and also its whole archive folder, as the next check on disk
        // shows.
        assertThat(call(HttpMethod.DELETE, "/messages/" + id, token, null).getStatusCodeValue()).isEqualTo(204);
        assertThat(home.resolve("home/archive/detail")).doesNotExist();
        for (String path : List.of("/detail", "/resendFailed", "/toggleStatus")) {
            // Picks each endpoint's verb: GET for detail, PUT for toggleStatus and POST for
            // resendFailed.
            HttpMethod method = path.equals("/detail") ? HttpMethod.GET : path.equals("/toggleStatus") ? HttpMethod.PUT : HttpMethod.POST;
            assertThat(call(method, "/messages/" + id + path, token, null).getStatusCodeValue()).as(path).isEqualTo(404);
        }
        assertThat(call(HttpMethod.PUT, "/messages/" + id + "/logInfo", token, "x").getStatusCodeValue()).isEqualTo(404);
        assertThat(call(HttpMethod.DELETE, "/messages/" + id, token, null).getStatusCodeValue()).isEqualTo(404);
    }

    @Test
    void filesAreFoundInTheZipArchiveOfAMessageFolder() throws Exception {
        // An inbound row (1) with status 3 and failure code 60; saveMessage writes no backend or
        // envelope files for it.
        long id = saveMessage("MID-zipped", 1, 3, 1000L, "archive/zipped", 60);
        Path folder = home.resolve("home/archive/zipped");
        // The zip lies beside the folder, named after it plus .zip, and holds only the payload and
        // the backup; once the folder is removed, lookups must go through this archive.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(home.resolve("home/archive/zipped.zip")))) {
            for (String name : List.of("payload.xml", "xp-backup.dat")) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(folder.resolve(name)));
            }
        }
        // The files are deleted first because Files.delete fails on a directory that is not empty.
        for (File file : folder.toFile().listFiles()) {
            file.delete();
        }
        Files.delete(folder);
        String token = token();

        // RAW_PAYLOAD is still listed, now read from the zip; BACKEND_ENVELOPE is absent because
        // inbound rows never get that file.
        assertThat(call(HttpMethod.GET, "/messages/" + id + "/detail", token, null).getBody())
                .contains("\"progressState\":\"IN_DELIVERED_TO_ADAPTER\"", "RAW_PAYLOAD").doesNotContain("BACKEND_ENVELOPE");
        assertThat(call(HttpMethod.GET, "/messages/" + id + "/raw", token, null).getBody()).contains("screws");
    }

    @Test
    void theMonitorSearchesByStatusAndDateAndTogglesFailedAndResolved() throws Exception {
        // Times are milliseconds since the epoch: 5_000_000 is 01:23:20 UTC and 6_000_000 is
        // 01:40:00 UTC, so only the second falls in the 01:30 to 01:45 window searched below.
        long failed = saveMessage("MID-search-failed", 0, 4, 5_000_000L, "archive/search-failed", 501);
        long ok = saveMessage("MID-search-ok", 0, 3, 6_000_000L, "archive/search-ok", 74);
        String token = token();

        // The % wildcard in messageId keeps the search to this test's two rows, apart from rows
        // saved by other tests; of these, only the status-4 outbound row matches FAILED.
        String byStatus = call(HttpMethod.POST, "/messages/search", token,
                Map.of("outboundStates", List.of("FAILED"), "inboundStates", List.of(), "messageId", "MID-search%")).getBody();
        assertThat(byStatus).contains("\"totalResultCount\":1", "\"id\":" + failed, "\"status\":\"FAILED\"");
        // no outbound states: that direction is not constrained by the inbound ones
        assertThat(call(HttpMethod.POST, "/messages/search", token, Map.of("inboundStates", List.of("FAILED"),
                "messageId", "MID-search%")).getBody()).contains("\"totalResultCount\":2");
        String byDate = call(HttpMethod.POST, "/messages/search", token, Map.of("fromDate", "1970-01-01T01:30:00.000Z",
                "toDate", "1970-01-01T01:45:00.000Z")).getBody();
        // registrationTime is the message time written in UTC with milliseconds.
        assertThat(byDate).contains("\"totalResultCount\":1", "\"id\":" + ok, "\"registrationTime\":\"1970-01-01T01:40:00.000Z\"");

        // Toggling the status-4 row sets 6, and a second toggle sets 4 again; the status-3 row is
        // refused with 409.
        assertThat(call(HttpMethod.PUT, "/messages/" + failed + "/toggleStatus", token, null).getStatusCodeValue()).isEqualTo(204);
        assertThat(status(failed)).isEqualTo(6);
        assertThat(call(HttpMethod.PUT, "/messages/" + failed + "/toggleStatus", token, null).getStatusCodeValue()).isEqualTo(204);
        assertThat(status(failed)).isEqualTo(4);
        assertThat(call(HttpMethod.PUT, "/messages/" + ok + "/toggleStatus", token, null).getStatusCodeValue()).isEqualTo(409);
    }

    @Test
    void aFailedOutboundMessageIsResentToThePartnerAddressOfItsAgreement() throws Exception {
        long id = saveMessage("MID-resend", 0, 4, 1000L, "archive/resend", 501);
        String token = token();
        // Drops requests left over from earlier tests, so the takes below see only this test's
        // deliveries.
        received.clear();

        // While the partner answers 500, the resend reports 502 and the row keeps status 4.
        partnerStatus = 500;
        assertThat(call(HttpMethod.POST, "/messages/" + id + "/resendFailed", token, null).getStatusCodeValue()).isEqualTo(502);
        assertThat(status(id)).isEqualTo(4);
        partnerStatus = 200;
        assertThat(call(HttpMethod.POST, "/messages/" + id + "/resendFailed", token, null).getStatusCodeValue()).isEqualTo(204);

        // The failed attempt also reached the partner, which recorded it before answering 500, so
        // the first entry is discarded and the second is the successful delivery.
        received.take();
        assertThat(received.take()).startsWith("MID-resend ").contains("screws");
        // After a successful send the row has status 3.
        assertThat(status(id)).isEqualTo(3);
        // a sent message is not failed any more
        assertThat(call(HttpMethod.POST, "/messages/" + id + "/resendFailed", token, null).getStatusCodeValue()).isEqualTo(409);
    }

    /** A message row with a payload, two log entries and its files: payload, backup and both envelopes. */
    private long saveMessage(String messageId, int inbound, int status, long time, String folder, int failureCode) throws IOException {
        // folder is relative to the home; the row stores the absolute path so the application
        // finds the files there.
        Path dir = home.resolve("home").resolve(folder);
        write(dir.resolve("payload.xml"), PAYLOAD);
        long id;
        try (Session session = sessionFactory.createNewSession()) {
            Transaction trans = session.beginTransaction();
            Message message = new Message();
            message.setMessageId(messageId);
            message.setInbound(inbound);
            message.setStatus(status);
            message.setMessageTime(time);
            message.setCreationTime(time);
            // Packaging and party ids follow the direction: outbound rows go from own to partner
            // with EbXml20, inbound rows the other way with AS2, matching the agreement in the
            // home.
            message.setPackagingId(inbound == 0 ? "EbXml20" : "AS2");
            message.setSenderId(inbound == 0 ? "own" : "partner");
            message.setReceiverId(inbound == 0 ? "partner" : "own");
            message.setFolder(dir.toAbsolutePath().toString());
            // Saving the message first gives it the id that the log rows reference below.
            session.save(message);
            FileRef fileRef = new FileRef();
            fileRef.setMessage(message);
            fileRef.setFileName("payload.xml");
            session.save(fileRef);
            // Each message gets two log rows. Code 74 carries two links, and its first link's text
            // and messagedataid show up in the detail as additionalText first and
            // referencedMessageId 7. The caller's failure code carries no text.
            for (int code : new int[] {74, failureCode}) {
                MessageLog log = new MessageLog();
                log.setMessageID(message.getId());
                log.setLogMessageID(code);
                log.setTimestamp(time);
                log.setAdditionalText(code == 74 ? "<a href='m?messagedataid=7'>first</a>, <a href='m?messagedataid=8'>second</a>" : null);
                session.save(log);
            }
            trans.commit();
            id = message.getId();
        }
        // The backup is a Java-serialized XpMessage that ties the database id and message id to
        // the payload file and its content type.
        XpMessage xp = new XpMessage();
        xp.setDatabaseId(id);
        xp.setMessageId(messageId);
        xp.setSenderLocalId(inbound == 0 ? "own" : "partner");
        xp.setReceiverLocalId(inbound == 0 ? "partner" : "own");
        xp.setCurrentContentType("application/xml");
        xp.setCurrentContentReference(dir.resolve("payload.xml").toFile());
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(dir.resolve("xp-backup.dat")))) {
            out.writeObject(xp);
        }
        // Only outbound messages get backend and envelope files, which the detail lists and the
        // envelope and backendxml endpoints return.
        if (inbound == 0) {
            write(dir.resolve("xp_backendmessage.xml"), "<backend/>");
            write(dir.resolve("packaging_envelope.xml"), "<envelope/>");
        }
        return id;
    }

    /**
     * Reads the status in a new session, so it shows what the application committed.
     */
    private int status(long id) {
        try (Session session = sessionFactory.createNewSession()) {
            return session.get(Message.class, id).getStatus();
        }
    }

    private static void write(Path file, String text) throws IOException {
        // Creates any missing parent folders, so new archive folders and the agreements folder can
        // be written directly.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /**
     * Fetches a new admin token on each call, without checking the response status.
     */
    private String token() {
        ResponseEntity<Map> response = rest.postForEntity("/authenticate", Map.of("username", "xpadmin", "password", "xppass"), Map.class);
        return (String) response.getBody().get("token");
    }

    private ResponseEntity<String> call(HttpMethod method, String path, String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);
        // String bodies go out as text/plain, as logInfo needs; maps are written as JSON by the
        // template's converters, and a null body sends none.
        if (body instanceof String) {
            headers.setContentType(MediaType.TEXT_PLAIN);
        }
        return rest.exchange(path, method, new HttpEntity<>(body, headers), String.class);
    }
}
