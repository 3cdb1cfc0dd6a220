/*
 * A chainable bean with three switches for what an update changes automatically, the download
 * interval, and the credentials used for the download.
 */
package de.seldadex.xmlpipe.config.model.messenger.partnerregistry;

import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * How the partner registry is downloaded and applied.
 */
@Data
@Accessors(chain = true)
public class XpPartnerRegistryUpdateDto {

    private boolean automaticAgreementUpdates;
    private boolean automaticPartnerCleanup;
    private boolean automaticPartnerCreation;
    /**
     * Boxed, so it may be null.
     */
    private Integer downloadInterval;
    private XpAuthenticationDto authenticationDto;
}
