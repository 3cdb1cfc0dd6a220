/*
 * Tracks one outbound message's routing data and retry state. canBeSent and setNextTry share the
 * atomic try count and last transmission time. A queue marks the message with deliveryStarted and
 * deliveryFinished around each try, then calls setNextTry. All fields other than the atomics are
 * fixed at construction.
 */
package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.messenger.IReferenceDateTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Getter;

/**
 * An outbound message waiting for transmission to its partner's URL. It is due when it is not in
 * delivery and the retry interval of its current try has passed since its last try.
 */
public class OutboundQueueMessage implements IQueueMessage {

    private final IReferenceDateTask referenceDateTask;
    @Getter
    private final long uniqueId;
    @Getter
    private final String messageId;
    @Getter
    private final String senderId;
    @Getter
    private final String receiverId;
    @Getter
    private final String destinationUrl;
    @Getter
    private final String messagePackaging;
    /** Retry intervals in milliseconds, one per try; the last one repeats. */
    @Getter
    private final List<Integer> retryIntervals;
    @Getter
    private final int numberOfRetries;
    @Getter
    private final boolean ackRequested;
    @Getter
    private final long queuedTimestamp;
    @Getter
    private final long timeToLive;

    private final AtomicBoolean inDelivery = new AtomicBoolean(false);
    /**
     * 0 means never tried, which makes the message due at once.
     */
    private final AtomicLong lastTransmission = new AtomicLong(0);
    /**
     * Becomes at least 1 before lastTransmission is set, so canBeSent never reads index -1.
     */
    private final AtomicInteger tryCount = new AtomicInteger(0);

    public OutboundQueueMessage(IReferenceDateTask referenceDateTask, long uniqueId, String messageId,
            String senderId, String receiverId, String destinationUrl, String messagePackaging,
            List<Integer> retryIntervals, int numberOfRetries, boolean ackRequested, long queuedTimestamp,
            long timeToLive) {
        this.referenceDateTask = referenceDateTask;
        this.uniqueId = uniqueId;
        this.messageId = messageId;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.destinationUrl = destinationUrl;
        this.messagePackaging = messagePackaging;
        // List.copyOf keeps an unmodifiable copy and throws NullPointerException for a null list
        // or null elements.
        this.retryIntervals = List.copyOf(retryIntervals);
        this.numberOfRetries = numberOfRetries;
        this.ackRequested = ackRequested;
        this.queuedTimestamp = queuedTimestamp;
        this.timeToLive = timeToLive;
    }

    @Override
    public String getEndpoint() {
        return destinationUrl;
    }

    @Override
    public void deliveryStarted() {
        inDelivery.set(true);
    }

    @Override
    public void deliveryFinished() {
        inDelivery.set(false);
    }

    @Override
    public boolean canBeSent() {
        if (inDelivery.get()) {
            return false;
        }
        if (lastTransmission.get() == 0) {
            return true;
        }
        // Example: with intervals [1000, 5000], after the first try the index is 0 and the wait is
        // 1000 ms; from the second try on, the index stays 1 and the wait is 5000 ms.
        int interval = retryIntervals.get(Math.min(tryCount.get() - 1, retryIntervals.size() - 1));
        // Strictly greater: at exactly the last try plus the interval, the message is not yet due.
        return referenceDateTask.getReferenceCurrentTimeMillis() > lastTransmission.get() + interval;
    }

    @Override
    public void setNextTry() {
        // The increment comes before the time is set (see tryCount).
        tryCount.incrementAndGet();
        lastTransmission.set(referenceDateTask.getReferenceCurrentTimeMillis());
    }

    /**
     * Oldest queued first; the id keeps distinct messages apart. Other queue messages sort before
     * this one.
     */
    @Override
    public int compareTo(IQueueMessage queueMessage) {
        if (queueMessage instanceof OutboundQueueMessage other) {
            // Example: two messages queued at the same time sort by id, so 7 comes before 9; equal
            // time and id give 0.
            int byTime = Long.compare(queuedTimestamp, other.queuedTimestamp);
            return byTime != 0 ? byTime : Long.compare(uniqueId, other.uniqueId);
        }
        // Any other kind of queue message puts this one after it.
        return 1;
    }
}
