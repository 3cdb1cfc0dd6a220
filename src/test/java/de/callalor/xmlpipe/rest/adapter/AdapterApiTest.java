/*
 * Exercises adapters in a running application whose home is a temporary directory. It covers hot
 * folders through the /hotfolders endpoints, HTTP adapters that register themselves through the
 * form-based /adapter servlet, the /adapters listing, and delivery of a message to both kinds
 * through IAdapterAccessFactory. HTTP adapters are small JDK HttpServer instances from
 * adapterServer, stopped in finally so their ports are freed. Answers are read as raw JSON text
 * and checked with contains. The tests share one application and home, so each uses its own
 * adapter ids.
 */
package de.callalor.xmlpipe.rest.adapter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessException;
import de.seldadex.xmlpipe.messenger.adapter.AdapterRejectedMessageException;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.database.tables.IAdapterDAO;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Hot folders, adapter registration through the adapter servlet, the adapter listing and delivery
 * to adapters, through the running application.
 */
@SpringBootTest(classes = MessengerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AdapterApiTest {

    @TempDir
    static Path home;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        registry.add("messenger.home", () -> home.resolve("home").toString());
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private IAdapterRegistry registry;

    @Autowired
    private IAdapterDAO adapterDAO;

    @Autowired
    private IAdapterAccessFactory accessFactory;

    @Test
    void hotFoldersAreCreatedReadUpdatedAndDeletedAsInternalAdapters() {
        String admin = token();
        // hotFolder gives a mutable map, so the test can change fields and reuse it for the
        // update.
        Map<String, Object> hotFolder = hotFolder("hf1");

        assertThat(call(HttpMethod.POST, "/hotfolders", admin, hotFolder).getStatusCodeValue()).isEqualTo(201);
        // usePartnerSubFolders was never sent, so false is the value the service fills in.
        assertThat(call(HttpMethod.GET, "/hotfolders/hf1", admin, null).getBody())
                .contains("\"inboxFolder\":\"hf1/in\"", "\"fileProcessing\":\"MOVE\"", "\"scanInterval\":30", "\"usePartnerSubFolders\":false");
        // Creating a hot folder also writes it to adapter-config.xml in the home, with the inbox
        // as the Inbox element.
        assertThat(home.resolve("home/adapter-config.xml")).content().contains("<Inbox>hf1/in</Inbox>");

        // A copy without inboxFolder is refused, and so is posting hf1 again, since its id is
        // taken.
        Map<String, Object> missingInbox = new HashMap<>(hotFolder("hf2"));
        missingInbox.remove("inboxFolder");
        assertThat(call(HttpMethod.POST, "/hotfolders", admin, missingInbox).getStatusCodeValue()).isEqualTo(400);
        assertThat(call(HttpMethod.POST, "/hotfolders", admin, hotFolder).getStatusCodeValue()).isEqualTo(400);

        hotFolder.put("inboxFolder", "hf1/inbox2");
        // the path names the hot folder that is updated, whatever adapter id the body gives
        hotFolder.put("adapterId", "hf2");
        assertThat(call(HttpMethod.PUT, "/hotfolders/hf1", admin, hotFolder).getStatusCodeValue()).isEqualTo(204);
        // The listing shows the new inbox and no hf2, so the body's id neither renamed a hot
        // folder nor added one.
        assertThat(call(HttpMethod.GET, "/hotfolders", admin, null).getBody()).contains("hf1/inbox2")
                .doesNotContain("hf2");

        // A hot folder is also listed as an adapter with address INTERNAL, but the adapter
        // endpoint refuses to delete it; only /hotfolders may.
        assertThat(call(HttpMethod.GET, "/adapters/hf1", admin, null).getBody()).contains("\"address\":\"INTERNAL\"");
        assertThat(call(HttpMethod.DELETE, "/adapters/hf1", admin, null).getStatusCodeValue()).isEqualTo(400);

        assertThat(call(HttpMethod.DELETE, "/hotfolders/hf1", admin, null).getStatusCodeValue()).isEqualTo(204);
        assertThat(call(HttpMethod.GET, "/hotfolders/hf1", admin, null).getStatusCodeValue()).isEqualTo(404);
        // Deleting through /hotfolders also drops the adapter from the registry.
        assertThat(registry.getAdapters()).doesNotContain("hf1");
    }

    @Test
    void anAdapterRegistersThroughTheServletIsListedWithItsStatusAndIsDeleted() throws Exception {
        HttpServer adapter = adapterServer(200);
        try {
            // The server's context is /, so any path such as /adapter reaches it.
            String address = "http://localhost:" + adapter.getAddress().getPort() + "/adapter";
            ResponseEntity<String> registered = register("erp", address);
            assertThat(registered.getStatusCodeValue()).isEqualTo(200);
            assertThat(register("erp2", "ftp://localhost/x").getStatusCodeValue()).isEqualTo(400);
            // The servlet needs no token: registration and this read-back run without one, and the
            // read-back returns the values the form sent.
            assertThat(rest.getForEntity("/adapter?id=erp", String.class).getBody())
                    .contains("\"address\":\"" + address + "\"", "\"supportsAttachments\":true", "\"maximumThreads\":3");
            assertThat(adapterDAO.loadAdapters()).extracting(a -> a.getId()).contains("erp");

            String admin = token();
            assertThat(call(HttpMethod.POST, "/hotfolders", admin, hotFolder("hf3")).getStatusCodeValue()).isEqualTo(201);
            String listing = call(HttpMethod.GET, "/adapters", admin, null).getBody();
            // The listing holds the registered adapter and the hot folder; the expected status is
            // the adapter's GET answer <b>Ready</b><br>Idle with its tags dropped and the line
            // break kept, which JSON writes as \n.
            assertThat(listing).contains("\"id\":\"erp\"", "\"status\":\"Ready\\nIdle\"", "\"id\":\"hf3\"");
            // An id already used by a hot folder cannot be registered again, and the answer is
            // 409.
            assertThat(register("hf3", address).getStatusCodeValue()).isEqualTo(409);

            assertThat(call(HttpMethod.DELETE, "/adapters/erp", admin, null).getStatusCodeValue()).isEqualTo(204);
            // Deleting twice gives 404 the second time, and afterwards the DAO no longer loads
            // erp.
            assertThat(call(HttpMethod.DELETE, "/adapters/erp", admin, null).getStatusCodeValue()).isEqualTo(404);
            assertThat(adapterDAO.loadAdapters()).extracting(a -> a.getId()).doesNotContain("erp");
            // Removes hf3 so it does not stay in the application that the other tests share.
            call(HttpMethod.DELETE, "/hotfolders/hf3", admin, null);
        } finally {
            adapter.stop(0);
        }
    }

    @Test
    void deliveryAnswersMapToResultsAndExceptionsAndHotFoldersWriteIntoTheirInbox() throws Exception {
        XpMessage message = message();
        // This server answers every POST with 422, and the exception message carries the code and
        // body; taken 1 shows it was the server's first POST.
        HttpServer rejecting = adapterServer(422);
        try {
            register("rejecting", "http://localhost:" + rejecting.getAddress().getPort() + "/");
            assertThatThrownBy(() -> accessFactory.getAdapterAccess(registry.getAdapter("rejecting"))
                    .sendInboundDocument(message, home.toFile()))
                    .isInstanceOf(AdapterRejectedMessageException.class).hasMessageContaining("422 taken 1");
        } finally {
            rejecting.stop(0);
        }
        // The refused send still wrote the back-end message file into the payload's folder work/7,
        // with the message id and the payload name.
        assertThat(message.getCurrentContentReferenceFolder().toPath().resolve("xp_backendmessage.xml")).content()
                .contains("<MessageID>m-1</MessageID>", "<Payload>order.edi</Payload>");
        // The same adapter, now with its server stopped, gives an AdapterAccessException with
        // error number 12005 instead of a rejection.
        assertThatThrownBy(() -> accessFactory.getAdapterAccess(registry.getAdapter("rejecting"))
                .sendInboundDocument(message, home.toFile())).isInstanceOf(AdapterAccessException.class)
                .extracting(e -> ((AdapterAccessException) e).getErrorNumber()).isEqualTo(12005);

        Map<String, Object> hotFolder = hotFolder("hf4");
        // Partner subfolders and the back-end envelope are switched on for this hot folder.
        hotFolder.put("usePartnerSubFolders", true);
        hotFolder.put("saveWithBackEndEnvelope", true);
        assertThat(call(HttpMethod.POST, "/hotfolders", token(), hotFolder).getStatusCodeValue()).isEqualTo(201);
        MessageResult result = accessFactory.getAdapterAccess(registry.getAdapter("hf4"))
                .sendInboundDocument(message, home.toFile());
        assertThat(result.getCode()).isEqualTo(200);
        // The file lands in the inbox hf4/in under the sender local id partnerA; its name joins
        // the database id 7 and the payload name order.edi, ends in .xml, and holds the payload
        // text.
        Path written = home.resolve("home/hf4/in/partnerA/7_order.edi.xml");
        assertThat(written).hasContent("UNB");
        // The envelope is written beside it with the suffix .backend.xml and carries the message
        // id.
        assertThat(home.resolve("home/hf4/in/partnerA/7_order.edi.xml.backend.xml")).content().contains("m-1");
    }

    /**
     * Builds a message with database id 7, message id m-1 and sender partnerA, whose content is
     * the file work/7/order.edi holding UNB; createDirectories and writeString let it be called
     * again.
     */
    private static XpMessage message() throws Exception {
        File folder = Files.createDirectories(home.resolve("work/7")).toFile();
        File payload = new File(folder, "order.edi");
        Files.writeString(payload.toPath(), "UNB");
        XpMessage message = new XpMessage();
        message.setDatabaseId(7);
        message.setMessageId("m-1");
        message.setSenderLocalId("partnerA");
        message.setCurrentContentReference(payload);
        return message;
    }

    /** A stand-in adapter: the status text on GET, the given code on POST. */
    private static HttpServer adapterServer(int postCode) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A one-element array lets the handler lambda count POSTs; the count is kept per server,
        // and GETs leave it alone.
        int[] count = { 0 };
        server.createContext("/", exchange -> {
            byte[] answer = "GET".equals(exchange.getRequestMethod()) ? "<b>Ready</b><br>Idle".getBytes(StandardCharsets.UTF_8)
                    : ("taken " + ++count[0]).getBytes(StandardCharsets.UTF_8);
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders("GET".equals(exchange.getRequestMethod()) ? 200 : postCode, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Posts the registration as a form without a token; supportsAttachments true and three threads
     * are what the read-back checks.
     */
    private ResponseEntity<String> register(String id, String address) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("id", id);
        form.add("address", address);
        form.add("supportsAttachments", "true");
        form.add("maximumThreads", "3");
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return rest.postForEntity("/adapter", new HttpEntity<>(form, headers), String.class);
    }

    /**
     * Map.of takes at most ten pairs, which these fill, so acceptedFileExtensions is put into the
     * mutable copy afterwards.
     */
    private static Map<String, Object> hotFolder(String id) {
        Map<String, Object> hotFolder = new HashMap<>(Map.of("adapterId", id, "inboxFolder", id + "/in",
                "outboxFolder", id + "/out", "failedFolder", id + "/failed", "workFolder", id + "/work",
                "scanInterval", 30, "numberOfReceivingThreads", 2, "numberOfSendingThreads", 1,
                "fileNamePattern", ".*", "fileProcessing", "MOVE"));
        hotFolder.put("acceptedFileExtensions", List.of("xml"));
        return hotFolder;
    }

    /**
     * Logs in as xpadmin without checking the status, unlike the token helpers of the other tests.
     */
    private String token() {
        ResponseEntity<Map> response = rest.postForEntity("/authenticate",
                Map.of("username", "xpadmin", "password", "xppass"), Map.class);
        return (String) response.getBody().get("token");
    }

    /**
     * Answers are read as String so tests can match raw JSON text.
     */
    private ResponseEntity<String> call(HttpMethod method, String path, String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);
        return rest.exchange(path, method, new HttpEntity<>(body, headers), String.class);
    }
}
