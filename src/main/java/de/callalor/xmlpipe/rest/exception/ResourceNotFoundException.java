/*
 * Unchecked exception for a resource that does not exist.
 */
package de.callalor.xmlpipe.rest.exception;

/**
 * A requested resource does not exist; answered with 404.
 */
public class ResourceNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ResourceNotFoundException(String message) {
        super(message);
    }

    /**
     * Takes over only the cause's message, so the error body does not show the cause's class name.
     */
    public ResourceNotFoundException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
