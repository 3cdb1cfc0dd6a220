/*
 * Maps the optional authentication token settings between AuthenticationTokenDto and
 * XpAuthenticationTokenDto, copying its three fields one to one each way. A null input on either
 * side returns null, so an absent section stays absent in both directions.
 */
package de.callalor.xmlpipe.rest.settings.authtoken;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.authtoken.XpAuthenticationTokenDto;

/**
 * Converts the authentication token section; the section is optional, so null gives null.
 */
@Component
public class AuthenticationTokenFactory implements IDtoFactory<AuthenticationTokenDto, XpAuthenticationTokenDto> {

    @Override
    public AuthenticationTokenDto create(XpAuthenticationTokenDto valueObject) {
        // This null guard is what lets callers hand in an absent section without testing for it
        // first. The parse method below does the same.
        if (valueObject == null) {
            return null;
        }
        return new AuthenticationTokenDto()
                .setRandomSecretAtRestart(valueObject.isRandomSecretAtRestart())
                .setExpiration(valueObject.getExpiration())
                .setIgnoreIpAddress(valueObject.isIgnoreIpAddress());
    }

    @Override
    public XpAuthenticationTokenDto parse(AuthenticationTokenDto dto) {
        if (dto == null) {
            return null;
        }
        return new XpAuthenticationTokenDto()
                .setRandomSecretAtRestart(dto.isRandomSecretAtRestart())
                .setExpiration(dto.getExpiration())
                .setIgnoreIpAddress(dto.isIgnoreIpAddress());
    }
}
