/*
 * Maps the message row that the queue, file and log rows refer to. Scalar columns use boxed types,
 * so a null column reads as null, not zero. parent and children link messages into a tree through
 * PARENT_ID, and conversation joins through CONVERSATION_REF. fileRefs and the two queue rows are
 * owned by their own entities, and messageLogs is joined on MESSAGE_ID read-only. The to-one
 * relations are lazy and need an open session.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of MESSAGE: one inbound or outbound message with its state. Times are epoch milliseconds;
 * {@code inbound} is 1 for inbound and 0 for outbound, {@code status} one of the
 * {@code IMessageDAO.MSTATUS_*} values.
 */
@Entity
@Table(name = "MESSAGE")
@Getter
@Setter
public class Message {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @Column(name = "MESSAGE_ID")
    private String messageId;

    @Column(name = "INBOUND")
    private Integer inbound;

    @Column(name = "STATUS")
    private Integer status;

    @Column(name = "TESTFLAG")
    private Integer testflag;

    @Column(name = "SCHEMA_SET")
    private String schemaSet;

    @Column(name = "MESSAGE_TYPE")
    private String messageType;

    @Column(name = "LOGINFO")
    private String loginfo;

    @Column(name = "ADAPTER_ID")
    private String adapterId;

    @Column(name = "SENDER_ID")
    private String senderId;

    @Column(name = "RECEIVER_ID")
    private String receiverId;

    @Column(name = "MESSAGE_TIME")
    private Long messageTime;

    @Column(name = "CREATION_TIME")
    private Long creationTime;

    @Column(name = "SEQUENCE_NUMBER")
    private Long sequenceNumber;

    @Column(name = "PROTOCOL")
    private String protocol;

    @Column(name = "PACKAGING_ID")
    private String packagingId;

    @Column(name = "ACK_RECEIVED")
    private Integer ackReceived;

    @Column(name = "MESSENGER_ID")
    private Integer messengerId;

    @Column(name = "FOLDER")
    private String folder;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARENT_ID")
    private Message parent;

    /**
     * This is the inverse side of parent: changing this set alone writes nothing, because the
     * child's parent field sets PARENT_ID.
     */
    @OneToMany(mappedBy = "parent")
    private Set<Message> children = new HashSet<>();

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "CONVERSATION_REF")
    private Conversation conversation;

    @OneToMany(mappedBy = "message")
    private Set<FileRef> fileRefs = new HashSet<>();

    /**
     * The join column is neither insertable nor updatable, so adding to this set never writes a
     * log row's MESSAGE_ID. That column is written only through MessageLog.messageID.
     */
    @OneToMany
    @JoinColumn(name = "MESSAGE_ID", insertable = false, updatable = false)
    private Set<MessageLog> messageLogs = new HashSet<>();

    @OneToOne(mappedBy = "message", fetch = FetchType.LAZY)
    private InboundQueue inboundQueue;

    @OneToOne(mappedBy = "message", fetch = FetchType.LAZY)
    private OutboundQueue outboundQueue;
}
