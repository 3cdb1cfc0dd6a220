/*
 * Copies user name and password between AuthenticationDto and XpAuthenticationDto. The
 * communication, database and e-mail factories inject it for every nested login. The password is
 * copied verbatim in both directions, and no value is treated specially here.
 */
package de.callalor.xmlpipe.rest.settings.common.authentication;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;

/**
 * Converts a login of a settings section; a missing login stays null.
 */
@Component
public class AuthenticationDtoFactory implements IDtoFactory<AuthenticationDto, XpAuthenticationDto> {

    @Override
    public AuthenticationDto create(XpAuthenticationDto valueObject) {
        return valueObject == null ? null
                : new AuthenticationDto().setUsername(valueObject.getUsername()).setPassword(valueObject.getPassword());
    }

    @Override
    public XpAuthenticationDto parse(AuthenticationDto dto) {
        // A null login maps to null, so an optional login stays optional after conversion.
        return dto == null ? null
                : new XpAuthenticationDto().setUsername(dto.getUsername()).setPassword(dto.getPassword());
    }
}
