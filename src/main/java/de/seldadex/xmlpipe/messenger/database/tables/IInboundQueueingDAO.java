/*
 * Declares the inbound queue operations: enqueueing, reloading at start-up, adapter lookup and
 * reassignment, deletion alone or inside a caller's transaction, and a consistency check with its
 * cleanup.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.callalor.xmlpipe.queue.InboundQueueMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.hibernate.InboundQueue;

import java.util.function.Consumer;

import org.hibernate.Session;

/**
 * The INBOUND_QUEUE table: inbound messages waiting for delivery to a back-end adapter.
 */
public interface IInboundQueueingDAO {

    void init() throws DbException;

    /** Adds the message to the queue and sets its status to in transit. */
    void addToInboundQueue(InboundQueueMessage inboundQueueMessage) throws DbException;

    /** Hands each queue row of this messenger's cluster id to the callback, oldest first. */
    void loadFromDatabase(Consumer<InboundQueue> callback) throws DbException;

    /**
     * Looks up by numeric database id, as MessageDAO.getAdapterId does over the MESSAGE table.
     */
    String getAdapterId(long messageDataID) throws DbException;

    /**
     * Unlike the session-taking overload, this one declares no DbException, so the caller gets no
     * checked database failure from it.
     */
    boolean deleteFromInboundQueue(long messageDataID);

    /** Runs in the caller's session and transaction. */
    boolean deleteFromInboundQueue(long messageDataID, Session session) throws DbException;

    boolean changeAdapterId(long messageDataId, String messageId, String adapter) throws DbException;

    void dbConsistencyCheck() throws DbException;

    void dbCleanup() throws DbException;
}
