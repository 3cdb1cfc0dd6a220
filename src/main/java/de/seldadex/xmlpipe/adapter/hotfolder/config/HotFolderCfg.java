/*
 * Gives typed access to one hot-folder entry of the HotFolderConfiguration, keyed by adapter id.
 * It holds no entry object: every getter and setter looks the entry up again through entry(), so
 * it sees the configuration after a reload from disk, and setters change only the in-memory
 * configuration until save() writes the file. Once the entry has been removed, each call ends in
 * the IllegalStateException of HotFolderConfiguration.entry.
 */
package de.seldadex.xmlpipe.adapter.hotfolder.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * One hot folder of the {@link HotFolderConfiguration}: reads and changes its entry there;
 * {@link #save()} writes the configuration.
 */
public class HotFolderCfg {

    /**
     * Shared with every other HotFolderCfg of the same configuration, so save() also writes
     * changes made through any of them.
     */
    private final HotFolderConfiguration configuration;
    /**
     * The lookup key for entry(); not final because setAdapterID must follow a rename.
     */
    private String adapterId;

    /**
     * Package-private: instances come from HotFolderConfiguration.getHotFolder, which returns one
     * only when the id exists at that moment.
     */
    HotFolderCfg(HotFolderConfiguration configuration, String adapterId) {
        this.configuration = configuration;
        this.adapterId = adapterId;
    }

    /**
     * Resolved on every call rather than cached, because the configuration replaces all its entry
     * objects when it rereads a changed file, and a cached one would no longer be the one that
     * gets saved.
     */
    private HotFolderAdapter entry() throws JAXBException {
        return configuration.entry(adapterId);
    }

    /**
     * Writes the whole configuration, every hot folder included, not just this entry.
     */
    public void save() throws JAXBException {
        configuration.save();
    }

    /** The accepted file extensions; empty means any. */
    public List<String> getAcceptedFileExtensions() throws JAXBException {
        // Returns a copy, so changing the returned list does not alter the configuration without a
        // setter.
        return new ArrayList<>(entry().getAcceptedFileExtensions());
    }

    /** Null means any extension. */
    public void setAcceptedFileExtension(List<String> extensions) throws JAXBException {
        // Stores a copy of the given list, so later changes to the caller's list do not reach the
        // configuration; null is stored as an empty list.
        entry().setAcceptedFileExtensions(extensions == null ? new ArrayList<>() : new ArrayList<>(extensions));
    }

    public boolean isERPAcknowledgementEnabled() throws JAXBException {
        return entry().isErpAcknowledgementEnabled();
    }

    public void setERPAcknowledgementEnabled(boolean value) throws JAXBException {
        entry().setErpAcknowledgementEnabled(value);
    }

    public String getAdapterID() throws JAXBException {
        return entry().getAdapterID();
    }

    public void setAdapterID(String value) throws JAXBException {
        // The entry is renamed before the key changes: with the key changed first, entry() would
        // look for the new id, find nothing and throw.
        entry().setAdapterID(value);
        // Without this, the next call would look up the old id, find nothing and throw.
        adapterId = value;
    }

    public String getInbox() throws JAXBException {
        return entry().getInbox();
    }

    public void setInbox(String value) throws JAXBException {
        entry().setInbox(value);
    }

    public String getOutbox() throws JAXBException {
        return entry().getOutbox();
    }

    public void setOutbox(String value) throws JAXBException {
        entry().setOutbox(value);
    }

    public String getWork() throws JAXBException {
        return entry().getWork();
    }

    public void setWork(String value) throws JAXBException {
        entry().setWork(value);
    }

    public String getFailed() throws JAXBException {
        return entry().getFailed();
    }

    public void setFailed(String value) throws JAXBException {
        entry().setFailed(value);
    }

    public String getERPInbox() throws JAXBException {
        return entry().getErpInbox();
    }

    public void setERPInbox(String value) throws JAXBException {
        entry().setErpInbox(value);
    }

    public String getSenderLocalID() throws JAXBException {
        return entry().getSenderLocalID();
    }

    public void setSenderLocalID(String value) throws JAXBException {
        entry().setSenderLocalID(value);
    }

    public int getNumberOfReceivingThreads() throws JAXBException {
        return entry().getNumberOfReceivingThreads();
    }

    public void setNumberOfReceivingThreads(int value) throws JAXBException {
        entry().setNumberOfReceivingThreads(value);
    }

    public int getNumberOfSendingThreads() throws JAXBException {
        return entry().getNumberOfSendingThreads();
    }

    public void setNumberOfSendingThreads(int value) throws JAXBException {
        entry().setNumberOfSendingThreads(value);
    }

    public long getScanInterval() throws JAXBException {
        return entry().getScanInterval();
    }

    public void setScanInterval(long value) throws JAXBException {
        entry().setScanInterval(value);
    }

    public String getFileNamePattern() throws JAXBException {
        return entry().getFileNamePattern();
    }

    public void setFileNamePattern(String value) throws JAXBException {
        entry().setFileNamePattern(value);
    }

    public String getFileProcessing() throws JAXBException {
        return entry().getFileProcessing();
    }

    public void setFileProcessing(String value) throws JAXBException {
        entry().setFileProcessing(value);
    }

    public Integer getMinFileAge() throws JAXBException {
        return entry().getMinFileAge();
    }

    public void setMinFileAge(Integer value) throws JAXBException {
        entry().setMinFileAge(value);
    }

    public boolean getSupportsAttachments() throws JAXBException {
        return entry().isSupportsAttachments();
    }

    public void setSupportsAttachments(boolean value) throws JAXBException {
        entry().setSupportsAttachments(value);
    }

    public boolean getUsePartnerSubfolders() throws JAXBException {
        return entry().isUsePartnerSubfolders();
    }

    public void setUsePartnerSubfolders(boolean value) throws JAXBException {
        entry().setUsePartnerSubfolders(value);
    }

    public boolean getSaveWithBackEndEnvelope() throws JAXBException {
        return entry().isSaveWithBackEndEnvelope();
    }

    public void setSaveWithBackEndEnvelope(boolean value) throws JAXBException {
        entry().setSaveWithBackEndEnvelope(value);
    }
}
