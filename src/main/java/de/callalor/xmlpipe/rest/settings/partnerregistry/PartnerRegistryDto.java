/*
 * Partner registry settings: where the registry is and, optionally, how it is downloaded.
 */
package de.callalor.xmlpipe.rest.settings.partnerregistry;

import java.net.URI;

import javax.validation.Valid;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds the partner registry configuration of the messenger.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds the partner registry configuration of the messenger.")
public class PartnerRegistryDto {

    /**
     * Typed as a URI but shown as a plain string in the schema. Jackson rejects text that is not a
     * valid URI.
     */
    @Schema(description = "The URL of the partner registry.", type = "string")
    private URI registryUrl;

    @Valid
    @Schema(description = "How the registry is downloaded; without it no download takes place.")
    private PartnerRegistryUpdateDto partnerRegistryUpdateDto;
}
