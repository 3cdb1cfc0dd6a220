/*
 * Checks password expiry in CallalorUserDetailsService over a users file that the service creates
 * in an empty home.
 */
package de.seldadex.xmlpipe.security.acegi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import de.seldadex.xmlpipe.config.IServerConfigBean;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CallalorUserDetailsServiceTest {

    @TempDir
    Path home;

    @Test
    void aPasswordExpiresAfterTheValidityDaysUnlessTheValidityIsZero() throws Exception {
        IServerConfigBean serverConfig = mock(IServerConfigBean.class);
        // The first instance writes the users file; its passwordChanged values are then set to 0,
        // the epoch, and a second instance reads them back.
        new CallalorUserDetailsService(home.toFile(), serverConfig, new CallalorPasswordEncoder());
        Path file = home.resolve(CallalorUserDetailsService.USERS_FILE);
        Files.writeString(file, Files.readString(file).replaceAll("\"passwordChanged\" : \\d+", "\"passwordChanged\" : 0"));
        var users = new CallalorUserDetailsService(home.toFile(), serverConfig, new CallalorPasswordEncoder());

        // An unstubbed Mockito mock returns 0 for the validity, which means no expiry; with 30
        // days, a change made at the epoch is long expired.
        assertThat(users.loadUserByUsername("xpadmin").isCredentialsNonExpired()).isTrue();
        when(serverConfig.getUserPasswordValidity()).thenReturn(30);
        assertThat(users.loadUserByUsername("xpadmin").isCredentialsNonExpired()).isFalse();
    }
}
