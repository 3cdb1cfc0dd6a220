/*
 * User data exchanged with the REST API. Username and password are required only when the
 * ValidationGroup.Create group is validated; roles must always be non-empty.
 */
package de.callalor.xmlpipe.rest.user;

import de.callalor.xmlpipe.rest.validation.ValidationGroup;

import java.util.Set;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * A user as the REST API shows it; the password is only sent, never returned.
 */
@Data
public class UserDto {

    @NotBlank(groups = ValidationGroup.Create.class)
    private String username;

    @NotBlank(groups = ValidationGroup.Create.class)
    private String password;

    private String language;

    @NotEmpty
    private Set<@NotNull UserRole> roles;

    /**
     * Written by hand so that it returns this for chaining. Because this method exists, Lombok
     * does not generate its own password setter.
     */
    public UserDto setPassword(String password) {
        this.password = password;
        return this;
    }
}
