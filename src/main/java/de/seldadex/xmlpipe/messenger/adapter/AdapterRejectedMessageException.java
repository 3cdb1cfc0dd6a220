/*
 * A checked exception that AdapterAccess.toResult throws for 400, 415 and 422, carrying the
 * adapter's answer.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.adapter.MessageResult;

/**
 * The adapter refused the message for good (it is not acceptable to the back end).
 */
public class AdapterRejectedMessageException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Transient: it is not serialized, so it is null after deserialization, while the exception
     * message keeps its text.
     */
    private final transient MessageResult messageResult;

    public AdapterRejectedMessageException(MessageResult messageResult) {
        super(messageResult.toString());
        this.messageResult = messageResult;
    }

    public MessageResult getMessageResult() {
        return messageResult;
    }
}
