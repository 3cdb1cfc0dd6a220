/*
 * Stand-in for the maker's licensing library (de.seldadex.activation), which cannot be had here.
 */
package de.seldadex.activation;

/**
 * Thrown by the licensing library when an activation, a licence or a request is refused.
 */
public class ActivationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ActivationException(String message) {
        super(message);
    }

    public ActivationException(String message, Throwable cause) {
        super(message, cause);
    }
}
