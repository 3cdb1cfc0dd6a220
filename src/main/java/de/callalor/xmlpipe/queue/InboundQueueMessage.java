/*
 * Wraps an inbound XpMessage with the state a delivery queue needs: whether it is being delivered,
 * when it was last tried, and whether a delivery timeout was reported. canBeSent is true only when
 * the message is not marked in delivery, its adapter is registered and up, and one retry interval
 * has passed since the time recorded by setNextTry. compareTo puts PONG signals first, then higher
 * message-type priority, then lower database ids. The remaining accessors delegate to the wrapped
 * message.
 */
package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.signals.XpSignal;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

/**
 * Inbound messages wrapper for XpMessage needed for queueing.
 */
public class InboundQueueMessage implements IQueueMessage {

    private final ReferenceDateTask referenceDateTask;
    private final AdapterRegistry adapterRegistry;
    private final SchemataConfig schemataConfig;
    private final Supplier<Long> retryInterval;

    private final AtomicInteger tryCount = new AtomicInteger(0);
    private final AtomicLong queuedTimestamp = new AtomicLong(0L);
    /**
     * Reference time in milliseconds of the last attempt; 0 means no wait, so the message becomes
     * sendable as soon as the reference clock passes the retry interval.
     */
    private final AtomicLong lastTransmission = new AtomicLong(0);
    private final AtomicBoolean inDelivery = new AtomicBoolean(false);
    private final AtomicBoolean notified = new AtomicBoolean(false);

    private final XpMessage xpMessage;

    public InboundQueueMessage(final AdapterRegistry adapterRegistry,
                               final ReferenceDateTask referenceDateTask,
                               final SchemataConfig schemataConfig,
                               final Supplier<Long> retryInterval,
                               final XpMessage xpMessage) {
        this.referenceDateTask = referenceDateTask;
        this.adapterRegistry = adapterRegistry;
        this.schemataConfig = schemataConfig;
        this.retryInterval = retryInterval;
        this.xpMessage = xpMessage;
    }

    @Override
    public long getUniqueId() {
        return xpMessage.getDatabaseId();
    }

    @Override
    public String getEndpoint() {
        return getAdapterId();
    }

    public boolean isInDelivery() {
        return this.inDelivery.get();
    }

    @Override
    public void deliveryStarted() {
        this.inDelivery.set(true);
    }

    @Override
    public void deliveryFinished() {
        this.inDelivery.set(false);
    }

    @Override
    public boolean canBeSent() {
        if (isInDelivery()) {
            return false;
        }
        // The adapter is looked up on every call, so an adapter that goes down or is deregistered
        // blocks sending at the next check.
        final AdapterInfo adapterInfo = adapterRegistry.getAdapter(xpMessage.getAdapterId());
        if (adapterInfo == null || adapterInfo.isDown()) {
            // adapter unknown or down: reset the retry timer
            lastTransmission.set(0);
            return false;
        }
        // The interval is read from the supplier on each call and the comparison is strict: with a
        // last attempt at 10000 and an interval of 5000, sending is allowed from reference time
        // 15001.
        final long nextTryTime = lastTransmission.get() + retryInterval.get();
        return referenceDateTask.getReferenceCurrentTimeMillis() > nextTryTime;

    }

    @Override
    public void setNextTry() {
        // Uses the same reference clock as canBeSent, so the next check waits one full retry
        // interval from this moment.
        lastTransmission.set(referenceDateTask.getReferenceCurrentTimeMillis());
    }

    @Override
    public int compareTo(final IQueueMessage queueMessage) {
        // Ascending order: a PONG signal (common priority 0) sorts before all others (1); the
        // operands are swapped for the type priority so the larger value comes first; ties fall
        // back to the lower database id.
        if (queueMessage instanceof InboundQueueMessage inboundQueueMessage) {
            final int commonMessagePriority = this.getCommonMessagePriority().compareTo(inboundQueueMessage.getCommonMessagePriority());
            if (commonMessagePriority != 0) {
                return commonMessagePriority;
            }

            int messagePriorityCompareResult = inboundQueueMessage.getMessageTypePriority().compareTo(this.getMessageTypePriority());
            if (messagePriorityCompareResult != 0) {
                return messagePriorityCompareResult;
            }
            return Long.compare(this.getUniqueId(), inboundQueueMessage.getUniqueId());
        }
        // An inbound message always compares greater than a queue message of any other type.
        return 1;
    }

    private boolean isSignal() {
        return "callalor".equals(xpMessage.getSchemaSet());
    }

    protected Integer getCommonMessagePriority() {
        if (this.isSignal() && "PONG".equals(xpMessage.getMessageType())) {
            return 0;
        }
        return 1;
    }

    /**
     * Non-signals use the configured priority of their own schema set, type and version, and an
     * ack signal uses that of the message it acknowledges, taken from its processing directives;
     * every other signal gets 1.
     */
    protected Integer getMessageTypePriority() {
        if (!this.isSignal()) {
            return schemataConfig.getPriorityBySetTypeVersion(xpMessage.getSchemaSet(),
                                                              xpMessage.getMessageType(),
                                                              xpMessage.getMessageVersion());
        }

        if (xpMessage.isAck()) {
            final String refSchemaset = xpMessage.getProcessingDirective("ReferenceSchemaSet");
            final String refMessageType = xpMessage.getProcessingDirective("ReferenceMessageType");
            final String refMessageVersion = xpMessage.getProcessingDirective("ReferenceSchemaVersion");

            return schemataConfig.getPriorityBySetTypeVersion(refSchemaset, refMessageType, refMessageVersion);
        }
        return 1;
    }

    public int getPriority() {
        // A lower common priority raises the result: a PONG signal that is not an ack gives -0 + 1
        // = 1, and a non-signal with type priority 5 gives -1 + 5 = 4.
        return Math.negateExact(getCommonMessagePriority()) + getMessageTypePriority();
    }

    boolean isErrorNotification() {
        return (xpMessage instanceof XpSignal) && ((XpSignal)xpMessage).isErrorNotification();
    }

    public String getMessageId() {
        return xpMessage.getMessageId();
    }

    boolean isAck() {
        return xpMessage.isAck();
    }

    String getReferenceMessageId() {
        return xpMessage.getReferenceId();
    }

    long getReferenceUniqueId() {
        return xpMessage.getReferenceDatabaseId();
    }

    boolean isStatusResponse() {
        return this.xpMessage.isStatusResponse();
    }

    void removeAllAttachments() {
        xpMessage.removeAllAttachments();
    }

    String getSenderId() {
        return xpMessage.getSenderLocalId();
    }

    String getReceiverId() {
        return xpMessage.getReceiverLocalId();
    }

    public XpMessage getXpMessage() {
        return xpMessage;
    }

    public String getAdapterId() {
        return xpMessage.getAdapterId();
    }

    /**
     * Changes the adapter id on the wrapped message itself, so getEndpoint and the adapter check
     * in canBeSent use the new adapter from then on.
     */
    void changeAdapter(final String newAdapterId) {
        xpMessage.setAdapterId(newAdapterId);
    }

    public long getQueuedTimestamp() {
        return this.queuedTimestamp.get();
    }

    void setQueuedTimestamp(final long timestamp) {
        this.queuedTimestamp.set(timestamp);
    }

    public void deliveryTimeoutNotified() {
        this.notified.set(true);
    }

    boolean isDeliveryTimeoutNotified() {
        return this.notified.get();
    }
}
