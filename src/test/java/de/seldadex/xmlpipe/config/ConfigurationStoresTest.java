/*
 * Tests the file-backed configuration stores. These are the messenger config, the server config,
 * the messenger properties and the keystore. Starting the application on a home that does not
 * exist must create each store's file with its defaults, and a fresh load must read the same
 * values back. Separate temporary homes show that changes saved through the interfaces (update()
 * for the messenger config, save() for the server config) survive a reload. Other tests check that
 * a JWT secret is regenerated on each load only when the random-secret flag is set, and that
 * folder strings resolve against the home.
 */
package de.seldadex.xmlpipe.config;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.callalor.xmlpipe.rest.jwt.JwtTokenUtil;

@SpringBootTest(classes = MessengerApplication.class)
class ConfigurationStoresTest {

    /**
     * Static, because the static property source below has to name the home before the context
     * starts.
     */
    @TempDir
    static Path temp;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        // The "home" subfolder does not exist yet, so the application's start has to create it.
        registry.add("messenger.home", () -> temp.resolve("home").toString());
    }

    @Autowired
    private IMessengerConfig messengerConfig;

    @Autowired
    private IServerConfigBean serverConfig;

    @Autowired
    private IMessengerProperties properties;

    @Autowired
    private IKeystoreBean keystoreBean;

    @Autowired
    private IFolders folders;

    @Autowired
    private JwtTokenUtil jwtTokenUtil;

    @Test
    void aMissingHomeIsCreatedWithTheDefaultsAndReadBackAtTheNextStart() throws Exception {
        File home = temp.resolve("home").toFile();
        assertThat(new File(home, MessengerConfig.FILE_NAME)).isFile();
        assertThat(new File(home, ServerConfigBean.FILE_NAME)).isFile();
        assertThat(new File(home, MessengerProperties.FILE_NAME)).isFile();
        assertThat(new File(home, KeystoreBean.FILE_NAME)).isFile();

        // The default database URL is derived from the home, for example <home>/database/messenger
        // behind "jdbc:hsqldb:file:".
        assertThat(messengerConfig.getDatabaseURL()).isEqualTo("jdbc:hsqldb:file:" + new File(home, "database/messenger"));
        assertThat(messengerConfig.isListenerEnabled()).isFalse();
        assertThat(messengerConfig.isRegistryConfigured()).isFalse();
        assertThat(messengerConfig.getDatabaseCleanupTimeAsString()).isEqualTo("02:00:00");
        assertThat(folders.getArchiveFailedFolder()).isDirectory().isEqualTo(new File(home, "archive/failed"));
        assertThat(Collections.list(keystoreBean.getKeystore().caCertificateIds())).isEmpty();
        assertThat(properties.getProperty("callalor.messenger.message_monitor.limit", null)).isEqualTo("2000");
        // The default token validity is 30 minutes in milliseconds: 30 × 60,000 = 1,800,000.
        assertThat(jwtTokenUtil.jwtTokenValidity).isEqualTo(30 * 60_000L);

        // A second load from disk returns the secret of the running instance, so the default
        // secret is stored, not regenerated.
        MessengerConfig again = MessengerConfig.load(home);
        assertThat(again.getJwtSecret()).isEqualTo(messengerConfig.getJwtSecret());
        assertThat(again.getDatabaseUser()).isEqualTo("SA");
        assertThat(ServerConfigBean.load(home).getJDBCLogLevel()).isEqualTo(serverConfig.getJDBCLogLevel());
        assertThat(new KeystoreBean(home).getKeystore().getKeyStore().size()).isZero();
        assertThat(new MessengerProperties(home).getProperty("adapter.connect.retries", null)).isEqualTo("0");
    }

    @Test
    void settingsSavedThroughTheInterfacesAreReadBackByANewLoad(@TempDir File home) throws Exception {
        IMessengerConfig config = MessengerConfig.load(home);
        config.setDatabaseCleanUpTime("03:30:00");
        config.removeDatabaseAuthentication();
        config.setSSLCertificateCheck(false);
        config.setNtpServers(List.of(new NtpServer("ntp.example")));
        config.setNotificationCodesForReceiver("a@example", List.of(1, 2), true,
                List.of(new SubjectElement(SubjectElement.TYPE_TEXT, "Hi")));
        config.setNotificationCodesForReceiver("b@example", List.of(3), false, List.of());
        // Removes "b@example" by looking it up in the receiver list, so only "a@example" should be
        // read back.
        config.getNotificationReceivers().stream().map(NotificationReceiver::getEmail)
                .filter("b@example"::equals).forEach(config::removeNotificationReceiver);
        // Nothing is written until update(); the reload further down checks that it was.
        config.update();

        IServerConfigBean server = ServerConfigBean.load(home);
        ServerSettings connector = new ServerSettings();
        connector.setId("https");
        connector.setSsl(true);
        connector.addService("AS2");
        server.setConnectors(List.of(connector));
        server.setMaxFailedLoginAttempts(7);
        server.save();

        IMessengerConfig read = MessengerConfig.load(home);
        assertThat(read.getDatabaseCleanupTimeAsString()).isEqualTo("03:30:00");
        // After removeDatabaseAuthentication() and a reload, the user is null instead of the
        // default "SA".
        assertThat(read.getDatabaseUser()).isNull();
        assertThat(read.isSSLCertificateCheck()).isFalse();
        assertThat(read.getNtpServers()).containsExactly(new NtpServer("ntp.example"));
        assertThat(read.getNotificationReceivers()).singleElement().satisfies(r -> {
            assertThat(r.getEmail()).isEqualTo("a@example");
            assertThat(r.getEventIds()).containsExactly(1, 2);
            assertThat(r.getSubjectElements()).containsExactly(new SubjectElement(SubjectElement.TYPE_TEXT, "Hi"));
        });
        IServerConfigBean serverRead = ServerConfigBean.load(home);
        // Setting the connectors from a list must yield a map keyed by connector id, here only
        // "https".
        assertThat(serverRead.getConnectors()).containsOnlyKeys("https");
        assertThat(serverRead.getConnectors().get("https")).isEqualTo(connector);
        assertThat(serverRead.getMaxFailedLoginAttempts()).isEqualTo(7);
    }

    @Test
    void theJwtSecretIsNewAtEachStartOnlyWhenRandomSecretIsSet(@TempDir File home) throws Exception {
        MessengerConfig config = MessengerConfig.load(home);
        String stored = config.getJwtSecret();
        // With the flag unset, each load returns the stored secret.
        assertThat(MessengerConfig.load(home).getJwtSecret()).isEqualTo(stored);

        config.setRandomSecret(true);
        config.update();
        String first = MessengerConfig.load(home).getJwtSecret();
        // Once the flag is saved, every load creates a new secret: it differs from the stored one
        // and from the next load's.
        assertThat(first).isNotEqualTo(stored).isNotEqualTo(MessengerConfig.load(home).getJwtSecret());
    }

    @Test
    void convertStringToFolderResolvesARelativeStringInTheHomeAndKeepsAnAbsoluteOne(@TempDir File other) {
        File home = temp.resolve("home").toFile();
        assertThat(folders.convertStringToFolder("archive/x")).isEqualTo(new File(home, "archive/x"));
        assertThat(folders.convertStringToFolder(other.getAbsolutePath())).isEqualTo(other.getAbsoluteFile());
    }
}
