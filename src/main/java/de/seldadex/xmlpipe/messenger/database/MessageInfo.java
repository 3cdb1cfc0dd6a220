/*
 * A plain value holder for one message's metadata. Lombok @Data generates getters, setters,
 * equals, hashCode and toString, and all ten fields take part in equality.
 */
package de.seldadex.xmlpipe.messenger.database;

import java.io.File;

import lombok.Data;

/**
 * The meta data of one stored message: its ids, direction and status, its adapter and packaging,
 * the folder where its files currently are and its payload file there (null when it has none).
 */
@Data
public class MessageInfo {

    private long databaseId;
    private String messageId;
    private boolean inbound;
    private int status;
    private String adapterId;
    private String packagingId;
    private String senderId;
    private String receiverId;
    private File messageFolder;
    private File payloadFile;
}
