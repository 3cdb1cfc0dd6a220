/*
 * Maps an inbound queue row whose primary key is its message's id: @MapsId makes Hibernate take
 * the key from the message association. The second constructor sets both the id and the message,
 * which a new row needs before it is saved. Times are stored as plain longs, and the
 * acknowledgement flag and messenger id as ints.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapsId;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of INBOUND_QUEUE: a message waiting for delivery to a back-end adapter. It shares the
 * database id of its message.
 */
@Entity
@Table(name = "INBOUND_QUEUE")
@Getter
@Setter
public class InboundQueue {

    @Id
    @Column(name = "MESSAGE_ID")
    private Long id;

    @MapsId
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "MESSAGE_ID")
    private Message message;

    @Column(name = "TIMESECONDS")
    private long timeseconds;

    @Column(name = "ADAPTER_ID")
    private String adapterId;

    @Column(name = "NEXT_TRANSMISSION")
    private long nextTransmission;

    @Column(name = "MESSENGER_ID")
    private int messengerId;

    @Column(name = "ACK_SENT")
    private int ackSent;

    public InboundQueue() {
    }

    public InboundQueue(long id, Message message) {
        this.id = id;
        this.message = message;
    }
}
