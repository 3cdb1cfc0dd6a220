/*
 * Unchecked exception carrying only a message, with serialVersionUID fixed because exceptions are
 * Serializable.
 */
package de.callalor.xmlpipe.rest.authentication;

/**
 * The new password was used before by the same user.
 */
public class PasswordReuseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PasswordReuseException(String message) {
        super(message);
    }
}
