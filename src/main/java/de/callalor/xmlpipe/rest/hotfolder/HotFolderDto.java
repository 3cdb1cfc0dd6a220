/*
 * Carries one hot-folder adapter's settings across the REST API, with Bean Validation constraints
 * on every field plus a class-level constraint. String fields are marked @TrimmedField and most
 * are capped at 256 characters. Setters return this so they can be chained, as HotFolderDtoFactory
 * does when copying a configuration object into a DTO. The boolean flags are held as primitives
 * but read and written through Boolean.
 */
package de.callalor.xmlpipe.rest.hotfolder;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.NullOrNotBlank;
import de.seldadex.xmlpipe.config.hotfolder.FileProcessing;

import java.util.List;

import javax.validation.constraints.Max;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Positive;
import javax.validation.constraints.Size;

import org.springframework.validation.annotation.Validated;

@Validated
@XmlAcknowledgementFolderConstraint
public class HotFolderDto {

    @NotBlank
    @Size(max = 256)
    @TrimmedField
    private String adapterId;

    @NotBlank
    @Size(max = 256)
    @TrimmedField
    private String inboxFolder;

    @NotBlank
    @Size(max = 256)
    @TrimmedField
    private String outboxFolder;

    /**
     * A primitive is never null, so this check always passes; an unset flag reads as false.
     */
    @NotNull
    private boolean supportsAttachments;

    /**
     * Optional; when present it is limited to 256 characters.
     */
    @NullOrNotBlank
    @Size(max = 256)
    @TrimmedField
    private String senderBackendId;

    @NotBlank
    @Size(max = 256)
    @TrimmedField
    private String failedFolder;

    @NotBlank
    @Size(max = 256)
    @TrimmedField
    private String workFolder;

    @Positive
    @Max(86400)
    @NotNull
    private Long scanInterval;

    @NotNull
    private boolean xmlAcknowledgementEnabled;

    @NotNull
    private boolean usePartnerSubFolders;

    @Size(max = 256)
    @NullOrNotBlank
    @TrimmedField
    private String xmlAcknowledgementFolder;

    /**
     * Required and within 1 to 10.
     */
    @NotNull
    @Positive
    @Max(10)
    private Integer numberOfReceivingThreads;

    /**
     * Required and within 1 to 10.
     */
    @NotNull
    @Positive
    @Max(10)
    private Integer numberOfSendingThreads;

    @NotNull
    private boolean saveWithBackEndEnvelope;

    @Size(min = 1)
    private List<@NotBlank String> acceptedFileExtensions;

    @NotBlank
    @Size(max = 256)
    @TrimmedField
    private String fileNamePattern;

    /**
     * Required; HotFolderDtoFactory.parse calls value() on it, which throws NullPointerException
     * if it is null.
     */
    @NotNull
    private FileProcessing fileProcessing;

    /**
     * Optional; null passes, and any given value must be greater than zero.
     */
    @Positive
    private Integer minFileAge;

    public String getAdapterId() {
        return adapterId;
    }

    public HotFolderDto setAdapterId(final String adapterId) {
        this.adapterId = adapterId;
        return this;
    }

    public String getInboxFolder() {
        return inboxFolder;
    }

    public HotFolderDto setInboxFolder(final String inboxFolder) {
        this.inboxFolder = inboxFolder;
        return this;
    }

    public String getOutboxFolder() {
        return outboxFolder;
    }

    public HotFolderDto setOutboxFolder(final String outboxFolder) {
        this.outboxFolder = outboxFolder;
        return this;
    }

    /**
     * Boxes the primitive, so it never returns null.
     */
    public Boolean isUsePartnerSubFolders() {
        return usePartnerSubFolders;
    }

    /**
     * The Boolean argument is unboxed, so passing null throws NullPointerException; the same holds
     * for the other Boolean setters.
     */
    public HotFolderDto setUsePartnerSubFolders(final Boolean usePartnerSubFolders) {
        this.usePartnerSubFolders = usePartnerSubFolders;
        return this;
    }

    public Boolean isSupportsAttachments() {
        return supportsAttachments;
    }

    public HotFolderDto setSupportsAttachments(final Boolean supportsAttachments) {
        this.supportsAttachments = supportsAttachments;
        return this;
    }

    public String getSenderBackendId() {
        return senderBackendId;
    }

    public HotFolderDto setSenderBackendId(final String senderBackendId) {
        this.senderBackendId = senderBackendId;
        return this;
    }

    public String getFailedFolder() {
        return failedFolder;
    }

    public HotFolderDto setFailedFolder(final String failedFolder) {
        this.failedFolder = failedFolder;
        return this;
    }

    public String getWorkFolder() {
        return workFolder;
    }

    public HotFolderDto setWorkFolder(final String workFolder) {
        this.workFolder = workFolder;
        return this;
    }

    public Long getScanInterval() {
        return scanInterval;
    }

    public HotFolderDto setScanInterval(final Long scanInterval) {
        this.scanInterval = scanInterval;
        return this;
    }

    public Boolean isXmlAcknowledgementEnabled() {
        return xmlAcknowledgementEnabled;
    }

    public HotFolderDto setXmlAcknowledgementEnabled(final Boolean xmlAcknowledgementEnabled) {
        this.xmlAcknowledgementEnabled = xmlAcknowledgementEnabled;
        return this;
    }

    public String getXmlAcknowledgementFolder() {
        return xmlAcknowledgementFolder;
    }

    public HotFolderDto setXmlAcknowledgementFolder(final String xmlAcknowledgementFolder) {
        this.xmlAcknowledgementFolder = xmlAcknowledgementFolder;
        return this;
    }

    public Integer getNumberOfReceivingThreads() {
        return numberOfReceivingThreads;
    }

    public HotFolderDto setNumberOfReceivingThreads(final Integer numberOfReceivingThreads) {
        this.numberOfReceivingThreads = numberOfReceivingThreads;
        return this;
    }

    public Integer getNumberOfSendingThreads() {
        return numberOfSendingThreads;
    }

    public HotFolderDto setNumberOfSendingThreads(final Integer numberOfSendingThreads) {
        this.numberOfSendingThreads = numberOfSendingThreads;
        return this;
    }

    public Boolean isSaveWithBackEndEnvelope() {
        return saveWithBackEndEnvelope;
    }

    public HotFolderDto setSaveWithBackEndEnvelope(final Boolean saveWithBackEndEnvelope) {
        this.saveWithBackEndEnvelope = saveWithBackEndEnvelope;
        return this;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this DTO.
     */
    public List<String> getAcceptedFileExtensions() {
        return acceptedFileExtensions;
    }

    public HotFolderDto setAcceptedFileExtensions(final List<String> acceptedFileExtensions) {
        this.acceptedFileExtensions = acceptedFileExtensions;
        return this;
    }

    public String getFileNamePattern() {
        return fileNamePattern;
    }

    public HotFolderDto setFileNamePattern(final String fileNamePattern) {
        this.fileNamePattern = fileNamePattern;
        return this;
    }

    public FileProcessing getFileProcessing() {
        return fileProcessing;
    }

    public HotFolderDto setFileProcessing(final FileProcessing fileProcessing) {
        this.fileProcessing = fileProcessing;
        return this;
    }

    public Integer getMinFileAge() {
        return minFileAge;
    }

    public HotFolderDto setMinFileAge(final Integer minFileAge) {
        this.minFileAge = minFileAge;
        return this;
    }
}
