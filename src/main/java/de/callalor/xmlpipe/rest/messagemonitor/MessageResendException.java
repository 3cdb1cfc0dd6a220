/*
 * Signals that resending a message did not succeed, and keeps the send result so the controller
 * can log it and answer 502.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import de.seldadex.xmlpipe.messenger.SendToListenerResult;

/**
 * A resent message was not sent successfully; it carries the result of the send and its details.
 */
public class MessageResendException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Kept beside the message text so that handlers can report which result the send produced.
     */
    private final SendToListenerResult.Result result;

    public MessageResendException(String details, SendToListenerResult.Result result) {
        super(details);
        this.result = result;
    }

    public SendToListenerResult.Result getResult() {
        return result;
    }
}
