/*
 * Groups an agreement's processing options: optional nested settings for signing, compressing and
 * encrypting payloads, their expected counterparts, XML modification for sending and receiving,
 * and boolean switches for XML validation, ENERGYlink format handling and custom validation. Each
 * nested object carries Valid, so validating this object also validates each child that is
 * present, while a null child is skipped. The booleans default to false and, never being null, are
 * always written to JSON. Setters return this so options can be chained.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.modification.XmlModificationDto;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Schema(description = "Processing options", name = "Agreement.Processing")
public class ProcessingDto {

    /**
     * Valid cascades into SignPayloadsDto's own constraints. With no NotNull here, leaving it null
     * passes validation.
     */
    @Valid
    private SignPayloadsDto signPayloads;

    /**
     * This is independent of signPayloads: nothing here requires one when the other is set.
     */
    @Valid
    private ExpectSignedPayloadsDto expectSignedPayloads;

    @Valid
    private CompressPayloadsDto compressPayloads;

    @Valid
    private ExpectCompressedPayloadsDto expectCompressedPayloads;

    /**
     * Primitive boolean, so it is false when absent from JSON and is still written out despite
     * NON_NULL.
     */
    @Schema(description = "Enable xml validation for outgoing messages.")
    private boolean validateTransmittedPayloads;

    @Schema(description = "Enable xml validation for incoming messages.")
    private boolean validateReceivedPayloads;

    /**
     * Validation runs EncryptPayloadsDto's NotNull checks and its partner certificate constraint
     * only when this field is non-null.
     */
    @Valid
    private EncryptPayloadsDto encryptPayloads;

    /**
     * Set separately from encryptPayloads, so the encryption sent and the encryption expected can
     * differ.
     */
    @Valid
    private ExpectEncryptedPayloadsDto expectEncryptedPayloads;

    /**
     * Both directions share one DTO type, and separate fields keep the sending and receiving
     * modifications apart.
     */
    @Valid
    private XmlModificationDto modifySendingXmlPayloads;

    @Valid
    private XmlModificationDto modifyReceivedXmlPayloads;

    /**
     * This flag stands alone: no constraint here ties it to the signing or encryption settings
     * above.
     */
    @Schema(description = "converting transmitted payloads to the ENERGYlink format. It will apply XML signature and XML encryption.")
    private boolean createEnergylinkXmlFormat;

    @Schema(description = "process received payloads in ENERGYlink format. It will process the XML signed and XML encrypted content..")
    private boolean processEnergylinkXmlFormat;

    /**
     * Like the other flags, it has no constraint and is simply stored. Whether it has any effect
     * is decided outside this class.
     */
    @Schema(description = "apply custom validation to received messages. it will have no effect if no custom validators are installed.")
    private boolean customValidationOnReceivedPayloads;

    @Schema(description = "apply custom validation to transmitted messages. it will have no effect if no custom validators are installed.")
    private boolean customValidationOnTransmittedPayloads;

    public SignPayloadsDto getSignPayloads() {
        return signPayloads;
    }

    /**
     * Each setter replaces its field and returns this, so a whole ProcessingDto can be built in
     * one chained expression.
     */
    public ProcessingDto setSignPayloads(SignPayloadsDto signPayloads) {
        this.signPayloads = signPayloads;
        return this;
    }

    public ExpectSignedPayloadsDto getExpectSignedPayloads() {
        return expectSignedPayloads;
    }

    public ProcessingDto setExpectSignedPayloads(ExpectSignedPayloadsDto expectSignedPayloads) {
        this.expectSignedPayloads = expectSignedPayloads;
        return this;
    }

    public CompressPayloadsDto getCompressPayloads() {
        return compressPayloads;
    }

    public ProcessingDto setCompressPayloads(CompressPayloadsDto compressPayloads) {
        this.compressPayloads = compressPayloads;
        return this;
    }

    public ExpectCompressedPayloadsDto getExpectCompressedPayloads() {
        return expectCompressedPayloads;
    }

    public ProcessingDto setExpectCompressedPayloads(ExpectCompressedPayloadsDto expectCompressedPayloads) {
        this.expectCompressedPayloads = expectCompressedPayloads;
        return this;
    }

    public boolean isValidateTransmittedPayloads() {
        return validateTransmittedPayloads;
    }

    public ProcessingDto setValidateTransmittedPayloads(boolean validateTransmittedPayloads) {
        this.validateTransmittedPayloads = validateTransmittedPayloads;
        return this;
    }

    public boolean isValidateReceivedPayloads() {
        return validateReceivedPayloads;
    }

    public ProcessingDto setValidateReceivedPayloads(boolean validateReceivedPayloads) {
        this.validateReceivedPayloads = validateReceivedPayloads;
        return this;
    }

    public EncryptPayloadsDto getEncryptPayloads() {
        return encryptPayloads;
    }

    public ProcessingDto setEncryptPayloads(EncryptPayloadsDto encryptPayloads) {
        this.encryptPayloads = encryptPayloads;
        return this;
    }

    public ExpectEncryptedPayloadsDto getExpectEncryptedPayloads() {
        return expectEncryptedPayloads;
    }

    public ProcessingDto setExpectEncryptedPayloads(ExpectEncryptedPayloadsDto expectEncryptedPayloads) {
        this.expectEncryptedPayloads = expectEncryptedPayloads;
        return this;
    }

    public XmlModificationDto getModifySendingXmlPayloads() {
        return modifySendingXmlPayloads;
    }

    public ProcessingDto setModifySendingXmlPayloads(XmlModificationDto modifySendingXmlPayloads) {
        this.modifySendingXmlPayloads = modifySendingXmlPayloads;
        return this;
    }

    public XmlModificationDto getModifyReceivedXmlPayloads() {
        return modifyReceivedXmlPayloads;
    }

    public ProcessingDto setModifyReceivedXmlPayloads(XmlModificationDto modifyReceivedXmlPayloads) {
        this.modifyReceivedXmlPayloads = modifyReceivedXmlPayloads;
        return this;
    }

    public boolean isCreateEnergylinkXmlFormat() {
        return createEnergylinkXmlFormat;
    }

    public ProcessingDto setCreateEnergylinkXmlFormat(boolean createEnergylinkXmlFormat) {
        this.createEnergylinkXmlFormat = createEnergylinkXmlFormat;
        return this;
    }

    public boolean isProcessEnergylinkXmlFormat() {
        return processEnergylinkXmlFormat;
    }

    public ProcessingDto setProcessEnergylinkXmlFormat(boolean processEnergylinkXmlFormat) {
        this.processEnergylinkXmlFormat = processEnergylinkXmlFormat;
        return this;
    }

    public boolean isCustomValidationOnReceivedPayloads() {
        return customValidationOnReceivedPayloads;
    }

    public ProcessingDto setCustomValidationOnReceivedPayloads(boolean customValidationOnReceivedPayloads) {
        this.customValidationOnReceivedPayloads = customValidationOnReceivedPayloads;
        return this;
    }

    public boolean isCustomValidationOnTransmittedPayloads() {
        return customValidationOnTransmittedPayloads;
    }

    /**
     * This setter follows the same pattern. None of them checks its argument, so constraints apply
     * only when the object is validated.
     */
    public ProcessingDto setCustomValidationOnTransmittedPayloads(boolean customValidationOnTransmittedPayloads) {
        this.customValidationOnTransmittedPayloads = customValidationOnTransmittedPayloads;
        return this;
    }
}
