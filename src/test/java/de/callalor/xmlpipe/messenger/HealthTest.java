/*
 * Starts the whole application on a random port with its home under a temporary directory. It
 * calls /health and checks for status 200, an ok flag of true and that the home directory was
 * created.
 */
package de.callalor.xmlpipe.messenger;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class HealthTest {

    @TempDir
    static Path home;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        // The supplier is read when the context starts, after JUnit has set the static temporary
        // directory; the home subfolder does not exist yet at that point.
        registry.add("messenger.home", () -> home.resolve("home").toString());
    }

    @Autowired
    private TestRestTemplate rest;

    @Test
    void healthAnswersWithTheComponentsOfTheMessenger() {
        ResponseEntity<String> response = rest.getForEntity("/health", String.class);

        assertThat(response.getStatusCodeValue()).isEqualTo(200);
        assertThat(response.getBody()).contains("\"ok\":true");
        assertThat(home.resolve("home")).isDirectory();
    }
}
