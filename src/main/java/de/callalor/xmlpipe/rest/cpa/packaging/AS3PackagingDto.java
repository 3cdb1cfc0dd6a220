/*
 * Carries the AS3 packaging settings of an agreement as a JSON-bound REST DTO and mirrors
 * AS2PackagingDto field for field. The only differences are the constant tag and the setter return
 * types, so chained calls keep the AS3 type. Nested option objects come from the same as123
 * package; a null one means the option is absent, and @Valid checks it only when present. Setters
 * store values without validation, and constraints apply only when a validator runs over the
 * finished object.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.EncryptMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectEncryptedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectSignedAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectSignedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.RequestAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.SignAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.SignMessagesDto;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "AS3 Packaging options", name = "Agreement.AS3")
public class AS3PackagingDto implements IPackagingDto {
    @NotBlank
    private final String type = "AS3";

    /**
     * Null is the normal "not configured" state. Cascaded validation does not descend into null
     * references, so nested constraints only bite once an object is set.
     */
    @Valid
    @Schema(description = "For reliable messaging it is highly recommended to activate the request acknowledgements. " +
            "This will force ALL outbound messages to this partner to require MDNs. ")
    private RequestAcknowledgementsDto requestAcknowledgements;

    @Valid
    @Schema(description = "When this structure exists, then all MDNs will be signed.")
    private SignAcknowledgementsDto signAcknowledgements;

    @Valid
    @Schema(description = "When this structure exists, then all received MDNs are expected to be signed.")
    private ExpectSignedAcknowledgementsDto expectSignedAcknowledgements;

    @Valid
    @Schema(description = "When this structure exists, then all send messages will be signed.")
    private SignMessagesDto signMessages;

    @Valid
    @Schema(description = "When this structure exists, then all received messages are expected to be signed.")
    private ExpectSignedMessagesDto expectSignedMessages;

    /**
     * A primitive default of false means omitting this in JSON is the same as sending false.
     */
    @Schema(description = "all transmitted messages will be compressed when this flag is enabled.")
    private boolean compressMessages;

    /**
     * Stored separately from compressMessages; setting one leaves the other unchanged.
     */
    @Schema(description = "all received messages are expected to be compressed when this flag is enabled.")
    private boolean expectCompressedMessages;

    @Valid
    @Schema(description = "When this structure exists, then all send messages will be encrypted.")
    private EncryptMessagesDto encryptMessages;

    @Valid
    @Schema(description = "When this structure exists, then all received messages are expected to be encrypted.")
    private ExpectEncryptedMessagesDto expectEncryptedMessages;

    /**
     * False unless set, so received messages with repeated ids are handled normally by default.
     */
    @Schema(description = "when this flag is enabled, then all received mails with the same message id are ignored.")
    private boolean ignoreDuplicateMessages;

    @Override
    public String getType() {
        return type;
    }

    public RequestAcknowledgementsDto getRequestAcknowledgements() {
        return requestAcknowledgements;
    }

    /**
     * Setters take null to remove an option and return this, so configuration can be built in one
     * chained expression.
     */
    public AS3PackagingDto setRequestAcknowledgements(RequestAcknowledgementsDto requestAcknowledgements) {
        this.requestAcknowledgements = requestAcknowledgements;
        return this;
    }

    public SignAcknowledgementsDto getSignAcknowledgements() {
        return signAcknowledgements;
    }

    public AS3PackagingDto setSignAcknowledgements(SignAcknowledgementsDto signAcknowledgements) {
        this.signAcknowledgements = signAcknowledgements;
        return this;
    }

    public ExpectSignedAcknowledgementsDto getExpectSignedAcknowledgements() {
        return expectSignedAcknowledgements;
    }

    public AS3PackagingDto setExpectSignedAcknowledgements(ExpectSignedAcknowledgementsDto expectSignedAcknowledgements) {
        this.expectSignedAcknowledgements = expectSignedAcknowledgements;
        return this;
    }

    public SignMessagesDto getSignMessages() {
        return signMessages;
    }

    public AS3PackagingDto setSignMessages(SignMessagesDto signMessages) {
        this.signMessages = signMessages;
        return this;
    }

    public ExpectSignedMessagesDto getExpectSignedMessages() {
        return expectSignedMessages;
    }

    public AS3PackagingDto setExpectSignedMessages(ExpectSignedMessagesDto expectSignedMessages) {
        this.expectSignedMessages = expectSignedMessages;
        return this;
    }

    public boolean isCompressMessages() {
        return compressMessages;
    }

    /**
     * Plain assignment with no side effects on the other compression or encryption settings.
     */
    public AS3PackagingDto setCompressMessages(boolean compressMessages) {
        this.compressMessages = compressMessages;
        return this;
    }

    public boolean isExpectCompressedMessages() {
        return expectCompressedMessages;
    }

    public AS3PackagingDto setExpectCompressedMessages(boolean expectCompressedMessages) {
        this.expectCompressedMessages = expectCompressedMessages;
        return this;
    }

    public EncryptMessagesDto getEncryptMessages() {
        return encryptMessages;
    }

    public AS3PackagingDto setEncryptMessages(EncryptMessagesDto encryptMessages) {
        this.encryptMessages = encryptMessages;
        return this;
    }

    public ExpectEncryptedMessagesDto getExpectEncryptedMessages() {
        return expectEncryptedMessages;
    }

    public AS3PackagingDto setExpectEncryptedMessages(ExpectEncryptedMessagesDto expectEncryptedMessages) {
        this.expectEncryptedMessages = expectEncryptedMessages;
        return this;
    }

    public boolean isIgnoreDuplicateMessages() {
        return ignoreDuplicateMessages;
    }

    /**
     * Last setter of the chain; like the others it performs no checks and returns the same
     * instance.
     */
    public AS3PackagingDto setIgnoreDuplicateMessages(boolean ignoreDuplicateMessages) {
        this.ignoreDuplicateMessages = ignoreDuplicateMessages;
        return this;
    }
}
