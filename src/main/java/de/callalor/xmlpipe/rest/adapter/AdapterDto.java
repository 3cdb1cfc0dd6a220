/*
 * Mutable transfer object describing one adapter as the REST layer returns it. Its fluent setters
 * each return this, so a whole instance can be filled in one chained expression, as
 * AdapterDtoFactory does. Field annotations carry the Swagger schema text and the constraints
 * checked when the object is validated.
 */
package de.callalor.xmlpipe.rest.adapter;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Describes details of an adapter")
public class AdapterDto {

    /**
     * Public no-argument constructor, so the object can be created empty and populated afterwards,
     * either by the chained setters or by frameworks that instantiate beans reflectively.
     */
    public AdapterDto() {
        // no-op
    }

    @NotNull
    @Schema(description = "The id of the adapter")
    @TrimmedField
    private String id;

    /**
     * Also required. NotInternalAdapterValidator compares this address against
     * AdapterInfo.INTERNAL to refuse deleting internal adapters.
     */
    @NotNull
    @Schema(description = "The address of adapter as url")
    @TrimmedField
    private String address;

    /**
     * Optional readable status. The factory fills it with HTML-stripped text that may contain
     * newline characters.
     */
    @Schema(description = "The status of the adapter in readable text form")
    @TrimmedField
    private String status;

    /**
     * The capability flags below are primitives, so an unset flag reads as false rather than null.
     */
    @Schema(description = "The adapter supports acknowledgements")
    private boolean supportsAcknowledgements;

    @Schema(description = "The adapter supports attachments")
    private boolean supportsAttachments;

    @Schema(description = "The adapter accepts partner change events")
    private boolean acceptsPartnerChangeEvents;

    @Schema(description = "The adapter accepts partner certificate change events")
    private boolean acceptsPartnerCertificateChangeEvents;

    @Schema(description = "The adapter accepts agreements change events")
    private boolean acceptsAgreementChangeEvents;

    @Schema(description = "The adapter supports status responses")
    private boolean supportsStatusResponses;

    @Schema(description = "The adapter supports error notifications")
    private boolean supportsErrorNotifications;

    /**
     * Primitive int, so it is 0 until a value is set.
     */
    @Schema(description = "The processing timeout for this adapter")
    private int processingTimeout;

    /**
     * The field is named isDown while the accessors are isDown and setDown, so bean introspection
     * sees a boolean property called down.
     */
    @Schema(description = "Adapter is down")
    private boolean isDown;

    /**
     * Also 0 when unset; no range check is applied here.
     */
    @Schema(description = "The adapter's maximum number of parallel receiving threads")
    private int maximumThreads;

    public String getId() {
        return id;
    }

    /**
     * Each setter assigns its argument and returns the same instance without validating it, so the
     * constraints only take effect when validation runs.
     */
    public AdapterDto setId(String id) {
        this.id = id;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public AdapterDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public AdapterDto setStatus(String status) {
        this.status = status;
        return this;
    }

    public boolean isSupportsAcknowledgements() {
        return supportsAcknowledgements;
    }

    public AdapterDto setSupportsAcknowledgements(boolean supportsAcknowledgements) {
        this.supportsAcknowledgements = supportsAcknowledgements;
        return this;
    }

    public boolean isSupportsAttachments() {
        return supportsAttachments;
    }

    public AdapterDto setSupportsAttachments(boolean supportsAttachments) {
        this.supportsAttachments = supportsAttachments;
        return this;
    }

    public boolean isAcceptsPartnerChangeEvents() {
        return acceptsPartnerChangeEvents;
    }

    public AdapterDto setAcceptsPartnerChangeEvents(boolean acceptsPartnerChangeEvents) {
        this.acceptsPartnerChangeEvents = acceptsPartnerChangeEvents;
        return this;
    }

    public boolean isAcceptsPartnerCertificateChangeEvents() {
        return acceptsPartnerCertificateChangeEvents;
    }

    public AdapterDto setAcceptsPartnerCertificateChangeEvents(boolean acceptsPartnerCertificateChangeEvents) {
        this.acceptsPartnerCertificateChangeEvents = acceptsPartnerCertificateChangeEvents;
        return this;
    }

    public boolean isAcceptsAgreementChangeEvents() {
        return acceptsAgreementChangeEvents;
    }

    public AdapterDto setAcceptsAgreementChangeEvents(boolean acceptsAgreementChangeEvents) {
        this.acceptsAgreementChangeEvents = acceptsAgreementChangeEvents;
        return this;
    }

    public boolean isSupportsStatusResponses() {
        return supportsStatusResponses;
    }

    public AdapterDto setSupportsStatusResponses(boolean supportsStatusResponses) {
        this.supportsStatusResponses = supportsStatusResponses;
        return this;
    }

    public boolean isSupportsErrorNotifications() {
        return supportsErrorNotifications;
    }

    public AdapterDto setSupportsErrorNotifications(boolean supportsErrorNotifications) {
        this.supportsErrorNotifications = supportsErrorNotifications;
        return this;
    }

    public int getProcessingTimeout() {
        return processingTimeout;
    }

    public AdapterDto setProcessingTimeout(int processingTimeout) {
        this.processingTimeout = processingTimeout;
        return this;
    }

    public boolean isDown() {
        return isDown;
    }

    public AdapterDto setDown(boolean down) {
        isDown = down;
        return this;
    }

    public int getMaximumThreads() {
        return maximumThreads;
    }

    /**
     * Stores any int, including zero or negative values, without checks.
     */
    public AdapterDto setMaximumThreads(int maximumThreads) {
        this.maximumThreads = maximumThreads;
        return this;
    }
}
