/*
 * Carries one message through the messenger: identifiers, sender and receiver ids, schema and type
 * data, flags, the payload file with its content type, attachment files and named processing
 * directives. Lombok generates a getter and setter for every field. Java serialization writes all
 * fields except the agreement and communication, which come back as null.
 */
package de.seldadex.xmlpipe.message;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import lombok.Getter;
import lombok.Setter;

/**
 * A business message as the messenger processes it. It is serialized into the message folder
 * ({@code xp-backup.dat}, {@code xp-queue.dat}); agreement and communication are set again after
 * it is read back.
 */
@Getter
@Setter
public class XpMessage implements Serializable {

    /**
     * Changing this value makes messages already serialized in message folders fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private long databaseId;
    private String messageId;
    private String conversationId;
    private String referenceId;
    private long referenceDatabaseId;
    private boolean inbound;
    private String senderLocalId;
    private String receiverLocalId;
    private String senderInternalId;
    private String receiverInternalId;
    private String schemaSet;
    private String messageType;
    private String messageVersion;
    private String adapterId;
    private boolean ack;
    private boolean statusResponse;
    private Date messageTimestamp;
    private String currentContentType;
    /** The payload file; its folder is the message folder. */
    private File currentContentReference;
    /**
     * Both start empty, so a new message never has null collections unless a setter replaces them.
     */
    private List<File> attachments = new ArrayList<>();
    private Map<String, String> processingDirectives = new HashMap<>();
    private transient Agreement agreement;
    private transient Communication communication;

    /**
     * The folder of the current payload file: the message folder.
     */
    public File getCurrentContentReferenceFolder() {
        // Null when no payload file is set.
        return currentContentReference == null ? null : currentContentReference.getParentFile();
    }

    public String getProcessingDirective(String name) {
        return processingDirectives.get(name);
    }

    public void removeAllAttachments() {
        // Drops the file references only; the files themselves stay on disk.
        attachments.clear();
    }
}
