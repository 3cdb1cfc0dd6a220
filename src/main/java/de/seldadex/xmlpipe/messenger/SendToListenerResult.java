/*
 * An immutable pair of an outcome and a detail text; Lombok's @Value makes both fields private and
 * final and generates the getters, equality and the constructor.
 */
package de.seldadex.xmlpipe.messenger;

import lombok.Value;

/**
 * The outcome of sending a message to a partner's listener, with details for the user.
 */
@Value
public class SendToListenerResult {

    /**
     * How a send ended.
     */
    public enum Result {
        /** The partner accepted the message. */
        MSG_SUCCESSFULLY_SENT,
        /** The partner answered, but did not accept the message. */
        MSG_REJECTED,
        /** The partner could not be reached. */
        MSG_SEND_FAILED,
        /** No agreement or partner address is known for the sender and receiver. */
        NO_RECEIVER_ADDRESS
    }

    Result result;

    /**
     * Human-readable text; on failure it is the same text that was logged.
     */
    String details;
}
