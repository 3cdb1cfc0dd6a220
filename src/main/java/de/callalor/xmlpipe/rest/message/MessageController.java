/*
 * Serves the REST endpoints under /messages: one returns a message's detail view, one replaces its
 * log info text, four stream a stored artifact of the message, and one deletes it. Reads and the
 * log info update are open to operators, while deletion keeps the class-level roles that leave
 * operators out. Each endpoint hands its work to one injected service, passing along the message
 * id and, where needed, the calling user. Not-found errors become 404 responses and database or
 * I/O errors become 400 responses, each with a body from the exception factory.
 */
package de.callalor.xmlpipe.rest.message;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.messagemonitor.MessageDeleteService;
import de.seldadex.xmlpipe.messenger.database.DbException;

import io.swagger.v3.oas.annotations.Operation;

import java.io.IOException;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.Size;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.security.core.userdetails.User;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Handles the messages restful api.
 */
@RestController
@RequestMapping("/messages")
@Validated
@RolesAllowed({"ROLE_config_administrator", "ROLE_administrator"})
public class MessageController {

    // The logger name carries a "Messenger." prefix, so this logger falls under that logger
    // hierarchy rather than the package's.
    private static final Logger LOG = LogManager.getLogger("Messenger." + MessageController.class.getName());
    public static final String DOCUMENTATION_TAG_MESSAGE = "Message";


    private final MessageService messageService;
    private final MessageDetailService messageDetailService;
    private final MessageLogInfoService messageLogInfoService;
    private final MessageDeleteService messageDeleteService;
    private final ExceptionDtoFactory exceptionDtoFactory;

    // All collaborators arrive through the constructor, so the fields are final and set once for
    // the controller's lifetime.
    public MessageController(MessageService messageService, MessageDeleteService messageDeleteService, MessageLogInfoService messageLogInfoService, ExceptionDtoFactory exceptionDtoFactory, MessageDetailService messageDetailService) {
        this.messageService = messageService;
        this.messageDeleteService = messageDeleteService;
        this.messageLogInfoService = messageLogInfoService;
        this.exceptionDtoFactory = exceptionDtoFactory;
        this.messageDetailService = messageDetailService;
    }

    /**
     * Returns the message details for the given message.
     *
     * @param messageId the technical id of the message for which the details shall be fetched
     * @return the message details of the message
     */
    @GetMapping("/{messageId}/detail")
    @Operation(summary = "Get message details",
            description = "Get message details of the message for the given technical id",
            tags = {DOCUMENTATION_TAG_MESSAGE})
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public ResponseEntity<MessageDetailDto> getMessageDetail(@PathVariable long messageId) {
        // The service throws ResourceNotFoundException for an unknown id, which handleNotFound
        // turns into a 404 instead of an empty 200.
        return ResponseEntity.ok(messageDetailService.buildMessageDetailDto(messageId));
    }

    // The request body is the raw log info string and is rejected by validation when longer than
    // 128 characters; success answers 204 with no body.
    @PutMapping(value = "{messageId}/logInfo")
    @Operation(summary = "Update message log info",
            description = "Updates message log info of the message for the given technical id",
            tags = {DOCUMENTATION_TAG_MESSAGE})
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public ResponseEntity<Void> updateMessageLogInfo(@PathVariable long messageId, @Valid @RequestBody @Size(max = 128, message = "too long") String logInfo) {
        // The service receives the text exactly as sent, so trimming or other normalisation has to
        // happen there.
        messageLogInfoService.updateLogInfo(messageId, logInfo);
        return ResponseEntity.noContent().build();
    }

    @Operation(summary = "Get a Message Raw Content",
            description = "Returns a Message as Raw content", tags = {DOCUMENTATION_TAG_MESSAGE})
    @GetMapping("/{messageId}/raw")
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public void viewRawMessage(HttpServletRequest request, HttpServletResponse httpServletResponse, @PathVariable long messageId) throws IOException, DbException {
        // The service writes the raw payload straight to the servlet response, and the remote user
        // is passed so the service knows who is viewing.
        messageService.viewMessage(httpServletResponse, MessageArtifact.RAW_PAYLOAD, request.getRemoteUser(), messageId);
        // Marks the response 200 after the artifact is written, replacing any status the service
        // set as long as the response is not yet committed.
        httpServletResponse.setStatus(HttpServletResponse.SC_OK);
    }

    @Operation(summary = "Get a Message Transport Envelope",
            description = "Returns a Message Transport Envelope", tags = {DOCUMENTATION_TAG_MESSAGE})
    @GetMapping("/{messageId}/envelope")
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public void viewMessageEnvelope(HttpServletRequest request, HttpServletResponse httpServletResponse, @PathVariable long messageId) throws IOException, DbException {
        // Same flow as the raw view, but the service is asked for the packaging envelope artifact.
        messageService.viewMessage(httpServletResponse, MessageArtifact.PACKAGING_ENVELOPE, request.getRemoteUser(), messageId);
        httpServletResponse.setStatus(HttpServletResponse.SC_OK);
    }

    @Operation(summary = "Get a Message XML",
            description = "Returns a Message as XML", tags = {DOCUMENTATION_TAG_MESSAGE})
    @GetMapping("/{messageId}/html")
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public void viewMessageHTML(HttpServletRequest request, HttpServletResponse httpServletResponse, @PathVariable long messageId) throws IOException, DbException {
        // Same flow as the raw view, but with the HTML-rendered artifact; the status that the
        // rendering sets (404 when the payload is missing) is kept.
        messageService.viewMessage(httpServletResponse, MessageArtifact.HTML_RENDERED_PAYLOAD, request.getRemoteUser(), messageId);
    }

    @Operation(summary = "Get a Message Backend XML",
            description = "Returns a Message as Backend XML", tags = {DOCUMENTATION_TAG_MESSAGE})
    @GetMapping("/{messageId}/backendxml")
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public void viewMessageBackendXML(HttpServletRequest request, HttpServletResponse httpServletResponse, @PathVariable long messageId) throws IOException, DbException {
        // Same flow as the raw view, but with the backend envelope artifact, and the status is
        // forced to 200 afterwards.
        messageService.viewMessage(httpServletResponse, MessageArtifact.BACKEND_ENVELOPE, request.getRemoteUser(), messageId);
        httpServletResponse.setStatus(HttpServletResponse.SC_OK);
    }

    // No method-level role annotation here, so only the two administrator roles from the class may
    // delete, unlike the read endpoints.
    @DeleteMapping("/{databaseId}")
    @Operation(summary = "Delete a message",
            description = "Deletes a message. "
                    + "In addition, all messages assigned to this message are deleted.", tags = {DOCUMENTATION_TAG_MESSAGE})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> deleteMessage(@PathVariable Long databaseId, @AuthenticationPrincipal User user) throws IOException, DbException, ResourceNotFoundException {
        // The deleting user's name comes from the authenticated principal and goes to the delete
        // service along with the id.
        messageDeleteService.deleteMessage(databaseId, user.getUsername());
        // The explicit 204 matches the @ResponseStatus annotation above, so both paths agree on an
        // empty answer.
        return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
    }

    // Covers only exceptions thrown by this controller's handler methods; the factory builds the
    // error body from the exception.
    @ExceptionHandler({ResourceNotFoundException.class})
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleNotFound(Exception e) {
        // Only the exception message is logged, without the stack trace.
        LOG.error("Message not found, {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }

    // Database and I/O failures are answered with 400 rather than a server error code, and the
    // body again comes from the factory.
    @ExceptionHandler({DbException.class, IOException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleException(Exception e) {
        LOG.error("An unexpected error has occured, {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }


}
