/*
 * A checked exception for listener configuration failures, with or without an underlying cause.
 */
package de.seldadex.xmlpipe.config.listener;

/**
 * The listener's configuration (e.g. its client-CA truststore) could not be read or written.
 */
public class ListenerConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    public ListenerConfigException(String message) {
        super(message);
    }

    /**
     * Keeps the cause so the underlying error stays in the stack trace.
     */
    public ListenerConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
