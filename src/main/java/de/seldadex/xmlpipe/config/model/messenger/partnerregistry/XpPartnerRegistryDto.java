/*
 * A chainable bean pairing the registry address, held as a URI, with the nested update settings,
 * which stay null until set.
 */
package de.seldadex.xmlpipe.config.model.messenger.partnerregistry;

import java.net.URI;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The partner registry; without an update block no download takes place.
 */
@Data
@Accessors(chain = true)
public class XpPartnerRegistryDto {

    private URI registryUrl;
    private XpPartnerRegistryUpdateDto partnerRegistryUpdateDto;
}
