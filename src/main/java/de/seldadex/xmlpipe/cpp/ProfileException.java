/*
 * Checked exception for profile failures; the second constructor keeps the underlying cause, as
 * for an unreadable certificate or a failed JAXB write.
 */
package de.seldadex.xmlpipe.cpp;

/**
 * A partner profile is unknown or cannot be read or written.
 */
public class ProfileException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProfileException(String message) {
        super(message);
    }

    public ProfileException(String message, Throwable cause) {
        super(message, cause);
    }
}
