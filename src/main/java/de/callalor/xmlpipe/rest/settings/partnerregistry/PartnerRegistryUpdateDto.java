/*
 * Settings for downloading and applying the partner registry. It is present only when downloads
 * are wanted, since PartnerRegistryDtoFactory carries a missing block through as null.
 */
package de.callalor.xmlpipe.rest.settings.partnerregistry;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds how the partner registry is downloaded and applied.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds how the partner registry is downloaded and applied.")
public class PartnerRegistryUpdateDto {

    /**
     * The three switches are primitives, so any switch absent from the JSON reads as false and
     * that automatic action stays off.
     */
    @Schema(description = "Whether agreements are updated automatically.")
    private boolean automaticAgreementUpdates;

    @Schema(description = "Whether partners missing in the registry are removed.")
    private boolean automaticPartnerCleanup;

    @Schema(description = "Whether new partners of the registry are created.")
    private boolean automaticPartnerCreation;

    /**
     * Required and at least 0. It is boxed, so an omitted value fails validation instead of
     * becoming 0.
     */
    @NotNull
    @Min(0)
    @Schema(description = "Interval of the download.")
    private Integer downloadInterval;

    @Valid
    @Schema(description = "The login at the registry.")
    private AuthenticationDto authenticationDto;
}
