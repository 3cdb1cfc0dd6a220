/*
 * Runs the partner registry client against an embedded Tomcat that serves a temporary folder over
 * WebDAV and lets one user, u1, in. Before the application starts, a local partner profile p7 is
 * written to the home. The upload test publishes it, downloads the copy, compares dates with the
 * registry and checks that the profile file in the home was rewritten with the remote path and
 * date. The credential test changes the password to show that a 401 becomes a RegistryException
 * and that nothing is stored. The registry URL and credentials are set on the shared config before
 * each test, since the port is known only after Tomcat starts.
 */
package de.seldadex.xmlpipe.registry.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Locale;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.registry.RegistryException;

/**
 * The partner registry here is Tomcat's WebDAV servlet (PUT, GET, DELETE, PROPFIND; it answers
 * PROPPATCH with 501, which the client only logs) behind HTTP Basic authentication.
 */
@SpringBootTest(classes = MessengerApplication.class)
class PartnerRegistryClientTest {

    @TempDir
    static Path temp;

    private static Tomcat registry;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry properties) {
        properties.add("messenger.home", () -> temp.resolve("home").toString());
    }

    /**
     * The locale in force before the tests, kept so that the tear-down can restore it after the
     * German locale set for the start.
     */
    private static final Locale LOCALE = Locale.getDefault();

    /** A local partner profile in the home, loaded at the start, which runs in a German locale. */
    @BeforeAll
    static void localPartner() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        // Writes p7.xml under home/profiles, marked local, with local ID p7 and internal ID i7.
        Files.writeString(Files.createDirectories(temp.resolve("home/profiles")).resolve("p7.xml"),
                "<partner local=\"true\"><localId>p7</localId><internalId>i7</internalId>"
                        + "<displayName>Partner Seven</displayName></partner>");
    }

    @Autowired
    private PartnerRegistryClient client;

    @Autowired
    private IMessengerConfig messengerConfig;

    @Autowired
    private IProfiles profiles;

    @BeforeAll
    static void startRegistry() throws Exception {
        // The context root is the registry folder, so a remote path u1/p7.xml maps to
        // registry/u1/p7.xml.
        Path files = Files.createDirectories(temp.resolve("registry/u1"));
        registry = new Tomcat();
        registry.setBaseDir(temp.resolve("tomcat").toString());
        // Port 0 picks a free port; the actual port is read from the connector before each test.
        registry.setPort(0);
        Context context = registry.addContext("", files.getParent().toString());
        Wrapper webdav = Tomcat.addServlet(context, "webdav", new WebdavServlet());
        // readonly false lets the WebDAV servlet accept PUT and DELETE, and listings true allows
        // directory listings.
        webdav.addInitParameter("readonly", "false");
        webdav.addInitParameter("listings", "true");
        context.addServletMappingDecoded("/*", "webdav");
        LoginConfig login = new LoginConfig();
        login.setAuthMethod("BASIC");
        login.setRealmName("registry");
        context.setLoginConfig(login);
        // The Basic authenticator valve enforces the login config, and the constraint below
        // requires the partner role on every path, which only u1 with password secret holds.
        context.getPipeline().addValve(new BasicAuthenticator());
        SecurityCollection all = new SecurityCollection();
        all.addPattern("/*");
        SecurityConstraint constraint = new SecurityConstraint();
        constraint.addAuthRole("partner");
        constraint.addCollection(all);
        context.addConstraint(constraint);
        context.addSecurityRole("partner");
        registry.addUser("u1", "secret");
        registry.addRole("u1", "partner");
        // getConnector creates Tomcat's default connector when none exists; without it, start
        // would open no port.
        registry.getConnector();
        registry.start();
    }

    @AfterAll
    static void stopRegistry() throws Exception {
        Locale.setDefault(LOCALE);
        registry.stop();
        registry.destroy();
    }

    @BeforeEach
    void registrySettings() {
        messengerConfig.setRegistryURL("http://localhost:" + registry.getConnector().getLocalPort());
        messengerConfig.setRegistryUsername("u1");
        messengerConfig.setRegistryPassword("secret");
    }

    @Test
    void uploadLocalPartnerPublishesTheProfileAndKeepsItsRegistryDate() throws Exception {
        ICppPartner partner = profiles.getProfileForLocalId("p7");
        client.uploadLocalPartner(partner);

        // The remote file is the registry user's folder followed by the partner's local ID,
        // u1/p7.xml.
        assertThat(partner.getRemoteFile()).isEqualTo("u1/p7.xml");
        File copy = client.downloadFile(temp.resolve("copy.xml").toFile(), partner.getRemoteFile());
        assertThat(copy).hasSameBinaryContentAs(partner.getFilePublic());
        // The registry's modification time comes back as a LocalDateTime read as UTC and is turned
        // into epoch milliseconds for comparison with the profile's value.
        long registryDate = client.getLastModified(partner.getRemoteFile()).toInstant(ZoneOffset.UTC).toEpochMilli();
        assertThat(partner.getLastModified()).isEqualTo(registryDate)
                .isCloseTo(Instant.now().toEpochMilli(), org.assertj.core.data.Offset.offset(60_000L));
        // The profile in the home was saved again with the remote file and the registry date.
        assertThat(Files.readString(temp.resolve("home/profiles/p7.xml")))
                .contains("<remoteFile>u1/p7.xml</remoteFile>", "<lastModified>" + registryDate + "</lastModified>");
    }

    @Test
    void registryRefusingTheCredentialsIsAnAuthorizationError() throws Exception {
        messengerConfig.setRegistryPassword("wrong");
        File file = Files.writeString(temp.resolve("p.xml"), "<partner/>").toFile();

        // The registry answers the wrong password with 401, which the client turns into a
        // RegistryException whose message starts with that status.
        assertThatThrownBy(() -> client.uploadFile(file, "u1/p.xml"))
                .isInstanceOf(RegistryException.class)
                .hasMessageStartingWith("Authorization error. 401 ");
        // The refused upload leaves no file in the user's registry folder.
        assertThat(temp.resolve("registry/u1/p.xml")).doesNotExist();
    }
}
