/*
 * Holds one text payload for the activation and license endpoints. The field is marked trimmed and
 * must be non-empty. It must also pass the activation-or-license constraint and may hold at most
 * MAX_SIZE_2MB characters.
 */
package de.callalor.xmlpipe.rest.activation;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Size;

import org.springframework.validation.annotation.Validated;

/**
 * DataHolder for saving Messenger Activation.
 */
@Validated
@Schema(description = "Activation request data holder")
public class ActivationOrLicenseDto {

    private static final int MAX_SIZE_2MB = 2097152;

    @Schema(description = "The Messenger activation request")
    @TrimmedField
    @NotEmpty
    @ActivationOrLicenseConstraint
    @Size(max = MAX_SIZE_2MB)
    private String data;

    public String getData() {
        return data;
    }

    public ActivationOrLicenseDto setData(String data) {
        this.data = data;
        return this;
    }

}
