/*
 * Maps the e-mail section both ways between EmailDto and XpEmailDto. The inbound and outbound
 * servers are each built fresh only when present and otherwise stay null. Inside them every field
 * is copied one to one, and logins go through the injected AuthenticationDtoFactory, so a missing
 * login also stays null. create and parse mirror each other, so a field added on one side must be
 * added on the other.
 */
package de.callalor.xmlpipe.rest.settings.email;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailInboundDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailOutboundDto;

/**
 * Converts the e-mail section; a missing inbound or outbound server stays null.
 */
@Component
public class MessengerConfigurationEmailFactory implements IDtoFactory<EmailDto, XpEmailDto> {

    /**
     * Spring injects it through the only constructor. It handles both server logins in both
     * directions.
     */
    private final AuthenticationDtoFactory authenticationFactory;

    public MessengerConfigurationEmailFactory(AuthenticationDtoFactory authenticationFactory) {
        this.authenticationFactory = authenticationFactory;
    }

    @Override
    public EmailDto create(XpEmailDto v) {
        // Each server is read once into a local, so its null check and the copy use the same
        // object.
        XpEmailInboundDto in = v.getInboundDto();
        XpEmailOutboundDto out = v.getOutboundDto();
        // The outer EmailDto is always created, even when both servers are null, so the caller
        // gets an empty section, not null. The argument itself must be non-null.
        return new EmailDto()
                .setInboundDto(in == null ? null : new EmailInboundDto()
                        .setProtocol(in.getProtocol())
                        .setHost(in.getHost())
                        .setInterval(in.getInterval())
                        .setAuthenticationDto(authenticationFactory.create(in.getAuthenticationDto()))
                        .setInboxFolderName(in.getInboxFolderName()))
                .setOutboundDto(out == null ? null : new EmailOutboundDto()
                        .setFrom(out.getFrom())
                        .setProtocol(out.getProtocol())
                        .setHost(out.getHost())
                        .setAuthenticationDto(authenticationFactory.create(out.getAuthenticationDto())));
    }

    @Override
    public XpEmailDto parse(EmailDto d) {
        EmailInboundDto in = d.getInboundDto();
        EmailOutboundDto out = d.getOutboundDto();
        // Protocol and host are passed through unchanged, because both sides use the same model
        // enum types and URI. As in create, a model server object is built only when the REST one
        // exists.
        return new XpEmailDto()
                .setInboundDto(in == null ? null : new XpEmailInboundDto()
                        .setProtocol(in.getProtocol())
                        .setHost(in.getHost())
                        .setInterval(in.getInterval())
                        .setAuthenticationDto(authenticationFactory.parse(in.getAuthenticationDto()))
                        .setInboxFolderName(in.getInboxFolderName()))
                .setOutboundDto(out == null ? null : new XpEmailOutboundDto()
                        .setFrom(out.getFrom())
                        .setProtocol(out.getProtocol())
                        .setHost(out.getHost())
                        .setAuthenticationDto(authenticationFactory.parse(out.getAuthenticationDto())));
    }
}
