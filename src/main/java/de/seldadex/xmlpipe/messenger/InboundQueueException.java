/*
 * A checked exception for failed inbound queue operations, created with a message alone or with
 * the underlying cause attached.
 */
package de.seldadex.xmlpipe.messenger;

/**
 * A message could not be put into or changed in the inbound queue.
 */
public class InboundQueueException extends Exception {

    private static final long serialVersionUID = 1L;

    public InboundQueueException(String message) {
        super(message);
    }

    public InboundQueueException(String message, Throwable cause) {
        super(message, cause);
    }
}
