/*
 * Exposes message search, single resend, status toggle and batch resend over HTTP under /messages,
 * and delegates each action to the monitor or resend service. The search hands the filter to
 * MessageMonitorService and answers 200. The single-message actions call MessageResendService with
 * the technical id and answer 204. The batch resend hands the filter and the caller's name to the
 * same service and answers 202. Each endpoint's own @RolesAllowed replaces the class-level list
 * and admits operators too. The exception handlers declared here map failures from these methods
 * to 404, 409, 502 or 400, each with a body built by ExceptionDtoFactory.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.messenger.database.DbException;

import io.swagger.v3.oas.annotations.Operation;

import java.io.IOException;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Handles the message monitor restful api: search, resend and status toggle of messages.
 */
@RestController
@RequestMapping("/messages")
@Validated
@RolesAllowed({"ROLE_config_administrator", "ROLE_administrator"})
public class MessageMonitorController {

    // The "Messenger." prefix places this logger under the Messenger logger hierarchy, so its
    // level and appenders follow that configuration.
    private static final Logger LOG = LogManager.getLogger("Messenger." + MessageMonitorController.class.getName());
    // Shared by every @Operation here, so the documentation groups these endpoints under one tag.
    public static final String DOCUMENTATION_TAG_MESSAGE_MONITOR = "Message Monitor";

    private final MessageMonitorService messageMonitorService;
    private final MessageResendService messageResendService;
    private final ExceptionDtoFactory exceptionDtoFactory;

    // Spring injects the three collaborators through this constructor, and no field is reassigned
    // afterwards.
    public MessageMonitorController(MessageMonitorService messageMonitorService, MessageResendService messageResendService,
                                    ExceptionDtoFactory exceptionDtoFactory) {
        this.messageMonitorService = messageMonitorService;
        this.messageResendService = messageResendService;
        this.exceptionDtoFactory = exceptionDtoFactory;
    }

    /**
     * Returns the messages matching the filter, newest first and limited to the configured maximum.
     *
     * @param filter the filter of the search
     * @return the messages found and their total count
     */
    @PostMapping("/search")
    @Operation(summary = "Search messages",
            description = "Returns the messages matching the given filter, latest first, limited to the configured maximum",
            tags = {DOCUMENTATION_TAG_MESSAGE_MONITOR})
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public ResponseEntity<MessageSearchResultDto> findMessages(@RequestBody MessageFilterDto filter) {
        // Answers 200 with whatever the service returns, so a search with no hits is still a
        // success.
        return ResponseEntity.ok(messageMonitorService.findMessages(filter));
    }

    @PostMapping("/{messageId}/resendFailed")
    @Operation(summary = "Resend a failed message",
            description = "Sends the failed outbound message with the given technical id again to its receiver",
            tags = {DOCUMENTATION_TAG_MESSAGE_MONITOR})
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public ResponseEntity<Void> resendFailedMessage(@PathVariable long messageId)
            throws DbException, IOException, ClassNotFoundException, MessageResendException {
        // A send the receiver does not accept surfaces as MessageResendException and becomes 502
        // through handleResendFailure. Database, I/O and class-loading errors become 400.
        messageResendService.resendFailedMessage(messageId);
        return ResponseEntity.noContent().build();
    }

    @PostMapping("/{messageId}/resendSuccessful")
    @Operation(summary = "Resend a successful message",
            description = "Sends a copy with a new message id of the successful outbound message with the given technical id to its receiver",
            tags = {DOCUMENTATION_TAG_MESSAGE_MONITOR})
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public ResponseEntity<Void> resendSuccessfulMessage(@PathVariable long messageId)
            throws DbException, IOException, ClassNotFoundException, MessageResendException {
        // Uses the same error mapping as resendFailedMessage; only the service call differs.
        messageResendService.resendSuccessfulMessage(messageId);
        return ResponseEntity.noContent().build();
    }

    @PutMapping("/{messageId}/toggleStatus")
    @Operation(summary = "Toggle the status of a message",
            description = "Switches the message with the given technical id from failed to resolved or from resolved to failed",
            tags = {DOCUMENTATION_TAG_MESSAGE_MONITOR})
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public ResponseEntity<Void> toggleMessageStatus(@PathVariable long messageId) throws DbException {
        // The service returns false when no message has the id. Throwing here routes that case
        // through handleNotFound to a 404 instead of a silent 204.
        if (!messageResendService.toggleMessageStatus(messageId)) {
            throw new ResourceNotFoundException("Could not toggle the status of unknown message with id " + messageId);
        }
        return ResponseEntity.noContent().build();
    }

    // The batch runs in the background; the answer only says that it was started.
    @PostMapping("/resendFailed")
    @Operation(summary = "Resend failed messages",
            description = "Starts resending the messages matching the given filter: outbound messages to their receiver, "
                    + "inbound messages to their adapter",
            tags = {DOCUMENTATION_TAG_MESSAGE_MONITOR})
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public ResponseEntity<Void> resendFailedMessages(HttpServletRequest request, @RequestBody MessageFilterDto filter) {
        // getRemoteUser gives the authenticated caller's name, or null for an unauthenticated
        // request, and is passed on with the filter. A batch that is already running surfaces as
        // IllegalStateException and so as 409.
        messageResendService.resendFailedMessages(filter, request.getRemoteUser());
        // 202 Accepted fits the background run; the body is empty, so no per-message outcome
        // reaches the client here.
        return ResponseEntity.accepted().build();
    }

    // This handler is local to the controller, because @ExceptionHandler methods declared in a
    // controller handle only exceptions thrown by that controller's own handler methods.
    @ExceptionHandler({ResourceNotFoundException.class})
    public ResponseEntity<ExceptionDto> handleNotFound(Exception e) {
        LOG.error("Message not found, {}", e.getMessage());
        // ExceptionDtoFactory builds the response body, while the status comes from this handler
        // alone.
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }

    // A message whose status or direction does not allow the action, or a batch already running.
    @ExceptionHandler({IllegalStateException.class})
    public ResponseEntity<ExceptionDto> handleConflict(Exception e) {
        LOG.error("Message action refused, {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.CONFLICT);
    }

    // The receiver did not accept the resent message or could not be reached.
    @ExceptionHandler({MessageResendException.class})
    public ResponseEntity<ExceptionDto> handleResendFailure(MessageResendException e) {
        // Logs the send result carried by the exception alongside its details, so the log shows
        // which result the send produced.
        LOG.error("Resend failed ({}), {}", e.getResult(), e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_GATEWAY);
    }

    // Groups the checked exceptions that the resend and toggle endpoints declare; all of them
    // answer 400 with the same body format.
    @ExceptionHandler({DbException.class, IOException.class, ClassNotFoundException.class})
    public ResponseEntity<ExceptionDto> handleException(Exception e) {
        LOG.error("An unexpected error has occured, {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }
}
