/*
 * Converts between the REST HotFolderDto and the hot-folder configuration object in both
 * directions. create copies each configuration value into a new DTO, renaming fields on the way,
 * e.g. ERP acknowledgement settings become xmlAcknowledgement fields and the sender local ID
 * becomes senderBackendId. parse looks up the configuration object for the DTO's adapter id,
 * overwrites its fields from the DTO and returns that same object. Any JAXBException thrown during
 * either direction is rethrown wrapped in a RuntimeException.
 */
package de.callalor.xmlpipe.rest.hotfolder;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.config.hotfolder.FileProcessing;

import java.util.Optional;

import javax.xml.bind.JAXBException;

import org.springframework.stereotype.Component;

@Component
public class HotFolderDtoFactory implements IDtoFactory<HotFolderDto, HotFolderCfg> {

    /**
     * Source of the configuration object that parse updates, found by adapter id.
     */
    private final HotFolderConfiguration hotFolderConfiguration;

    public HotFolderDtoFactory(HotFolderConfiguration hotFolderConfiguration) {
        this.hotFolderConfiguration = hotFolderConfiguration;
    }

    @Override
    public HotFolderDto create(HotFolderCfg valueObject) {
        try {
            return new HotFolderDto()
                    .setAcceptedFileExtensions(valueObject.getAcceptedFileExtensions())
                    .setXmlAcknowledgementEnabled(valueObject.isERPAcknowledgementEnabled())
                    .setXmlAcknowledgementFolder(valueObject.getERPInbox())
                    .setFailedFolder(valueObject.getFailed())
                    .setFileNamePattern(valueObject.getFileNamePattern())
                    .setMinFileAge(valueObject.getMinFileAge())
                    .setNumberOfReceivingThreads(valueObject.getNumberOfReceivingThreads())
                    .setNumberOfSendingThreads(valueObject.getNumberOfSendingThreads())
                    .setSaveWithBackEndEnvelope(valueObject.getSaveWithBackEndEnvelope())
                    .setScanInterval(valueObject.getScanInterval())
                    .setSenderBackendId(valueObject.getSenderLocalID())
                    .setSupportsAttachments(valueObject.getSupportsAttachments())
                    .setUsePartnerSubFolders(valueObject.getUsePartnerSubfolders())
                    .setWorkFolder(valueObject.getWork())
                    .setAdapterId(valueObject.getAdapterID())
                    .setInboxFolder(valueObject.getInbox())
                    .setOutboxFolder(valueObject.getOutbox())
                    .setFileProcessing(FileProcessing.fromValue(valueObject.getFileProcessing()));
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public HotFolderCfg parse(HotFolderDto valueObject) {
        try {
            // parse needs the adapter id to locate the object; the returned object is changed in
            // place and returned.
            final HotFolderCfg hotFolderCfg = hotFolderConfiguration.getHotFolder(valueObject.getAdapterId());
            hotFolderCfg.setAcceptedFileExtension(valueObject.getAcceptedFileExtensions());
            hotFolderCfg.setERPAcknowledgementEnabled(Optional.ofNullable(valueObject.isXmlAcknowledgementEnabled()).orElse(false));
            hotFolderCfg.setERPInbox(valueObject.getXmlAcknowledgementFolder());
            hotFolderCfg.setFileNamePattern(valueObject.getFileNamePattern());
            // Copied as is, so a null minimum file age stays null.
            hotFolderCfg.setMinFileAge(valueObject.getMinFileAge());
            // A null thread count becomes 0, e.g. an unset sending count is written as 0 rather
            // than null.
            hotFolderCfg.setNumberOfReceivingThreads(Optional.ofNullable(valueObject.getNumberOfReceivingThreads()).orElse(0));
            hotFolderCfg.setNumberOfSendingThreads(Optional.ofNullable(valueObject.getNumberOfSendingThreads()).orElse(0));
            hotFolderCfg.setSaveWithBackEndEnvelope(Optional.ofNullable(valueObject.isSaveWithBackEndEnvelope()).orElse(false));
            // A null scan interval becomes 0L.
            hotFolderCfg.setScanInterval(Optional.ofNullable(valueObject.getScanInterval()).orElse(0L));
            hotFolderCfg.setSenderLocalID(valueObject.getSenderBackendId());
            hotFolderCfg.setSupportsAttachments(Optional.ofNullable(valueObject.isSupportsAttachments()).orElse(false));
            hotFolderCfg.setUsePartnerSubfolders(Optional.ofNullable(valueObject.isUsePartnerSubFolders()).orElse(false));
            hotFolderCfg.setWork(valueObject.getWorkFolder());
            // Writes back the same id that was used for the lookup above.
            hotFolderCfg.setAdapterID(valueObject.getAdapterId());
            hotFolderCfg.setInbox(valueObject.getInboxFolder());
            hotFolderCfg.setOutbox(valueObject.getOutboxFolder());
            hotFolderCfg.setFailed(valueObject.getFailedFolder());
            // Requires a non-null fileProcessing; the enum is stored by its value() string.
            hotFolderCfg.setFileProcessing(valueObject.getFileProcessing().value());
            return hotFolderCfg;
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

}
