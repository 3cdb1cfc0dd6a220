/*
 * Drives the activation endpoints of a running application whose home lies in a temporary
 * directory, and checks that no activation or licence is ever installed. Each test gets a bearer
 * token from /authenticate through token or login, sends requests through call, and reads the JSON
 * answer as a Map. assertNotActivated is the shared proof: the activation summary still shows zero
 * days, no protocols and no licence. All tests of the class share the home and the application, so
 * a user created in one test stays for the others.
 */
package de.callalor.xmlpipe.rest.activation;

import static org.assertj.core.api.Assertions.assertThat;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.seldadex.xmlpipe.activation.MessengerActivation;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Activation and licence through the running application: nothing is ever accepted.
 */
@SpringBootTest(classes = MessengerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class ActivationApiTest {

    @TempDir
    static Path home;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        // The application home is the subfolder home of the class's temporary directory, so the
        // tests can look at the files it writes under home.resolve.
        registry.add("messenger.home", () -> home.resolve("home").toString());
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private MessengerActivation messengerActivation;

    @Test
    void aFreshHomeHasNoActivation() {
        assertNotActivated(token("xpadmin", "xppass"));
    }

    @Test
    void activationAndLicenceAreRefusedAndNothingIsInstalled() throws Exception {
        String admin = token("xpadmin", "xppass");
        String pem = new String(getClass().getResourceAsStream("/not-a-licence.pem").readAllBytes(),
                StandardCharsets.US_ASCII);

        // An activation block and the licence file must be refused the same way: status 400,
        // errorKey ActivationException and a message containing refused.
        for (String data : List.of("-----BEGIN ACTIVATION-----\nQUJDRA==\n-----END ACTIVATION-----\n", pem)) {
            ResponseEntity<Map> refused = install(admin, data);
            assertThat(refused.getStatusCodeValue()).isEqualTo(400);
            assertThat(refused.getBody().get("errorKey")).isEqualTo("ActivationException");
            assertThat((String) refused.getBody().get("errorMessage")).contains("refused");
        }
        // A PEM block of any other type also gets 400, but with a different message.
        ResponseEntity<Map> neither = install(admin, "-----BEGIN CERTIFICATE-----\nQUJD\n-----END CERTIFICATE-----");
        assertThat(neither.getStatusCodeValue()).isEqualTo(400);
        assertThat(neither.getBody().toString()).contains("neither an activation nor a licence");

        assertNotActivated(admin);
        // After all three refusals the activation folder holds only identification.properties, so
        // nothing was written; the try closes the directory stream.
        try (var files = Files.list(home.resolve("home/activation"))) {
            assertThat(files.map(p -> p.getFileName().toString())).containsOnly("identification.properties");
        }
    }

    @Test
    void theActivationRequestNamesThisInstallation() {
        // The property is set before the request and cleared in finally, because the JVM and the
        // application are shared with the other tests.
        System.setProperty("messenger.name", "act-test-messenger");
        try {
            ResponseEntity<Map> response = call(HttpMethod.GET, "/activation/requestUpdate", token("xpadmin", "xppass"),
                    null);
            assertThat(response.getStatusCodeValue()).isEqualTo(200);
            // The data field holds the request text in Base64; decoded as UTF-8, it must name the
            // installation and carry the id that the activation bean reports.
            String request = new String(Base64.getDecoder().decode((String) response.getBody().get("data")),
                    StandardCharsets.UTF_8);
            assertThat(request).contains("installationName=act-test-messenger",
                    "installationId=" + messengerActivation.getProductIdentification().getInstallationId());
        } finally {
            System.clearProperty("messenger.name");
        }
    }

    @Test
    void theLicenceServerRefusesAndTheActivationStays(CapturedOutput output) {
        String admin = token("xpadmin", "xppass");

        // Sending the request answers 200 even when the licence server refuses; the refusal shows
        // only in the log, which CapturedOutput collects.
        assertThat(call(HttpMethod.POST, "/activation/sendActivationRequest", admin, null).getStatusCodeValue())
                .isEqualTo(200);

        assertThat(output).contains("No updated activation from the licence server", "licence server answers no request");
        assertNotActivated(admin);
    }

    @Test
    void anOperatorMayReadButNotInstall() {
        String admin = token("xpadmin", "xppass");
        // An administrator creates the user viewer with only the operator role, whose rights the
        // rest of the test probes.
        assertThat(call(HttpMethod.POST, "/admin/users", admin,
                Map.of("username", "viewer", "password", "viewer-initial", "roles", List.of("operator")))
                .getStatusCodeValue()).isEqualTo(201);
        // The new user's first login also sets the password viewer-own, and the token comes from
        // that login.
        ResponseEntity<Map> login = login("viewer", "viewer-initial", "viewer-own");
        assertThat(login.getStatusCodeValue()).isEqualTo(200);
        String operator = (String) login.getBody().get("token");

        assertThat(call(HttpMethod.GET, "/activation", operator, null).getStatusCodeValue()).isEqualTo(200);
        assertThat(install(operator, "-----BEGIN ACTIVATION-----\nQUJD\n-----END ACTIVATION-----").getStatusCodeValue())
                .isEqualTo(403);
    }

    private void assertNotActivated(String token) {
        ResponseEntity<Map> response = call(HttpMethod.GET, "/activation", token, null);
        assertThat(response.getStatusCodeValue()).isEqualTo(200);
        // A HashMap is needed because Map.of rejects null values, so the two licence fields
        // expected as null are put afterwards; containsAllEntriesOf lets the answer carry further
        // keys.
        Map<String, Object> expected = new HashMap<>(Map.of("daysLeft", 0, "gracePeriod", 0, "cluster", false,
                "ebxml2", false, "as1_as2_as3", false, "as4", false, "plain", false, "maximumLocalPartners", 0,
                "maximumRemotePartners", 0));
        expected.put("licenseName", null);
        expected.put("licenseSerialNumber", null);
        assertThat(response.getBody()).containsAllEntriesOf(expected);
    }

    private ResponseEntity<Map> install(String token, String data) {
        return call(HttpMethod.POST, "/activation/install", token, Map.of("data", data));
    }

    /**
     * Asserts 200 first, so a failed login fails here and not later on a null token.
     */
    private String token(String username, String password) {
        ResponseEntity<Map> response = login(username, password, null);
        assertThat(response.getStatusCodeValue()).isEqualTo(200);
        return (String) response.getBody().get("token");
    }

    private ResponseEntity<Map> login(String username, String password, String newPassword) {
        // Map.of cannot hold a null, so the newPassword key is added only when one is given.
        var body = newPassword == null ? Map.of("username", username, "password", password)
                : Map.of("username", username, "password", password, "newPassword", newPassword);
        return rest.postForEntity("/authenticate", body, Map.class);
    }

    /**
     * Answers are read into a raw Map, so fields such as errorKey and token are looked up by name.
     */
    private ResponseEntity<Map> call(HttpMethod method, String path, String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);
        return rest.exchange(path, method, new HttpEntity<>(body, headers), Map.class);
    }
}
