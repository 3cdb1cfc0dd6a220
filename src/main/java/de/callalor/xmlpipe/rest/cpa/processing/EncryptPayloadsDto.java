/*
 * Holds the settings for encrypting payloads: the content encryption algorithm, the encryption
 * format and a partner certificate id. The algorithm and format are required by NotNull once the
 * object is validated. Null fields are left out of the JSON, and each setter returns this so calls
 * can be chained.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.processing.data.EncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.EncryptionFormat;
import de.callalor.xmlpipe.rest.cpa.validation.PartnerCertificate;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Schema(description = "These settings contain the parameter for encrypt payloads", name = "Agreement.Processing.EncryptPayloads")
public class EncryptPayloadsDto {

    @NotNull
    @Schema(description = "The encryption algorithm")
    private EncryptionAlgorithm contentEncryptionAlgorithm;
    @NotNull
    @Schema(description = "Format of the encrypted data")
    private EncryptionFormat format;
    /**
     * Unlike the other two fields this one has no NotNull, so whether null is accepted rests on
     * the PartnerCertificate constraint.
     */
    @PartnerCertificate(remote = true)
    @Schema(description = "Identifier of the communication partner certificate used for encryption of the payload")
    @TrimmedField
    private String communicationPartnerCertificateId;

    public EncryptionAlgorithm getContentEncryptionAlgorithm() {
        return contentEncryptionAlgorithm;
    }

    public EncryptPayloadsDto setContentEncryptionAlgorithm(EncryptionAlgorithm contentEncryptionAlgorithm) {
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
        return this;
    }

    public EncryptionFormat getFormat() {
        return format;
    }

    public EncryptPayloadsDto setFormat(EncryptionFormat format) {
        this.format = format;
        return this;
    }

    public String getCommunicationPartnerCertificateId() {
        return communicationPartnerCertificateId;
    }

    /**
     * Stores the value as given. Any trimming or certificate check happens outside this setter.
     */
    public EncryptPayloadsDto setCommunicationPartnerCertificateId(String communicationPartnerCertificateId) {
        this.communicationPartnerCertificateId = communicationPartnerCertificateId;
        return this;
    }
}
