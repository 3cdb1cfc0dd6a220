/*
 * A checked exception that carries one of three error numbers, telling why adapter access failed;
 * AdapterAccess sets these numbers where a connection, an answer or file handling fails.
 */
package de.seldadex.xmlpipe.messenger.adapter;

/**
 * The messenger could not talk to an adapter; the message may be delivered again later.
 * {@link #ADAPTER_NOT_REACHABLE} marks an adapter that is down.
 */
public class AdapterAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    /** No connection to the adapter. */
    public static final int ADAPTER_NOT_REACHABLE = 12005;
    /** The adapter answered, but not with a usable answer (e.g. a server error or busy). */
    public static final int ADAPTER_ANSWER_FAILED = 12006;
    /** The message or its files could not be prepared or written. */
    public static final int DELIVERY_FAILED = 12007;

    /**
     * Whatever the constructor is given is stored as is; it is not checked against the three
     * constants.
     */
    private final int errorNumber;

    public AdapterAccessException(int errorNumber, String message) {
        super(message);
        this.errorNumber = errorNumber;
    }

    public AdapterAccessException(int errorNumber, String message, Throwable cause) {
        super(message, cause);
        this.errorNumber = errorNumber;
    }

    public int getErrorNumber() {
        return errorNumber;
    }
}
