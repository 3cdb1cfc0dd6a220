/*
 * Defines what a queue needs from a message: its id and endpoint, in-delivery marking, a due check
 * with a retry clock, and an ordering.
 */
package de.callalor.xmlpipe.queue;

/**
 * A message waiting in a queue for delivery to its endpoint; queues sort their messages by
 * {@link #compareTo}.
 */
public interface IQueueMessage extends Comparable<IQueueMessage> {

    /** The database id of the message. */
    long getUniqueId();

    /** Where the message goes: the adapter id or the partner's URL. */
    String getEndpoint();

    /**
     * Marks the message as in delivery, so that canBeSent refuses it until deliveryFinished is
     * called.
     */
    void deliveryStarted();

    void deliveryFinished();

    /** Whether the message is due for its next delivery try now. */
    boolean canBeSent();

    /** Starts the retry interval from now. */
    void setNextTry();

    /**
     * InboundMessageQueue sorts the due messages with this before handing them out.
     */
    @Override
    int compareTo(IQueueMessage queueMessage);
}
