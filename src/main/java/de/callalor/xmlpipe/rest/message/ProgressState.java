/*
 * States of a message by direction, where IN is inbound and OUT is outbound. getProgressStateFor
 * maps a failure log event to the matching failure state.
 */
package de.callalor.xmlpipe.rest.message;

/**
 * How far a message got on its way: received, processed, delivered, or the step where it failed.
 */
public enum ProgressState {
    IN_RECEIVED_FROM_LISTENER,
    IN_PROCESSED,
    IN_DELIVERED_TO_ADAPTER,
    IN_RECEIVING_FAILED,
    IN_PROCESSING_FAILED,
    IN_DELIVERY_TO_ADAPTER_FAILED,
    OUT_RECEIVED_FROM_ADAPTER,
    OUT_PROCESSED,
    OUT_DELIVERED_TO_RECEIVER,
    OUT_RECEIVING_FROM_ADAPTER_FAILED,
    OUT_PROCESSING_FAILED,
    OUT_DELIVERY_TO_RECEIVER_FAILED;

    /**
     * The state of a message whose newest failure is the given log event: a failure on the way
     * to the adapter or partner, one on the way in, or one in processing.
     */
    public static ProgressState getProgressStateFor(MessageLogEvent event, boolean isInbound) {
        // Delivery failures, such as an adapter rejection or timeout or an acknowledgement
        // carrying an error, map to the delivery state. Errors while taking a message in map to
        // the receiving state. Any other event counts as a processing failure. For example,
        // SEND_ERROR with isInbound false gives OUT_DELIVERY_TO_RECEIVER_FAILED. A null event
        // throws NullPointerException at the switch.
        switch (event) {
            case SEND_ERROR:
            case SENT_TO_ADAPTER_ERROR:
            case ADAPTER_REJECTED_MESSAGE:
            case ADAPTER_DELIVERY_TIMEOUT:
            case ACK_CONTAINS_ERROR:
            case MESSAGE_HAD_LOCAL_TIMEOUT:
                return isInbound ? IN_DELIVERY_TO_ADAPTER_FAILED : OUT_DELIVERY_TO_RECEIVER_FAILED;
            case RECEIVE_FROM_ADAPTER_ERROR:
            case ADD_INBOUND_QUEUE_ERROR:
                return isInbound ? IN_RECEIVING_FAILED : OUT_RECEIVING_FROM_ADAPTER_FAILED;
            default:
                return isInbound ? IN_PROCESSING_FAILED : OUT_PROCESSING_FAILED;
        }
    }
}
