/*
 * Converts the partner registry settings in both directions and keeps the update block optional. A
 * null block on one side becomes null on the other, not an object with defaults. The
 * authentication inside the update block goes to the injected AuthenticationDtoFactory, so its
 * create and parse run only when an update block exists.
 */
package de.callalor.xmlpipe.rest.settings.partnerregistry;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.partnerregistry.XpPartnerRegistryDto;
import de.seldadex.xmlpipe.config.model.messenger.partnerregistry.XpPartnerRegistryUpdateDto;

/**
 * Converts the partner registry section; a missing update block stays null.
 */
@Component
public class PartnerRegistryDtoFactory implements IDtoFactory<PartnerRegistryDto, XpPartnerRegistryDto> {

    /**
     * Spring injects it through the single constructor. Its create and parse handle the nested
     * authentication in each direction.
     */
    private final AuthenticationDtoFactory authenticationFactory;

    public PartnerRegistryDtoFactory(AuthenticationDtoFactory authenticationFactory) {
        this.authenticationFactory = authenticationFactory;
    }

    @Override
    public PartnerRegistryDto create(XpPartnerRegistryDto v) {
        // Read once, so the null check and the field reads below use the same object.
        XpPartnerRegistryUpdateDto u = v.getPartnerRegistryUpdateDto();
        return new PartnerRegistryDto()
                .setRegistryUrl(v.getRegistryUrl())
                .setPartnerRegistryUpdateDto(u == null ? null : new PartnerRegistryUpdateDto()
                        .setAutomaticAgreementUpdates(u.isAutomaticAgreementUpdates())
                        .setAutomaticPartnerCleanup(u.isAutomaticPartnerCleanup())
                        .setAutomaticPartnerCreation(u.isAutomaticPartnerCreation())
                        .setDownloadInterval(u.getDownloadInterval())
                        .setAuthenticationDto(authenticationFactory.create(u.getAuthenticationDto())));
    }

    @Override
    public XpPartnerRegistryDto parse(PartnerRegistryDto d) {
        PartnerRegistryUpdateDto u = d.getPartnerRegistryUpdateDto();
        return new XpPartnerRegistryDto()
                .setRegistryUrl(d.getRegistryUrl())
                .setPartnerRegistryUpdateDto(u == null ? null : new XpPartnerRegistryUpdateDto()
                        .setAutomaticAgreementUpdates(u.isAutomaticAgreementUpdates())
                        .setAutomaticPartnerCleanup(u.isAutomaticPartnerCleanup())
                        .setAutomaticPartnerCreation(u.isAutomaticPartnerCreation())
                        .setDownloadInterval(u.getDownloadInterval())
                        .setAuthenticationDto(authenticationFactory.parse(u.getAuthenticationDto())));
    }
}
