package de.callalor.xmlpipe.rest.listener;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.security.test.context.support.WithMockUser;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The REST endpoints of the listener's client-CA certificates, with users of the roles the
 * controller admits.
 */
@SpringBootTest(classes = MessengerApplication.class)
@AutoConfigureMockMvc
class ListenerClientCaCertificateControllerTest {

    private static final String PATH = "/listener/clientCaCertificate";

    @TempDir
    static Path home;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        registry.add("messenger.home", () -> home.resolve("home").toString());
    }

    @Autowired
    private MockMvc mvc;

    @Autowired
    private File messengerHome;

    @Test
    @WithMockUser(roles = "config_administrator")
    void aCaCertificateIsImportedListedReplacedAndDeleted() throws Exception {
        String pem = new String(new ClassPathResource("listener/client-ca.pem").getInputStream().readAllBytes(), StandardCharsets.US_ASCII);

        String alias = mvc.perform(post(PATH).contentType(MediaType.TEXT_PLAIN).content(pem))
                .andExpect(status().isCreated())
                .andReturn().getResponse().getContentAsString();
        assertThat(alias).startsWith("clientca_test_client_ca_");

        mvc.perform(get(PATH))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$", hasSize(1)))
                .andExpect(jsonPath("$[0].id").value(alias))
                .andExpect(jsonPath("$[0].subject").value("CN=Test Client CA,O=Example,C=DE"))
                .andExpect(jsonPath("$[0].serialNumber").value("28058345feb29a8d"));

        mvc.perform(post(PATH).contentType(MediaType.TEXT_PLAIN).content(pem))
                .andExpect(status().isCreated())
                .andExpect(result -> assertThat(result.getResponse().getContentAsString()).isEqualTo(alias));
        mvc.perform(get(PATH)).andExpect(jsonPath("$", hasSize(1)));
        // kept in the truststore file that the listener reads, so it survives a restart
        assertThat(new ListenerConfig(messengerHome, new CertificateUtility()).listClientCACertificates()).containsExactly(alias);

        mvc.perform(delete(PATH + "/" + alias)).andExpect(status().isNoContent());
        mvc.perform(delete(PATH + "/" + alias)).andExpect(status().isNotFound());
        mvc.perform(get(PATH)).andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    @WithMockUser(roles = "administrator")
    void textThatIsNoCertificateIsRefused() throws Exception {
        mvc.perform(post(PATH).contentType(MediaType.TEXT_PLAIN).content("no certificate"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errorKey").value("CertificateException"));
    }

    @Test
    @WithMockUser(roles = "operator")
    void anOperatorMayListButNotImport() throws Exception {
        mvc.perform(get(PATH)).andExpect(status().isOk());
        mvc.perform(post(PATH).contentType(MediaType.TEXT_PLAIN).content("no certificate"))
                .andExpect(status().isForbidden());
    }
}
