/*
 * Maps exceptions thrown by any controller to HTTP responses whose body is an ExceptionDto built
 * by the injected ExceptionDtoFactory. Request, parsing, validation, password-reuse and
 * account-status errors give 400, bad credentials 401, access denial 403, and everything else 500.
 * For the two Bean Validation exceptions the DTO is also filled with one Violation per failed
 * constraint. Each handler logs the exception message first; only the 500 path logs the stack
 * trace as well.
 */
package de.callalor.xmlpipe.rest.exception;

import com.fasterxml.jackson.databind.exc.InvalidFormatException;

import de.callalor.xmlpipe.rest.authentication.PasswordReuseException;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.ValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AccountStatusException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
public class RestResponseEntityExceptionHandler {

    /**
     * Class.toString adds a "class " prefix, so the logger name is "Messenger.class
     * de.callalor.xmlpipe.rest.exception.RestResponseEntityExceptionHandler".
     */
    private final Logger log = LoggerFactory.getLogger("Messenger." + getClass());

    /**
     * Builds the base DTO for every handler below.
     */
    private final ExceptionDtoFactory exceptionDtoFactory;

    public RestResponseEntityExceptionHandler(ExceptionDtoFactory exceptionDtoFactory) {
        this.exceptionDtoFactory = exceptionDtoFactory;
    }

    @ExceptionHandler(
            value = {
                    IllegalArgumentException.class,
                    InvalidFormatException.class,
                    HttpMessageNotReadableException.class,
                    ValidationException.class,
                    PasswordReuseException.class,
                    AccountStatusException.class
            })
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleBadRequest(Exception e) {
        // Only the message is logged, without the stack trace.
        log.error("Invalid request: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(ConstraintViolationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    ResponseEntity<ExceptionDto> onConstraintValidationException(ConstraintViolationException e) {
        log.error("Constraint violation detected. Error: {}", e.getMessage());
        // The factory's DTO comes first, then each constraint violation is appended to it as a
        // Violation.
        final ExceptionDto error = exceptionDtoFactory.create(e);
        e.getConstraintViolations().forEach(error::addViolation);
        return ResponseEntity.badRequest().body(error);
    }


    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    ResponseEntity<ExceptionDto> onMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        log.error("Method arguments are not valid. Error: {}", e.getMessage());
        final ExceptionDto error = exceptionDtoFactory.create(e);
        // Each error is expected to carry a ConstraintViolation as its source; ObjectError.unwrap
        // throws IllegalArgumentException when it does not.
        e.getAllErrors().stream().map(fe -> fe.unwrap(ConstraintViolation.class)).forEach(error::addViolation);
        return ResponseEntity.badRequest().body(error);
    }

    @ExceptionHandler(BadCredentialsException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    public ResponseEntity<ExceptionDto> handleUnauthorized(Exception e) {
        log.error("Authentication failed: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.UNAUTHORIZED);
    }

    @ExceptionHandler(AccessDeniedException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public ResponseEntity<ExceptionDto> handleForbidden(Exception e) {
        log.error("Access denied: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.FORBIDDEN);
    }

    /**
     * Spring picks the handler with the closest matching exception type, so this one applies only
     * when none of the handlers above matches.
     */
    @ExceptionHandler(Exception.class)
    @ResponseStatus( HttpStatus.INTERNAL_SERVER_ERROR )
    public ResponseEntity<ExceptionDto> handleInternalServerError(Exception e) {
        // The exception is passed as the last argument, so the stack trace is logged too.
        log.error(String.format("Unexpected error: %s", e.getMessage()), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.INTERNAL_SERVER_ERROR);
    }

}
