/*
 * Builds, once per JVM, the temporary messenger home that the partner tests share. Keytool makes
 * two self-signed RSA certificates, a valid one and an expired one. These go into partner profiles
 * together with an agreement and a schemata file. The home's path is handed to every subclass's
 * Spring context as messenger.home. A shutdown hook deletes the folder when the JVM exits.
 */
package de.seldadex.xmlpipe.cpp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.boot.test.context.SpringBootTest;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

/**
 * Starts the messenger on a home with two partner profiles ("own", local, with a valid and an
 * expired key pair; "partner", remote), a broken profile, an agreement and a schemata file.
 */
@SpringBootTest(classes = MessengerApplication.class)
abstract class PartnerHomeTestBase {

    /**
     * Shared by all subclasses and set only after every file has been written.
     */
    private static Path home;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        registry.add("messenger.home", () -> home().toString());
    }

    /**
     * Synchronized lazy creation, so concurrent or repeated context starts get the same single
     * home.
     */
    static synchronized Path home() {
        if (home == null) {
            try {
                Path dir = Files.createTempDirectory("partner-home");
                // The hook is registered before any file is written, so a half-built folder is
                // also deleted at exit.
                Runtime.getRuntime().addShutdownHook(new Thread(() -> FileSystemUtils.deleteRecursively(dir.toFile())));
                // "valid" starts one day ago and lasts 365 days. "expired" starts three years ago
                // and lasts only 30 days, so it ended long before now.
                String valid = certificate(dir, "valid", "-1d", "365");
                String expired = certificate(dir, "expired", "-3y", "30");
                write(dir, "profiles/own.xml", "<partner local=\"true\"><localId>own</localId><internalId>1</internalId>"
                        + "<displayName>Own</displayName><partyId type=\"BDEW\" value=\"9900001\" includeInEbXml20=\"true\" includeInAS4=\"false\"/>"
                        + "<transport url=\"https://own.example/as2\" preferred=\"true\" fallback=\"false\"/><messageType>UTILMD_5.2</messageType>"
                        + "<signingCertificateId>valid</signingCertificateId>"
                        + "<certificate id=\"valid\" privateKeyPassword=\"secret\">" + valid + "</certificate>"
                        + "<certificate id=\"expired\" privateKeyPassword=\"old\">" + expired + "</certificate></partner>");
                // The remote partner reuses the valid certificate but has no private-key password.
                write(dir, "profiles/partner.xml", "<partner local=\"false\"><localId>partner</localId><internalId>2</internalId>"
                        + "<displayName>Partner</displayName><certificate id=\"partnerCert\">" + valid + "</certificate></partner>");
                // Has no local attribute, and its certificate text is not PEM, so loading this
                // profile has to fail.
                write(dir, "profiles/broken.xml", "<partner><localId>broken</localId><certificate id=\"x\">no certificate</certificate></partner>");
                write(dir, "agreements/own-partner.xml", "<agreement id=\"a1\" ownPartner=\"own\" otherPartner=\"partner\" packaging=\"AS2\">"
                        + "<communication sender=\"own\" receiver=\"partner\" address=\"https://partner.example/as2\"/>"
                        + "<communication sender=\"partner\" receiver=\"own\" address=\"https://own.example/as2\"/></agreement>");
                write(dir, "schemata/edi.xml", "<schemata><schema id=\"UTILMD_5.2\" schemaSet=\"EDI\" messageType=\"UTILMD\" version=\"5.2\" priority=\"5\"/>"
                        + "<schema id=\"MSCONS_2.3\" schemaSet=\"EDI\" messageType=\"MSCONS\" version=\"2.3\"/></schemata>");
                // Assigned last: if an exception occurs, home stays null and the next call tries
                // again from the start.
                home = dir;
            } catch (IOException | InterruptedException e) {
                // Wraps the checked failure, because the property supplier that calls this cannot
                // throw checked exceptions.
                throw new IllegalStateException(e);
            }
        }
        return home;
    }

    private static void write(Path dir, String name, String text) throws IOException {
        // Creates the parent folders first, so names such as "profiles/own.xml" work in a fresh
        // directory.
        Files.createDirectories(dir.resolve(name).getParent());
        Files.writeString(dir.resolve(name), text);
    }

    /** A self-signed certificate in PEM from keytool, valid from start for days. */
    private static String certificate(Path dir, String alias, String start, String days) throws IOException, InterruptedException {
        // Uses the keytool of the JDK running the tests, so no keytool on the PATH is needed.
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        // Both key pairs go into one PKCS12 store under their own aliases. The store only serves
        // as keytool's scratch store.
        String store = dir.resolve("keys.p12").toString();
        run(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", alias, "-dname", "CN=" + alias,
                "-startdate", start, "-validity", days, "-keystore", store, "-storepass", "changeit", "-storetype", "PKCS12");
        // -rfc makes keytool print the certificate as PEM text, which is returned.
        return run(keytool, "-exportcert", "-rfc", "-alias", alias, "-keystore", store, "-storepass", "changeit", "-storetype", "PKCS12");
    }

    private static String run(String... command) throws IOException, InterruptedException {
        // Stderr is merged into stdout, so a failure message ends up in the exception text, and a
        // single read cannot block on a full stderr pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + out);
        }
        // Drops anything printed before the first "-----BEGIN". If that marker is missing, as in
        // the genkeypair output, the whole output is returned.
        return out.substring(out.indexOf("-----BEGIN") < 0 ? 0 : out.indexOf("-----BEGIN"));
    }
}
