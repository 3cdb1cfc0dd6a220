package de.seldadex.xmlpipe.messenger;

import org.hibernate.Session;

import de.callalor.xmlpipe.queue.IQueueMessage;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;

/**
 * The inbound queue: received messages waiting for delivery to their backend adapter. The queue is
 * kept in the database (INBOUND_QUEUE) and delivers in the background.
 */
public interface IInboundMessageQueue {

    /**
     * Queues the message for the adapter.
     */
    void deliverMessageToAdapter(String adapterId, XpMessage xpMessage) throws InboundQueueException;

    /**
     * Sends a queued message to another adapter. False when the message is not queued.
     */
    boolean changeAdapterId(long messageDataId, String adapterId) throws InboundQueueException;

    /**
     * Takes the message out of the queue. False when it was not queued in the database.
     */
    boolean deleteFromInboundQueue(IQueueMessage queueMessage);

    /**
     * Takes the message out of the queue in the caller's session and transaction.
     */
    boolean deleteFromInboundQueue(long messageDataId, String adapterId, Session session) throws DbException;
}
