/*
 * Turns any exception into the error body the REST API returns.
 */
package de.callalor.xmlpipe.rest.exception;

import org.springframework.stereotype.Component;

/**
 * Builds the {@link ExceptionDto} body that the REST API returns for an exception.
 */
@Component
public class ExceptionDtoFactory {

    /**
     * The exception's class name tells the client which error it is (for example a
     * CredentialsExpiredException at login); the error key is the simple class name.
     */
    public ExceptionDto create(Exception e) {
        // getMessage may return null, so errorMessage can be absent. For a
        // ResourceNotFoundException the error key is ResourceNotFoundException and the exception
        // field holds the fully qualified class name.
        return new ExceptionDto()
                .setException(e.getClass().getName())
                .setErrorKey(e.getClass().getSimpleName())
                .setErrorMessage(e.getMessage());
    }
}
