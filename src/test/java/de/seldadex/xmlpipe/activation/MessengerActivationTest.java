/*
 * MessengerActivation is run twice on one temporary home. The first start must write a persistent
 * identification under activation/identification.properties, and a later instance must read the
 * same data back. The second test checks that an unreadable activation.dat, or a PEM that the
 * licensing library rejects at start, leaves every licence-derived value at its empty default:
 * null, zero or false.
 */
package de.seldadex.xmlpipe.activation;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessengerActivationTest {

    @TempDir
    Path home;

    @Test
    void theIdentificationIsCreatedAtTheFirstStartAndKeptForLaterStarts() throws Exception {
        File homeFolder = home.toFile();
        // Two separate instances on the same folder, so the second one can only get the first
        // one's data from the file it wrote.
        ProductIdentification first = new MessengerActivation(homeFolder, new MessengerProductStateChecker(homeFolder))
                .getProductIdentification();
        ProductIdentification second = new MessengerActivation(homeFolder, new MessengerProductStateChecker(homeFolder))
                .getProductIdentification();

        assertThat(home.resolve("activation/identification.properties")).isRegularFile();
        // The installation id is 64 characters long and stays the same across starts.
        assertThat(first.getInstallationId()).hasSize(64).isEqualTo(second.getInstallationId());
        assertThat(second.getPrivateKey().getEncoded()).isEqualTo(first.getPrivateKey().getEncoded());
    }

    @Test
    void whatLiesInTheHomeCountsOnlyIfTheLicensingLibraryAcceptsItAtTheStart() throws Exception {
        Path activationHome = Files.createDirectories(home.resolve("a/activation"));
        // Three arbitrary bytes stand in for an activation file that cannot be parsed.
        Files.write(activationHome.resolve("activation.dat"), new byte[] { 1, 2, 3 });
        // Each case uses its own home folder, a/ or l/, so the two files never meet in one start.
        assertNothingInstalled(new MessengerActivation(activationHome.getParent().toFile(),
                new MessengerProductStateChecker(activationHome.getParent().toFile())));

        Path licenseHome = Files.createDirectories(home.resolve("l/activation"));
        try (InputStream pem = getClass().getResourceAsStream("/not-a-licence.pem")) {
            Files.copy(pem, licenseHome.resolve("license.pem"));
        }
        assertNothingInstalled(new MessengerActivation(licenseHome.getParent().toFile(),
                new MessengerProductStateChecker(licenseHome.getParent().toFile())));
    }

    /**
     * Checks every licence-derived getter on one instance. The values checked are company, days
     * left, grace period, plain messaging, profile limit and licence certificate.
     */
    private static void assertNothingInstalled(MessengerActivation activation) {
        assertThat(activation.getCompanyName()).isNull();
        assertThat(activation.getDaysLeft()).isZero();
        assertThat(activation.calculateGracePeriod()).isZero();
        assertThat(activation.isPlainMessagingEnabled()).isFalse();
        assertThat(activation.getLocalProfilesMaxSize()).isZero();
        assertThat(activation.getLicenseCert()).isNull();
    }
}
