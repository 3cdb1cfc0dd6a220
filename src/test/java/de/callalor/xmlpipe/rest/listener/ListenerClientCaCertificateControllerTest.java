/*
 * Drives the listener client-CA certificate endpoint over HTTP, against the application started on
 * a random port with its home in a temporary folder. Each test logs in through token, then sends
 * requests through call. call wraps the bearer token and body with entity, which marks string
 * bodies as text/plain, so the PEM text is posted unchanged. The tests cover import, listing,
 * repeated import, the truststore on disk, deletion, a refused non-certificate and the limits of
 * the operator role.
 */
package de.callalor.xmlpipe.rest.listener;

import static org.assertj.core.api.Assertions.assertThat;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The listener's client-CA certificates through the running application, logged in.
 */
@SpringBootTest(classes = MessengerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ListenerClientCaCertificateControllerTest {

    private static final String PATH = "/listener/clientCaCertificate";

    @TempDir
    static Path home;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        // Points messenger.home at a subfolder of the per-class temporary folder, so the first
        // listing after one import holds exactly that certificate.
        registry.add("messenger.home", () -> home.resolve("home").toString());
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private File messengerHome;

    @Test
    void aCaCertificateIsImportedListedReplacedAndDeleted() throws Exception {
        String admin = token("xpadmin", "xppass", null);
        // The PEM is read from the test class path as US-ASCII, which covers its base64 text and
        // header lines.
        String pem = new String(new ClassPathResource("listener/client-ca.pem").getInputStream().readAllBytes(), StandardCharsets.US_ASCII);

        ResponseEntity<String> imported = call(HttpMethod.POST, PATH, admin, pem);
        assertThat(imported.getStatusCodeValue()).isEqualTo(201);
        String alias = imported.getBody();
        // Only the prefix of the alias returned by the server is checked.
        assertThat(alias).startsWith("clientca_test_client_ca_");

        // With the raw List type, each JSON entry arrives as a Map, hence the unchecked cast
        // below.
        ResponseEntity<List> listed = rest.exchange(PATH, HttpMethod.GET, entity(admin, null), List.class);
        assertThat(listed.getStatusCodeValue()).isEqualTo(200);
        assertThat(listed.getBody()).hasSize(1);
        assertThat((Map<String, Object>) listed.getBody().get(0)).containsEntry("id", alias)
                .containsEntry("subject", "CN=Test Client CA,O=Example,C=DE")
                .containsEntry("serialNumber", "28058345feb29a8d");

        // Importing the same PEM again still answers 201, but it returns the first alias and the
        // list keeps one entry, so a duplicate is not stored twice.
        ResponseEntity<String> again = call(HttpMethod.POST, PATH, admin, pem);
        assertThat(again.getStatusCodeValue()).isEqualTo(201);
        assertThat(again.getBody()).isEqualTo(alias);
        assertThat(rest.exchange(PATH, HttpMethod.GET, entity(admin, null), List.class).getBody()).hasSize(1);
        // kept in the truststore file that the listener reads, so it survives a restart
        assertThat(new ListenerConfig(messengerHome, new CertificateUtility()).listClientCACertificates()).containsExactly(alias);

        // A second DELETE of the same alias gets 404, so a missing alias is reported rather than
        // ignored.
        assertThat(call(HttpMethod.DELETE, PATH + "/" + alias, admin, null).getStatusCodeValue()).isEqualTo(204);
        assertThat(call(HttpMethod.DELETE, PATH + "/" + alias, admin, null).getStatusCodeValue()).isEqualTo(404);
        assertThat(rest.exchange(PATH, HttpMethod.GET, entity(admin, null), List.class).getBody()).isEmpty();
    }

    @Test
    void textThatIsNoCertificateIsRefused() {
        ResponseEntity<String> response = call(HttpMethod.POST, PATH, token("xpadmin", "xppass", null), "no certificate");

        assertThat(response.getStatusCodeValue()).isEqualTo(400);
        // The error body is JSON carrying an errorKey named CertificateException; the check
        // matches raw text, so it relies on no space after the colon.
        assertThat(response.getBody()).contains("\"errorKey\":\"CertificateException\"");
    }

    @Test
    void anOperatorMayListButNotImport() {
        // Creates an operator through the admin users endpoint; the Map body goes out as JSON,
        // because entity sets text/plain only for strings.
        assertThat(call(HttpMethod.POST, "/admin/users", token("xpadmin", "xppass", null),
                Map.of("username", "op", "password", "op-initial", "roles", List.of("operator"))).getStatusCodeValue()).isEqualTo(201);
        // The freshly created user logs in with its initial password plus a newPassword.
        String operator = token("op", "op-initial", "op-own");

        assertThat(call(HttpMethod.GET, PATH, operator, null).getStatusCodeValue()).isEqualTo(200);
        // The body is not a certificate, yet 403 comes back instead of the 400 seen above, so the
        // role is checked before the body is parsed.
        assertThat(call(HttpMethod.POST, PATH, operator, "no certificate").getStatusCodeValue()).isEqualTo(403);
    }

    private String token(String username, String password, String newPassword) {
        // newPassword joins the login body only when given; Map.of rejects null values, so a null
        // could not simply be put into one map.
        Map<String, String> body = newPassword == null ? Map.of("username", username, "password", password)
                : Map.of("username", username, "password", password, "newPassword", newPassword);
        ResponseEntity<Map> response = rest.postForEntity("/authenticate", body, Map.class);
        assertThat(response.getStatusCodeValue()).isEqualTo(200);
        return (String) response.getBody().get("token");
    }

    private ResponseEntity<String> call(HttpMethod method, String path, String token, Object body) {
        return rest.exchange(path, method, entity(token, body), String.class);
    }

    private static HttpEntity<Object> entity(String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);
        // Non-string bodies get no content type here and are written by the template's converters;
        // a null body sends none.
        if (body instanceof String) {
            headers.setContentType(MediaType.TEXT_PLAIN);
        }
        return new HttpEntity<>(body, headers);
    }
}
