/*
 * A login pair shared by the proxy and e-mail settings and by the database section;
 * AuthenticationDtoFactory copies it.
 */
package de.callalor.xmlpipe.rest.settings.common.authentication;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * User name and password of a login. The password \"***\" keeps the stored password.
 */
@Data
@Accessors(chain = true)
@Schema(description = "User name and password of a login. The password \"***\" keeps the stored password.")
public class AuthenticationDto {

    @NotBlank
    @Size(max = 256)
    @TrimmedField
    @Schema(description = "The user name.")
    private String username;

    @Size(max = 256)
    @Schema(description = "The password; '***' keeps the stored password.")
    private String password;
}
