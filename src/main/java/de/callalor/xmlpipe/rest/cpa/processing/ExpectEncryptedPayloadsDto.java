/*
 * Holds the encryption algorithm and format expected on payloads. Both are required by NotNull
 * when validated, and null fields are dropped from JSON output.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.processing.data.EncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.EncryptionFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Schema(description = "These settings contain the parameter for expected encrypted payloads", name = "Agreement.Processing.ExpectEncryptedPayloads")
public class ExpectEncryptedPayloadsDto {

    /**
     * Unlike EncryptPayloadsDto, there is no partner certificate id here, so only the algorithm
     * and format describe the expectation.
     */
    @NotNull
    @Schema(description = "The expected encryption algorithm")
    private EncryptionAlgorithm contentEncryptionAlgorithm;

    @NotNull
    @Schema(description = "The expected format of the encrypted data")
    private EncryptionFormat format;

    public EncryptionAlgorithm getContentEncryptionAlgorithm() {
        return contentEncryptionAlgorithm;
    }

    public ExpectEncryptedPayloadsDto setContentEncryptionAlgorithm(EncryptionAlgorithm contentEncryptionAlgorithm) {
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
        return this;
    }

    public EncryptionFormat getFormat() {
        return format;
    }

    /**
     * Setters return this so a caller can build the object in one chained expression. Neither
     * setter rejects null.
     */
    public ExpectEncryptedPayloadsDto setFormat(EncryptionFormat format) {
        this.format = format;
        return this;
    }
}
