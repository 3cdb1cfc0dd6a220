package de.seldadex.xmlpipe.messenger;

import org.hibernate.Session;

import de.seldadex.xmlpipe.messenger.database.DbException;

/**
 * The outbound queue: messages waiting for transmission to their partner, kept in the database
 * (OUTBOUND_QUEUE).
 */
public interface IOutboundMessageQueue {

    /**
     * Takes the message out of the queue in the caller's session and transaction.
     */
    boolean deleteFromOutboundQueue(long messageDataId, String receiverId, Session session) throws DbException;
}
