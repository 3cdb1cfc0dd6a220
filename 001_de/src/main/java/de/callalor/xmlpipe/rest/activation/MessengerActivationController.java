package de.callalor.xmlpipe.rest.activation;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.events.activation.ValidateActivationEvent;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import javax.annotation.security.RolesAllowed;
import javax.validation.Valid;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for the Messenger Activation.
 */
@RestController
@RequestMapping("/activation")
@Validated
@RolesAllowed({ "ROLE_config_administrator", "ROLE_administrator" })
public class MessengerActivationController {

    /**
     * The name of the tag to use for grouping activation related endpoints in OpenApi docs. (It's the name which Swagger
     * displays in its UI.)
     */
    public static final String DOCUMENTATION_TAG = "Activation";

    // The class-level @RolesAllowed applies to every endpoint below, including the read-only GET.
    private final ExceptionDtoFactory exceptionDtoFactory;
    private final MessengerActivationService messengerActivationService;
    private final MessengerLicenseService messengerLicenseService;
    private final ApplicationEventPublisher applicationEventPublisher;

    public MessengerActivationController(ExceptionDtoFactory exceptionDtoFactory,
            MessengerActivationService messengerActivationService,
            MessengerLicenseService messengerLicenseService,
            ApplicationEventPublisher applicationEventPublisher) {
        this.exceptionDtoFactory = exceptionDtoFactory;
        this.messengerActivationService = messengerActivationService;
        this.messengerLicenseService = messengerLicenseService;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * Retrieves the information for the current Messenger Activation
     *
     * @return the information
     */
    @GetMapping
    @Operation(summary = "Get the Messenger Activation information", description = "Returns the Messenger Activation information.", tags = DOCUMENTATION_TAG, responses = {
            @ApiResponse(responseCode = "200", description = "Get the MessengerActivation", content = @Content(mediaType = MediaType.APPLICATION_JSON_VALUE, schema = @Schema(implementation = MessengerActivationDto.class)))
    })
    public ResponseEntity<MessengerActivationDto> getMessengerActivation() throws ActivationException {
        return ResponseEntity.status(HttpStatus.OK).body(messengerActivationService.getMessengerActivation());
    }

    /**
     * Imports the passed activation or license.
     *
     * @return status code 201
     */
    @PostMapping(value = "/install")
    @Validated
    @Operation(summary = "Import messenger activation or license", description = "Import the passed activation or license if the data format is valid. The exising license or activation is replaced", tags = DOCUMENTATION_TAG )
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<String> installActivationOrLicense(@RequestBody @Valid ActivationOrLicenseDto activationOrLicenseCertificate) throws
            ActivationException {
        // Activation is tried first, so text carrying the activation markers is never offered to
        // the license service. @Valid has already rejected bodies that pass neither check, so one
        // of the two branches runs.
        if (messengerActivationService.isValidActivation(activationOrLicenseCertificate.getData())) {
            // installActivation repeats the marker check itself. An ActivationException from
            // either install reaches handleActivationException and becomes a 400.
            messengerActivationService.installActivation(activationOrLicenseCertificate.getData());
        } else if (messengerLicenseService.isValidLicense(activationOrLicenseCertificate.getData())) {
            messengerLicenseService.installLicense(activationOrLicenseCertificate.getData());
        }
        // Returns 201 with an empty body. Nothing about the installed activation or license is
        // echoed back.
        return ResponseEntity.status(HttpStatus.CREATED).build();
    }

    /**
     * Generates a new activation request.
     *
     * @return activation request
     */
    @GetMapping(value = "/requestUpdate")
    @Operation(summary = "Generate a new Messenger activation request", tags = DOCUMENTATION_TAG )
    public ResponseEntity<ActivationOrLicenseDto> updateActivationRequest() throws ActivationException {
        // The encoded request goes back in the same data field that /install accepts.
        return ResponseEntity.ok(messengerActivationService.updateActivationRequest());
    }

    /**
     * Triggers an HTTPS request to the license server to get an updated license-activation. If the HTTPS request is not successful
     * due to network restrictions, there will be no change to the current activation state.
     *
     * @return OK
     */
    @PostMapping(value = "/sendActivationRequest")
    @Operation(summary = "Triggers an HTTPS request to the license server to get an updated license-activation. "
            + "If the HTTPS request is not successful due to network restrictions, there will be no change to the "
            + "current activation state.", tags = DOCUMENTATION_TAG )
    public ResponseEntity<Void> sendActivationRequest() {
        // This only publishes the event. The response is 200 whatever the outcome of the check, so
        // clients read the resulting state through GET /activation.
        applicationEventPublisher.publishEvent(new ValidateActivationEvent(this));
        return ResponseEntity.status(HttpStatus.OK).build();
    }

    /**
     * Handler for activation exception
     *
     * @param e the thrown exception
     * @return response error object
     */
    @ExceptionHandler(ActivationException.class)
    public ResponseEntity<ExceptionDto> handleActivationException(ActivationException e) {
        // This is a controller-local handler. It covers ActivationException thrown from this
        // controller's endpoints only and maps it to 400, with a body built by the factory.
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

}
