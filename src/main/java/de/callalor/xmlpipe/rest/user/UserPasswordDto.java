/*
 * Both the current and the new password must be present and contain a non-whitespace character.
 */
package de.callalor.xmlpipe.rest.user;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * A user's change of its own password.
 */
@Data
public class UserPasswordDto {

    @NotBlank
    private String currentPassword;

    @NotBlank
    private String newPassword;
}
