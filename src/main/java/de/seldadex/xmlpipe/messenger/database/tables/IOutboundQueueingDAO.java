/*
 * Declares the outbound queue operations: reloading at start-up, enqueueing, deletion, per-message
 * transmission time and TTL updates, and a bulk reset of in-transit rows. It also declares
 * per-conversation sequence blocking: updateConversationBlocking records a sequence number and
 * isBlockedBySequence queries it.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.callalor.xmlpipe.queue.OutboundQueueMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueue;

import java.util.function.Consumer;

import org.hibernate.Session;

/**
 * The OUTBOUND_QUEUE table: outbound messages waiting for transmission, and the sequence blocking
 * of their conversations.
 */
public interface IOutboundQueueingDAO {

    /** Hands each queue row of this messenger's cluster id to the callback, oldest first. */
    void loadFromDatabase(Consumer<OutboundQueue> callback) throws DbException;

    void addToOutboundQueue(OutboundQueueMessage outboundQueueMessage) throws DbException;

    /**
     * This variant has no session parameter, unlike the overload below.
     */
    boolean deleteFromOutboundQueue(long messageDataID) throws DbException;

    /** Runs in the caller's session and transaction. */
    boolean deleteFromOutboundQueue(long messageDataID, Session session) throws DbException;

    void setLastTransmission(long messageDataID, long lastTransmission) throws DbException;

    void updateTTL(long messageDataID, long ttl) throws DbException;

    /** Returns the number of rows reset. */
    int resetAllOutboundInTransit() throws DbException;

    void dbConsistencyCheck() throws DbException;

    void dbCleanup() throws DbException;

    /**
     * This declares no DbException, unlike isBlockedBySequence, so the caller gets no checked
     * failure from recording the block.
     */
    void updateConversationBlocking(String conversationId, long sequenceNumber);

    boolean isBlockedBySequence(String conversationId) throws DbException;
}
