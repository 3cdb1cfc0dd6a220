/*
 * Checked registry failure that keeps an integer code beside the message, readable through getCode
 * and shown in toString.
 */
package de.seldadex.xmlpipe.registry;

/**
 * A failure talking to the partner registry, with an error code (33001: registry settings missing
 * or invalid, -1: any other failure).
 */
public class RegistryException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public RegistryException(int code, String message) {
        super(message);
        this.code = code;
    }

    public RegistryException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Example: code -1 with message "timeout" prints "RegistryException(-1): timeout".
        return "RegistryException(" + code + "): " + getMessage();
    }
}
