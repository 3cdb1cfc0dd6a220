/*
 * Checks login, bearer tokens, user administration and security settings against a running
 * application whose home is a temporary directory. login posts to /authenticate, optionally with a
 * newPassword that replaces the current one; token adds status and username checks; call sends a
 * request through entity and reads the raw answer as text. All tests share one application and
 * home, so each creates users under its own name, and the lock test puts a high failed-login limit
 * back in finally.
 */
package de.callalor.xmlpipe.rest.authentication;

import static org.assertj.core.api.Assertions.assertThat;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.callalor.xmlpipe.rest.user.UserDtoFactory;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.security.acegi.CallalorPasswordEncoder;
import de.seldadex.xmlpipe.security.acegi.CallalorUserDetailsService;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Login, tokens, users and security settings through the running application.
 */
@SpringBootTest(classes = MessengerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SecurityApiTest {

    @TempDir
    static Path home;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        registry.add("messenger.home", () -> home.resolve("home").toString());
    }

    @Autowired
    private TestRestTemplate rest;

    /**
     * The home directory bean, used to read the users file anew.
     */
    @Autowired
    private File messengerHome;

    @Autowired
    private IServerConfigBean serverConfig;

    @Autowired
    private CallalorPasswordEncoder passwordEncoder;

    @Autowired
    private UserDtoFactory userDtoFactory;

    @Test
    void loginGivesATokenThatOpensTheAdministrationAndCanBeRefreshed() {
        String token = token("xpadmin", "xppass");

        ResponseEntity<String> users = call(HttpMethod.GET, "/admin/users", token, null);
        assertThat(users.getStatusCodeValue()).isEqualTo(200);
        // The listing must show no password string; a null password, as returned at user creation,
        // still passes.
        assertThat(users.getBody()).contains("\"username\":\"xpadmin\"", "\"administrator\"").doesNotContain("password\":\"");

        // The refreshed token opens /user, so it works as a replacement.
        ResponseEntity<Map> refreshed = rest.exchange("/refreshToken", HttpMethod.GET, entity(token, null), Map.class);
        assertThat(call(HttpMethod.GET, "/user", (String) refreshed.getBody().get("token"), null).getStatusCodeValue())
                .isEqualTo(200);
        // Without a token no Authorization header is sent; that and a malformed token both give
        // 401.
        assertThat(call(HttpMethod.GET, "/admin/users", null, null).getStatusCodeValue()).isEqualTo(401);
        assertThat(call(HttpMethod.GET, "/admin/users", "not.a.token", null).getStatusCodeValue()).isEqualTo(401);
    }

    @Test
    void logoutMakesTheTokenUseless() {
        String token = token("xpadmin", "xppass");

        // After logout the same token gets 401, so logout ends the token on the server side.
        assertThat(call(HttpMethod.GET, "/logout", token, null).getStatusCodeValue()).isEqualTo(200);

        assertThat(call(HttpMethod.GET, "/user", token, null).getStatusCodeValue()).isEqualTo(401);
    }

    @Test
    void anAdministratorSetPasswordMustBeChangedAndNotReused() {
        // A password set by an administrator counts as expired until the user replaces it at
        // login.
        createUser("expiring", "start1", "operator");

        ResponseEntity<Map> expired = login("expiring", "start1", null);
        assertThat(expired.getStatusCodeValue()).isEqualTo(400);
        assertThat(expired.getBody().get("errorKey")).isEqualTo("CredentialsExpiredException");
        // Giving the same password again as the new one is refused as reuse.
        ResponseEntity<Map> reused = login("expiring", "start1", "start1");
        assertThat(reused.getStatusCodeValue()).isEqualTo(400);
        assertThat(reused.getBody().get("errorKey")).isEqualTo("PasswordReuseException");

        // A different new password logs in, and from then on chosen1 works without a change.
        assertThat(login("expiring", "start1", "chosen1").getStatusCodeValue()).isEqualTo(200);
        assertThat(login("expiring", "chosen1", null).getStatusCodeValue()).isEqualTo(200);

        // the administrator resets it: expired again
        call(HttpMethod.PUT, "/admin/users/expiring", token("xpadmin", "xppass"),
                Map.of("password", "reset1", "roles", List.of("operator")));
        assertThat(login("expiring", "reset1", null).getStatusCodeValue()).isEqualTo(400);
    }

    @Test
    void anOperatorIsRefusedAnAdministratorEndpoint() {
        String token = tokenOfNewUser("operator1", "operator");

        // The operator may neither list users nor write settings, yet may read the settings.
        assertThat(call(HttpMethod.GET, "/admin/users", token, null).getStatusCodeValue()).isEqualTo(403);
        assertThat(call(HttpMethod.PUT, "/admin/securitySettings", token, settings(0, 5, 3)).getStatusCodeValue())
                .isEqualTo(403);
        assertThat(call(HttpMethod.GET, "/admin/securitySettings", token, null).getStatusCodeValue()).isEqualTo(200);
        // the controller's own exception handler answers the operator too
        assertThat(call(HttpMethod.GET, "/messages/999/detail", token, null).getStatusCodeValue()).isEqualTo(404);
    }

    @Test
    void securitySettingsAreWrittenAndFailedLoginsLockTheAccount() {
        String admin = token("xpadmin", "xppass");
        // Only the side effect is used: the user locking exists with password locking-own.
        tokenOfNewUser("locking", "operator");

        // This differs from the setting restored in finally only by a failed-login limit of 0, and
        // it is refused; a text value is refused too.
        assertThat(call(HttpMethod.PUT, "/admin/securitySettings", admin, settings(0, 10, 0)).getStatusCodeValue())
                .isEqualTo(400);
        assertThat(call(HttpMethod.PUT, "/admin/securitySettings", admin, Map.of("userPasswordValidity", "many"))
                .getStatusCodeValue()).isEqualTo(400);
        // Password validity 30, lock duration 10 and at most two failed logins, read back as
        // written.
        assertThat(call(HttpMethod.PUT, "/admin/securitySettings", admin, settings(30, 10, 2)).getStatusCodeValue())
                .isEqualTo(204);
        assertThat(call(HttpMethod.GET, "/admin/securitySettings", admin, null).getBody())
                .contains("\"userPasswordValidity\":30", "\"userAccountLockDuration\":10",
                        "\"userMaxFailedLoginAttempts\":2");
        try {
            // Two wrong passwords reach the limit of 2, so the third login fails with
            // LockedException even with the right password.
            assertThat(login("locking", "wrong", null).getStatusCodeValue()).isEqualTo(401);
            assertThat(login("locking", "wrong", null).getStatusCodeValue()).isEqualTo(401);

            ResponseEntity<Map> locked = login("locking", "locking-own", null);
            assertThat(locked.getStatusCodeValue()).isEqualTo(400);
            assertThat(locked.getBody().get("errorKey")).isEqualTo("LockedException");
        } finally {
            // Puts back a limit of 100, since the settings stay in the application the other tests
            // share.
            call(HttpMethod.PUT, "/admin/securitySettings", admin, settings(0, 10, 100));
        }
    }

    @Test
    void usersAreCreatedReadUpdatedAndDeletedAndKeptInTheirFile() throws Exception {
        String admin = token("xpadmin", "xppass");

        ResponseEntity<String> created = call(HttpMethod.POST, "/admin/users", admin,
                Map.of("username", "crud", "password", "pw1", "language", "de", "roles", List.of("operator")));
        assertThat(created.getStatusCodeValue()).isEqualTo(201);
        // The created user comes back with its password as null.
        assertThat(created.getBody()).contains("\"password\":null");
        assertThat(call(HttpMethod.POST, "/admin/users", admin, Map.of("username", "nopw", "roles", List.of("operator")))
                .getStatusCodeValue()).isEqualTo(400);

        // The password *** leaves the stored password as it was: the reloaded user below still
        // matches pw1.
        assertThat(call(HttpMethod.PUT, "/admin/users/crud", admin,
                Map.of("password", "***", "roles", List.of("config_administrator", "operator"))).getStatusCodeValue())
                .isEqualTo(204);
        assertThat(call(HttpMethod.GET, "/admin/users/crud", admin, null).getBody())
                .contains("\"language\":\"de\"", "config_administrator", "operator");
        // a restart reads the same users from the file
        var reloaded = new CallalorUserDetailsService(messengerHome, serverConfig, passwordEncoder).getUsers();
        // Two roles come back through the DTO factory, and the stored password is checked through
        // the encoder rather than compared as text.
        assertThat(userDtoFactory.create(reloaded.get("crud")).getRoles()).hasSize(2);
        assertThat(passwordEncoder.matches("pw1", reloaded.get("crud").getPassword())).isTrue();

        assertThat(call(HttpMethod.DELETE, "/admin/users/crud", admin, null).getStatusCodeValue()).isEqualTo(204);
        assertThat(call(HttpMethod.GET, "/admin/users/crud", admin, null).getStatusCodeValue()).isEqualTo(404);
        // Deleting a missing user gives 404, as reading it does.
        assertThat(call(HttpMethod.DELETE, "/admin/users/crud", admin, null).getStatusCodeValue()).isEqualTo(404);
    }

    @Test
    void aUserSetsItsLanguageAndPassword() {
        String token = tokenOfNewUser("self", "config_administrator");

        // entity sends a String body as text/plain, so the language arrives as the bare value fr.
        assertThat(call(HttpMethod.PUT, "/user/language", token, "fr").getStatusCodeValue()).isEqualTo(204);
        assertThat(call(HttpMethod.GET, "/user/language", token, null).getBody()).isEqualTo("fr");
        assertThat(call(HttpMethod.GET, "/user", token, null).getBody()).contains("\"language\":\"fr\"");
        assertThat(call(HttpMethod.DELETE, "/user/language", token, null).getStatusCodeValue()).isEqualTo(204);
        // After the language is deleted, the GET answers with no body.
        assertThat(call(HttpMethod.GET, "/user/language", token, null).getBody()).isNull();

        // A wrong current password and a reused one are both refused with 400, each naming the
        // field at fault.
        ResponseEntity<String> noMatch = call(HttpMethod.POST, "/user/password", token,
                Map.of("currentPassword", "wrong", "newPassword", "next1"));
        assertThat(noMatch.getStatusCodeValue()).isEqualTo(400);
        assertThat(noMatch.getBody()).contains("currentPassword");
        // The current password is self-own, set by tokenOfNewUser; self-initial is the earlier
        // one, so the reuse check covers past passwords too.
        ResponseEntity<String> reused = call(HttpMethod.POST, "/user/password", token,
                Map.of("currentPassword", "self-own", "newPassword", "self-initial"));
        assertThat(reused.getStatusCodeValue()).isEqualTo(400);
        assertThat(reused.getBody()).contains("newPassword");
        assertThat(call(HttpMethod.POST, "/user/password", token,
                Map.of("currentPassword", "self-own", "newPassword", "next1")).getStatusCodeValue()).isEqualTo(204);

        assertThat(login("self", "next1", null).getStatusCodeValue()).isEqualTo(200);
    }

    /** Creates a user through the administration and logs it in, changing its initial password. */
    private String tokenOfNewUser(String username, String role) {
        // The user starts with the password username-initial and ends with username-own, which
        // tests use for later logins.
        createUser(username, username + "-initial", role);
        ResponseEntity<Map> response = login(username, username + "-initial", username + "-own");
        assertThat(response.getStatusCodeValue()).isEqualTo(200);
        return (String) response.getBody().get("token");
    }

    private void createUser(String username, String password, String role) {
        assertThat(call(HttpMethod.POST, "/admin/users", token("xpadmin", "xppass"),
                Map.of("username", username, "password", password, "roles", List.of(role))).getStatusCodeValue())
                .isEqualTo(201);
    }

    private String token(String username, String password) {
        ResponseEntity<Map> response = login(username, password, null);
        assertThat(response.getStatusCodeValue()).isEqualTo(200);
        // The answer also names the user that logged in.
        assertThat(response.getBody().get("username")).isEqualTo(username);
        return (String) response.getBody().get("token");
    }

    private ResponseEntity<Map> login(String username, String password, String newPassword) {
        // Map.of cannot hold a null, so newPassword is sent only when given.
        var body = newPassword == null ? Map.of("username", username, "password", password)
                : Map.of("username", username, "password", password, "newPassword", newPassword);
        return rest.postForEntity("/authenticate", body, Map.class);
    }

    /**
     * Values in order: password validity, account lock duration, maximum failed logins.
     */
    private static Map<String, Integer> settings(int validity, int lockDuration, int maxFailed) {
        return Map.of("userPasswordValidity", validity, "userAccountLockDuration", lockDuration,
                "userMaxFailedLoginAttempts", maxFailed);
    }

    private ResponseEntity<String> call(HttpMethod method, String path, String token, Object body) {
        return rest.exchange(path, method, entity(token, body), String.class);
    }

    private static HttpEntity<Object> entity(String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        // With a null token no Authorization header is sent.
        if (token != null) {
            headers.setBearerAuth(token);
        }
        // String bodies go as text/plain, so the value is sent as is; other bodies are converted
        // by the template, maps as JSON.
        if (body instanceof String) {
            headers.setContentType(MediaType.TEXT_PLAIN);
        }
        return new HttpEntity<>(body, headers);
    }
}
