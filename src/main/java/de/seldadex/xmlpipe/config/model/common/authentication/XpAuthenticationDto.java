/*
 * A chainable bean holding one login's user name and password. Its setters return the object so
 * calls can be strung together.
 */
package de.seldadex.xmlpipe.config.model.common.authentication;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * User name and password of a login; the password "***" keeps the stored one.
 */
@Data
@Accessors(chain = true)
public class XpAuthenticationDto {

    private String username;
    private String password;
}
