/*
 * Carries the AS4 packaging settings of an agreement as a JSON-bound REST DTO. Beyond the
 * AS2/AS3-style signing, encryption, compression and duplicate options, it adds routing data:
 * optional sender and receiver roles, a mandatory service and action, and an optional agreement
 * reference. It also adds receipt options and flags for extra envelope properties and certificate
 * update messages. Its nested option types come from the as4 package rather than as123, so they
 * are not interchangeable with the AS2/AS3 ones. Field constraints plus a class-level constraint
 * are evaluated together when a validator runs; setters only store values and return this for
 * chaining.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as4.AgreementReferenceDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.EncryptMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.ExpectEncryptedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.ExpectReceiptsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.ExpectSignedDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.SendReceiptsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.ServiceDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.SigningDto;
import de.callalor.xmlpipe.rest.cpa.packaging.validation.EnableCertificateUpdateConstraint;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.NullOrNotBlank;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "AS4 Packaging options", name = "Agreement.AS4")
@EnableCertificateUpdateConstraint
public class AS4PackagingDto implements IPackagingDto {
    @NotBlank
    private final String type = "AS4";

    /**
     * May be left null, which omits it from NON_NULL output. When a value is given, it is subject
     * to NullOrNotBlank and the TrimmedField handling.
     */
    @NullOrNotBlank
    @Schema(description = "This value can be used to define a business related role for the sender. The CALLALOR X/P Messenger does not process this value.")
    @TrimmedField
    private String roleFrom;

    @NullOrNotBlank
    @Schema(description = "This value can be used to define a business related role for the receiver. The CALLALOR X/P Messenger does not process this value.")
    @TrimmedField
    private String roleTo;

    @Valid
    @NotNull
    private ServiceDto service;

    @NotBlank
    @TrimmedField
    private String action;

    /**
     * Optional; when null, cascaded validation skips it and it is left out of the JSON.
     */
    @Valid
    @Schema(description = "This is an identifier for the agreed communication settings between sender and receiver. The CALLALOR X/P Messenger does not process this value.")
    private AgreementReferenceDto agreementReference;

    /**
     * Primitive flag defaulting to false, so envelope properties are added only when a client sets
     * it explicitly.
     */
    @Schema(description = "This flag will add general data to the AS4 envelope like Messenger Version and Test-Flag. " +
            "It will have no impact on the processing at the receiver.")
    private boolean includeMessageProperties;

    @Schema(description = "This flag will add payload dependent data to the AS4 envelope like the message type, schemaset and message type version. " +
        "If the receiver uses CALLALOR X/P Messenger, then this data will be used to identify the payload.")
    private boolean includeContentProperties;

    /**
     * Stored independently of agreementReference by its setter; any rule linking the two can only
     * come from validation of the whole object.
     */
    @Schema(description = "This flag will enable the sending of standard AS4 AgreementUpdate messages, " +
            "whenever a new certificate is installed. It also enabled processing of incoming AgreementUpdate messages, " +
            "and installaing new certificates for communication partners. It is required that an AgreementReference is defined for this to work.")
    private boolean enableCertificateUpdateMessages;

    /**
     * Outbound signing is configured through an as4 SigningDto; null means the option is absent,
     * and cascaded validation then skips it.
     */
    @Valid
    @Schema(description = "When this structure exists, then all send messages will be signed.")
    private SigningDto signMessages;

    @Valid
    @Schema(description = "When this structure exists, then all received messages are expected to be signed.")
    private ExpectSignedDto expectSignedMessages;

    @Valid
    @Schema(description = "When this structure exists, then all send messages will be encrypted.")
    private EncryptMessagesDto encryptMessages;

    @Valid
    @Schema(description = "When this structure exists, then all received messages are expected to be encrypted.")
    private ExpectEncryptedMessagesDto expectEncryptedMessages;

    /**
     * Despite the wording of the schema text, this is a primitive boolean, not a structure. An
     * omitted value reads as false, and it is always serialized.
     */
    @Schema(description = "When this structure exists, then all send messages will be compressed.")
    private boolean compressMessages;

    @Schema(description = "When this structure exists, then all received messages are expected to be compressed.")
    private boolean expectCompressedMessages;

    @Valid
    @Schema(description = "When this structure exists, it is expected that the receiver sends a receipt (acknowledgement) for all transmitted messages.")
    private ExpectReceiptsDto expectReceipts;

    /**
     * Counterpart of expectReceipts for inbound messages; the two are stored and validated
     * independently.
     */
    @Valid
    @Schema(description = "When this structure exists, a receipt (acknowledgement) will be sent for all received messages.")
    private SendReceiptsDto sendReceipts;

    /**
     * Primitive flag, so duplicate ids are processed normally unless it is set to true.
     */
    @Schema(description = "If a messages is received that has the same message id as a previously succuessfully received message, " +
            "it will be ignored if this flag is enabled.")
    private boolean ignoreDuplicateMessages;

    @Override
    public String getType() {
        return type;
    }

    public String getRoleFrom() {
        return roleFrom;
    }

    /**
     * Setters perform no trimming or validation themselves: a blank role or action set here is
     * caught only when the object is validated later.
     */
    public AS4PackagingDto setRoleFrom(String roleFrom) {
        this.roleFrom = roleFrom;
        return this;
    }

    public String getRoleTo() {
        return roleTo;
    }

    public AS4PackagingDto setRoleTo(String roleTo) {
        this.roleTo = roleTo;
        return this;
    }

    public ServiceDto getService() {
        return service;
    }

    public AS4PackagingDto setService(ServiceDto service) {
        this.service = service;
        return this;
    }

    public String getAction() {
        return action;
    }

    public AS4PackagingDto setAction(String action) {
        this.action = action;
        return this;
    }

    public AgreementReferenceDto getAgreementReference() {
        return agreementReference;
    }

    /**
     * Clearing the reference with null does not touch enableCertificateUpdateMessages; both are
     * checked only together at validation time.
     */
    public AS4PackagingDto setAgreementReference(AgreementReferenceDto agreementReference) {
        this.agreementReference = agreementReference;
        return this;
    }

    public boolean isIncludeMessageProperties() {
        return includeMessageProperties;
    }

    public AS4PackagingDto setIncludeMessageProperties(boolean includeMessageProperties) {
        this.includeMessageProperties = includeMessageProperties;
        return this;
    }

    public boolean isIncludeContentProperties() {
        return includeContentProperties;
    }

    public AS4PackagingDto setIncludeContentProperties(boolean includeContentProperties) {
        this.includeContentProperties = includeContentProperties;
        return this;
    }

    public boolean isEnableCertificateUpdateMessages() {
        return enableCertificateUpdateMessages;
    }

    /**
     * Turning this on is only a stored value; whether it is consistent with agreementReference is
     * decided during validation, not here.
     */
    public AS4PackagingDto setEnableCertificateUpdateMessages(boolean enableCertificateUpdateMessages) {
        this.enableCertificateUpdateMessages = enableCertificateUpdateMessages;
        return this;
    }

    public SigningDto getSignMessages() {
        return signMessages;
    }

    public AS4PackagingDto setSignMessages(SigningDto signMessages) {
        this.signMessages = signMessages;
        return this;
    }

    public ExpectSignedDto getExpectSignedMessages() {
        return expectSignedMessages;
    }

    public AS4PackagingDto setExpectSignedMessages(ExpectSignedDto expectSignedMessages) {
        this.expectSignedMessages = expectSignedMessages;
        return this;
    }

    public EncryptMessagesDto getEncryptMessages() {
        return encryptMessages;
    }

    public AS4PackagingDto setEncryptMessages(EncryptMessagesDto encryptMessages) {
        this.encryptMessages = encryptMessages;
        return this;
    }

    public ExpectEncryptedMessagesDto getExpectEncryptedMessages() {
        return expectEncryptedMessages;
    }

    public AS4PackagingDto setExpectEncryptedMessages(ExpectEncryptedMessagesDto expectEncryptedMessages) {
        this.expectEncryptedMessages = expectEncryptedMessages;
        return this;
    }

    public boolean isCompressMessages() {
        return compressMessages;
    }

    public AS4PackagingDto setCompressMessages(boolean compressMessages) {
        this.compressMessages = compressMessages;
        return this;
    }

    public boolean isExpectCompressedMessages() {
        return expectCompressedMessages;
    }

    public AS4PackagingDto setExpectCompressedMessages(boolean expectCompressedMessages) {
        this.expectCompressedMessages = expectCompressedMessages;
        return this;
    }

    public ExpectReceiptsDto getExpectReceipts() {
        return expectReceipts;
    }

    /**
     * Returns this like every setter, so a full AS4 configuration can be built in one chain, for
     * example setService(s).setAction(a).setExpectReceipts(r).
     */
    public AS4PackagingDto setExpectReceipts(ExpectReceiptsDto expectReceipts) {
        this.expectReceipts = expectReceipts;
        return this;
    }

    public SendReceiptsDto getSendReceipts() {
        return sendReceipts;
    }

    public AS4PackagingDto setSendReceipts(SendReceiptsDto sendReceipts) {
        this.sendReceipts = sendReceipts;
        return this;
    }

    public boolean isIgnoreDuplicateMessages() {
        return ignoreDuplicateMessages;
    }

    public AS4PackagingDto setIgnoreDuplicateMessages(boolean ignoreDuplicateMessages) {
        this.ignoreDuplicateMessages = ignoreDuplicateMessages;
        return this;
    }
}
