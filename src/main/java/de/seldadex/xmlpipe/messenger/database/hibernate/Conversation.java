/*
 * Maps one conversation row with a database-generated id and a string conversation id. Message
 * rows point to it through CONVERSATION_REF. The blocked flag is an int column, so code sets it to
 * 1 or 0.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of CONVERSATION; {@code sequenceOutboundBlocked} is 1 while outbound sending in sequence
 * is blocked.
 */
@Entity
@Table(name = "CONVERSATION")
@Getter
@Setter
public class Conversation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @Column(name = "CONVERSATION_ID")
    private String conversationId;

    @Column(name = "SEQUENCE_OUT_BLOCKED")
    private int sequenceOutboundBlocked;
}
