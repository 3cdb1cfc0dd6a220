/*
 * Carries the authentication token settings as a mutable bean with two boolean switches and a
 * token expiration; each setter returns this, so calls can be chained, e.g. new
 * AuthenticationTokenDto().setIgnoreIpAddress(true).setExpiration(60).
 */
package de.callalor.xmlpipe.rest.settings.authtoken;

import javax.validation.constraints.Min;

public class AuthenticationTokenDto
{
    private boolean randomSecretAtRestart;

    private boolean ignoreIpAddress;

    /**
     * Bean Validation rejects zero and negative values, so the primitive default of 0 fails
     * validation unless a value is set.
     */
    @Min(1)
    private long expiration;

    public boolean isRandomSecretAtRestart()
    {
        return randomSecretAtRestart;
    }

    public AuthenticationTokenDto setRandomSecretAtRestart(boolean randomSecretAtRestart)
    {
        this.randomSecretAtRestart = randomSecretAtRestart;
        return this;
    }

    public boolean isIgnoreIpAddress()
    {
        return ignoreIpAddress;
    }

    public AuthenticationTokenDto setIgnoreIpAddress(boolean ignoreIpAddress)
    {
        this.ignoreIpAddress = ignoreIpAddress;
        return this;
    }

    public long getExpiration()
    {
        return expiration;
    }

    public AuthenticationTokenDto setExpiration(long expiration)
    {
        this.expiration = expiration;
        return this;
    }
}
