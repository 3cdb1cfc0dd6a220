package de.callalor.xmlpipe.rest.activation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.events.activation.ValidateActivationEvent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(classes = MessengerApplication.class)
@ExtendWith(OutputCaptureExtension.class)
class ActivationServiceTest {

    @TempDir
    static Path home;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        registry.add("messenger.home", () -> home.resolve("home").toString());
    }

    @Autowired
    private MessengerActivationService service;
    @Autowired
    private MessengerLicenseService licenseService;
    @Autowired
    private MessengerActivation messengerActivation;
    @Autowired
    private ApplicationEventPublisher publisher;

    @Test
    void aFreshHomeHasNoActivation() throws Exception {
        MessengerActivationDto dto = service.getMessengerActivation();
        assertThat(dto.getLicenseName()).isNull();
        assertThat(dto.getDaysLeft()).isZero();
        assertThat(dto.getGracePeriod()).isZero();
        assertThat(dto.isCluster() || dto.isEbxml2() || dto.isAs123() || dto.isAs4() || dto.isPlain()).isFalse();
        assertThat(dto.getMaximumLocalPartners()).isZero();
        assertThat(dto.getMaximumRemotePartners()).isZero();
        assertThat(dto.getLicenseSerialNumber()).isNull();
    }

    @Test
    void activationAndLicenceAreRefusedAndNothingIsInstalled() throws Exception {
        String activation = "-----BEGIN ACTIVATION-----\nQUJDRA==\n-----END ACTIVATION-----\n";
        assertThatThrownBy(() -> service.installActivation(activation)).isInstanceOf(ActivationException.class)
                .hasMessageContaining("refused");
        String pem = new String(getClass().getResourceAsStream("/not-a-licence.pem").readAllBytes(),
                StandardCharsets.US_ASCII);
        assertThat(licenseService.isValidLicense(pem)).isTrue();
        assertThatThrownBy(() -> licenseService.installLicense(pem)).isInstanceOf(ActivationException.class)
                .hasMessageContaining("refused");

        assertThat(messengerActivation.getLicenseCert()).isNull();
        try (var files = Files.list(home.resolve("home/activation"))) {
            assertThat(files.map(p -> p.getFileName().toString())).containsOnly("identification.properties");
        }
    }

    @Test
    void theActivationRequestNamesThisInstallation() throws Exception {
        System.setProperty("messenger.name", "act-test-messenger");
        try {
            String request = new String(Base64.getDecoder().decode(service.updateActivationRequest().getData()),
                    StandardCharsets.UTF_8);
            assertThat(request).contains("installationName=act-test-messenger")
                    .contains("installationId=" + messengerActivation.getProductIdentification().getInstallationId());
        } finally {
            System.clearProperty("messenger.name");
        }
    }

    @Test
    void theLicenceServerRefusalIsLoggedAndTheActivationStays(CapturedOutput output) throws Exception {
        publisher.publishEvent(new ValidateActivationEvent(this).setForceActivation(true));

        assertThat(output).contains("No updated activation from the licence server");
        assertThat(service.getMessengerActivation().getDaysLeft()).isZero();
        assertThat(messengerActivation.getCompanyName()).isNull();
    }
}
