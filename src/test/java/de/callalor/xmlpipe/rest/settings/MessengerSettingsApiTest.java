/*
 * Checks the messenger settings endpoint end to end. Each test reads the settings as a JSON tree
 * with get, edits fields, sends the whole tree back with put, and then looks at the effect in
 * loggers, the archive folder, the c3p0 file, a GreenMail SMTP server or the stored config file.
 * The beans that carry out follow-up actions are Mockito spies, so a test can verify which actions
 * a PUT triggered. Every request logs in afresh, because entity calls token.
 */
package de.callalor.xmlpipe.rest.settings;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.cpa.validator.IAgreementValidation;
import de.seldadex.xmlpipe.messenger.IMaintenanceManager;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.server.ILoggingSystem;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Map;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The messenger settings read with GET and changed with PUT through the running application.
 */
@SpringBootTest(classes = MessengerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MessengerSettingsApiTest {

    @TempDir
    static Path home;

    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        registry.add("messenger.home", () -> home.resolve("home").toString());
    }

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private ObjectMapper json;
    @Autowired
    private File messengerHome;
    @Autowired
    private IFolders folders;
    /**
     * The spies keep the real beans working while recording calls, so settings still take effect
     * and the tests can verify or rule out each action.
     */
    @SpyBean
    private IMessengerLog messengerLog;

    @SpyBean
    private ILoggingSystem loggingSystem;
    @SpyBean
    private IMaintenanceManager maintenanceManager;
    @SpyBean
    private IAgreementValidation agreementValidation;
    @SpyBean
    private IReferenceDateTask referenceDateTask;

    @Test
    void putOfTheBodyOfGetChangesNothingAndRunsNoAction() throws Exception {
        ObjectNode settings = get();
        // A first PUT adds a receiver with one variable subject element, so the round trip below
        // also covers nested lists that are not empty.
        addReceiver(settings, "audit@example.com", "MESSAGE_RESENT").addObject().put("type", "variable").put("value", "MESSAGE_ID");
        put(settings.toString());
        // Forgets the calls made by that first PUT, so the never checks see only the second one.
        clearInvocations(loggingSystem, maintenanceManager, agreementValidation, referenceDateTask, messengerLog);
        String before = get().toString();

        // Sending back exactly what GET returned must save nothing new and trigger none of the
        // five actions.
        assertThat(put(before).getStatusCodeValue()).isEqualTo(204);

        assertThat(get().toString()).isEqualTo(before);
        verify(loggingSystem, never()).updateLogConfig();
        verify(maintenanceManager, never()).restart();
        verify(agreementValidation, never()).validateAllAgreementsForLoopback();
        verify(referenceDateTask, never()).updateNow();
        verify(messengerLog, never()).reinitLogChannels();
    }

    @Test
    void aChangedLogLevelIsAppliedToTheRunningLoggers() throws Exception {
        ObjectNode settings = get();
        ((ObjectNode) settings.get("loggingDto")).put("messengerLogLevel", "DEBUG").put("jdbcLogLevel", "ERROR");

        assertThat(put(settings.toString()).getStatusCodeValue()).isEqualTo(204);

        // messengerLogLevel acts on loggers under the Messenger. prefix; jdbcLogLevel ERROR turns
        // warnings off for org.hibernate.SQL and JDBC.ConnectionPool.
        assertThat(LoggerFactory.getLogger("Messenger.de.seldadex.xmlpipe.Any").isDebugEnabled()).isTrue();
        assertThat(LoggerFactory.getLogger("org.hibernate.SQL").isWarnEnabled()).isFalse();
        assertThat(LoggerFactory.getLogger("JDBC.ConnectionPool").isWarnEnabled()).isFalse();
        assertThat(get().get("loggingDto").get("messengerLogLevel").asText()).isEqualTo("DEBUG");

        ((ObjectNode) settings.get("loggingDto")).put("messengerLogLevel", "INFO");
        // Setting INFO again turns debug off, which shows the level is lowered as well as raised.
        put(settings.toString());
        assertThat(LoggerFactory.getLogger("Messenger.de.seldadex.xmlpipe.Any").isDebugEnabled()).isFalse();
    }

    @Test
    void aChangedCleanupTimeReschedulesTheArchiveCleanup() throws Exception {
        // An archive folder named after the date 40 days ago, with a subfolder 7, is older than
        // the maxAge of 30 set below, so the cleanup must remove it.
        Path old = Files.createDirectories(folders.getArchiveFolder().toPath().resolve(LocalDate.now().minusDays(40) + "/7"));
        ObjectNode settings = get();
        ObjectNode archive = (ObjectNode) settings.get("archiveDto");
        // The cleanup runs three seconds from now, cut to whole seconds; the test then polls every
        // 100 ms for up to 15 seconds until the folder is gone.
        archive.put("cleanupTime", LocalTime.now().plusSeconds(3).withNano(0).toString());
        ((ObjectNode) archive.get("filesystemCleanup")).put("cleanupEnabled", true).put("maxAge", 30);

        assertThat(put(settings.toString()).getStatusCodeValue()).isEqualTo(204);

        long end = System.currentTimeMillis() + 15_000;
        while (Files.exists(old) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertThat(old).doesNotExist();
    }

    @Test
    void changedHelperThreadsAreWrittenToTheC3p0FileOnTheClassPath() throws Exception {
        // The PUT rewrites the c3p0 properties file found on the test class path, so its text is
        // saved first and restored in finally.
        File c3p0 = new File(getClass().getClassLoader().getResource("c3p0.properties").toURI());
        String original = Files.readString(c3p0.toPath());
        try {
            ObjectNode settings = get();
            // Picks 8 when the current value is 7 and 7 otherwise, so the new value always differs
            // from the stored one.
            int threads = settings.get("databaseDto").get("numberOfHelperThreads").asInt() == 7 ? 8 : 7;
            ((ObjectNode) settings.get("databaseDto")).put("numberOfHelperThreads", threads);

            assertThat(put(settings.toString()).getStatusCodeValue()).isEqualTo(204);

            Properties properties = new Properties();
            try (InputStream in = Files.newInputStream(c3p0.toPath())) {
                properties.load(in);
            }
            // The value lands under the key c3p0.numHelperThreads, and GET reports it too.
            assertThat(properties.getProperty("c3p0.numHelperThreads")).isEqualTo(String.valueOf(threads));
            assertThat(get().get("databaseDto").get("numberOfHelperThreads").asInt()).isEqualTo(threads);
        } finally {
            Files.writeString(c3p0.toPath(), original);
        }
    }

    @Test
    void aLoggedEventThatAReceiverAskedForIsMailedThroughTheConfiguredSmtpServer() throws Exception {
        ObjectNode settings = get();
        ((ObjectNode) settings.get("emailDto")).putObject("outboundDto")
                .put("from", "messenger@example.com")
                .put("protocol", "SMTP")
                .put("host", "smtp://127.0.0.1:" + smtp.getSmtp().getPort());
        // Adds a receiver for SEND_ERROR whose subject is the text Failed:.
        addReceiver(settings, "ops@example.com", "SEND_ERROR").addObject().put("type", "text").put("value", "Failed:");
        // a send time that cannot be read is ignored: the mail still goes out at once
        ((ObjectNode) settings.get("emailNotificationDto")).putArray("cronExpressionDtos").addObject()
                .put("cronExpression", "every minute").put("maxNotificationPerMail", 5);

        assertThat(put(settings.toString()).getStatusCodeValue()).isEqualTo(204);
        // Two log entries; only the second, for message 42, produces a mail, since exactly one
        // mail, naming message 42 and SEND_ERROR, is expected.
        messengerLog.log2db(74, 41, "sent");
        messengerLog.log2db(501, 42, "connection refused");

        // Waits up to 10 seconds for one incoming mail.
        assertThat(smtp.waitForIncomingEmail(10_000, 1)).isTrue();
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertThat(mails).hasSize(1);
        assertThat(mails[0].getSubject()).isEqualTo("Failed:");
        assertThat(mails[0].getAllRecipients()[0].toString()).isEqualTo("ops@example.com");
        assertThat(GreenMailUtil.getBody(mails[0])).contains("message 42", "SEND_ERROR", "connection refused");
    }

    @Test
    void aBodyWithMoreMinimumThanMaximumConnectionsIsRejectedAndNothingIsSaved() throws Exception {
        ObjectNode settings = get();
        String before = settings.toString();
        // Settings are stored in messenger-config.xml in the home; its text is compared before and
        // after the refused PUT.
        Path stored = new File(messengerHome, "messenger-config.xml").toPath();
        String storedBefore = Files.readString(stored);
        ((ObjectNode) settings.get("databaseDto")).put("minConnections", 20).put("maxConnections", 10);
        ((ObjectNode) settings.get("messageQueueDto")).put("inboundQueueScanInterval", 99);

        // The body also changes inboundQueueScanInterval, yet after the 400 neither that value nor
        // anything else is saved: the whole body is refused, not just the bad field.
        assertThat(put(settings.toString()).getStatusCodeValue()).isEqualTo(400);

        assertThat(get().toString()).isEqualTo(before);
        assertThat(Files.readString(stored)).isEqualTo(storedBefore);

        ObjectNode badDialect = get();
        ((ObjectNode) badDialect.get("databaseDto")).put("dialect", "no dialect!");
        // A dialect value that cannot be used is refused with 400 as well.
        assertThat(put(badDialect.toString()).getStatusCodeValue()).isEqualTo(400);
    }

    /** Adds a receiver of the event and gives its subject elements. */
    private static ArrayNode addReceiver(ObjectNode settings, String email, String event) {
        // withArray creates the receivers array if it is missing and otherwise appends to the
        // existing one.
        ObjectNode receiver = ((ObjectNode) settings.get("emailNotificationDto")).withArray("messageEventReceiverDtos").addObject()
                .put("email", email)
                .put("withHtmlAttachment", false);
        receiver.putArray("messageEventIds").add(event);
        // Replaces any subjectElements array and returns the new empty array for the caller to
        // fill.
        return receiver.putArray("subjectElements");
    }

    private ObjectNode get() throws Exception {
        // entity(null) sends only headers, because the GET has no body.
        ResponseEntity<String> response = rest.exchange("/settings", HttpMethod.GET, entity(null), String.class);
        assertThat(response.getStatusCodeValue()).isEqualTo(200);
        return (ObjectNode) json.readTree(response.getBody());
    }

    private ResponseEntity<String> put(String body) {
        return rest.exchange("/settings", HttpMethod.PUT, entity(body), String.class);
    }

    private HttpEntity<String> entity(String body) {
        HttpHeaders headers = new HttpHeaders();
        // Each request fetches a fresh token through another login.
        headers.setBearerAuth(token());
        // The JSON content type is set for GET too; with a null body no content is sent.
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new HttpEntity<>(body, headers);
    }

    private String token() {
        Map<?, ?> response = rest.postForObject("/authenticate", Map.of("username", "xpadmin", "password", "xppass"), Map.class);
        return (String) response.get("token");
    }
}
