/*
 * Login body bound from JSON. Lombok generates its accessors, and @NotBlank rejects a missing or
 * blank user name or password.
 */
package de.callalor.xmlpipe.rest.authentication;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * Login request; {@code newPassword} replaces an expired password.
 */
@Data
public class JwtRequest {

    @NotBlank
    private String username;

    @NotBlank
    private String password;

    private String newPassword;
}
