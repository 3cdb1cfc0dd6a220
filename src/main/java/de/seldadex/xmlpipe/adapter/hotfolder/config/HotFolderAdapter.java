/*
 * JAXB-bound fields of one hot-folder entry, with accessors generated by @Data; HotFolderCfg reads
 * and writes them through HotFolderConfiguration. Elements absent from the file keep the field
 * initialisers: one receiving and one sending thread, no accepted extensions, false for booleans
 * and 0 for the scan interval.
 */
package de.seldadex.xmlpipe.adapter.hotfolder.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * One {@code HotFolderAdapter} entry of the adapter configuration file, as stored.
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class HotFolderAdapter {

    @XmlElement(name = "AdapterID")
    private String adapterID;
    @XmlElement(name = "Inbox")
    private String inbox;
    @XmlElement(name = "Outbox")
    private String outbox;
    @XmlElement(name = "Work")
    private String work;
    @XmlElement(name = "Failed")
    private String failed;
    @XmlElement(name = "ERPInbox")
    private String erpInbox;
    @XmlElement(name = "ERPAcknowledgementEnabled")
    private boolean erpAcknowledgementEnabled;
    @XmlElement(name = "SenderLocalID")
    private String senderLocalID;
    @XmlElement(name = "SupportsAttachments")
    private boolean supportsAttachments;
    @XmlElement(name = "UsePartnerSubfolders")
    private boolean usePartnerSubfolders;
    @XmlElement(name = "ScanInterval")
    private long scanInterval;
    /**
     * The 1 applies only when the element is missing; an explicit value, even 0, replaces it.
     */
    @XmlElement(name = "NumberOfReceivingThreads")
    private int numberOfReceivingThreads = 1;
    @XmlElement(name = "NumberOfSendingThreads")
    private int numberOfSendingThreads = 1;
    @XmlElement(name = "SaveWithBackEndEnvelope")
    private boolean saveWithBackEndEnvelope;
    /**
     * Repeated AcceptedFileExtension elements fill this list, one string each; HotFolderCfg treats
     * an empty list as any extension.
     */
    @XmlElement(name = "AcceptedFileExtension")
    private List<String> acceptedFileExtensions = new ArrayList<>();
    @XmlElement(name = "FileNamePattern")
    private String fileNamePattern;
    @XmlElement(name = "FileProcessing")
    private String fileProcessing;
    /**
     * A boxed Integer, so a missing MinFileAge stays null, unlike the primitive fields that fall
     * back to 0 or false.
     */
    @XmlElement(name = "MinFileAge")
    private Integer minFileAge;
}
