/*
 * Maps an outbound queue row keyed by its message's id through @MapsId, like InboundQueue. It
 * holds what a (re)transmission needs: receiver URL and packaging, time to live, retry interval
 * and retry count, parallel deliveries and an int acknowledgement flag. It also stores sender and
 * receiver ids next to those in the message, and the time of the last transmission.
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
 * A row of OUTBOUND_QUEUE: an outbound message waiting for (re)transmission to its partner. It
 * shares the database id of its message.
 */
@Entity
@Table(name = "OUTBOUND_QUEUE")
@Getter
@Setter
public class OutboundQueue {

    @Id
    @Column(name = "MESSAGE_ID")
    private Long id;

    @MapsId
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "MESSAGE_ID")
    private Message message;

    @Column(name = "TIMESECONDS")
    private long timeseconds;

    @Column(name = "RECEIVER_URL")
    private String receiverUrl;

    @Column(name = "PACKAGING")
    private String packaging;

    @Column(name = "TIME_TO_LIVE")
    private long timeToLive;

    @Column(name = "RETRY_INTERVAL")
    private int retryInterval;

    @Column(name = "RETRIES")
    private int retries;

    @Column(name = "PARALLEL_DELIVERIES")
    private int parallelDeliveries;

    @Column(name = "ACK_REQUIRED")
    private int ackRequired;

    @Column(name = "SENDER_ID")
    private String senderId;

    @Column(name = "RECEIVER_ID")
    private String receiverId;

    @Column(name = "LAST_TRANSMISSION")
    private long lastTransmission;

    @Column(name = "MESSENGER_ID")
    private int messengerId;
}
