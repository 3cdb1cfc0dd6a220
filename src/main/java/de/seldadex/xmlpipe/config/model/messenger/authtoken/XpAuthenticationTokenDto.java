/*
 * A chainable bean for the REST token settings: whether the secret is random at restart, the token
 * lifetime, and whether the IP address is ignored.
 */
package de.seldadex.xmlpipe.config.model.messenger.authtoken;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Settings of the REST authentication token.
 */
@Data
@Accessors(chain = true)
public class XpAuthenticationTokenDto {

    private boolean randomSecretAtRestart;
    /** Minutes a token is valid. */
    private long expiration;
    private boolean ignoreIpAddress;
}
