/*
 * Serves the /activation REST endpoints: reading the current activation, installing a posted
 * payload as either an activation or a license, generating a new activation request, and starting
 * an activation check. That check is started only by publishing a ValidateActivationEvent;
 * whatever listens for it does the work. The controller holds no state beyond its injected
 * services. Any ActivationException thrown by these endpoints is turned into a 400 response with
 * an ExceptionDto by the local handler at the end of the class.
 */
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

@RestController
@RequestMapping("/activation")
@Validated
@RolesAllowed({ "ROLE_config_administrator", "ROLE_administrator" })
public class MessengerActivationController {

	// Used as the tags value of every @Operation below, so all these endpoints appear under one
	// group in the generated API documentation.
	public static final String DOCUMENTATION_TAG = "Activation";

	private final ExceptionDtoFactory exceptionDtoFactory;
	private final MessengerActivationService messengerActivationService;
	private final MessengerLicenseService messengerLicenseService;
	private final ApplicationEventPublisher applicationEventPublisher;

	public MessengerActivationController(ExceptionDtoFactory exceptionDtoFactory,
			MessengerActivationService messengerActivationService, MessengerLicenseService messengerLicenseService,
			ApplicationEventPublisher applicationEventPublisher) {
		this.exceptionDtoFactory = exceptionDtoFactory;
		this.messengerActivationService = messengerActivationService;
		this.messengerLicenseService = messengerLicenseService;
		this.applicationEventPublisher = applicationEventPublisher;
	}

	// The only read-only endpoint here, and the only one that operators may call as well.
	@GetMapping
	@RolesAllowed({ "ROLE_config_administrator", "ROLE_administrator",
			"ROLE_operator" })
	@Operation(summary = "Get the Messenger Activation information", description = "Returns the Messenger Activation information.", tags = DOCUMENTATION_TAG, responses = {
			@ApiResponse(responseCode = "200", description = "Get the MessengerActivation", content = @Content(mediaType = MediaType.APPLICATION_JSON_VALUE, schema = @Schema(implementation = MessengerActivationDto.class))) })
	public ResponseEntity<MessengerActivationDto> getMessengerActivation() throws ActivationException {
		return ResponseEntity.status(HttpStatus.OK).body(messengerActivationService.getMessengerActivation());
	}

	@PostMapping(value = "/install")
	@Validated
	@Operation(summary = "Import messenger activation or license", description = "Import the passed activation or license if the data format is valid. The exising license or activation is replaced", tags = DOCUMENTATION_TAG)
	@ResponseStatus(HttpStatus.CREATED)
	public ResponseEntity<String> installActivationOrLicense(
			@RequestBody @Valid ActivationOrLicenseDto activationOrLicenseCertificate) throws ActivationException {
		// The payload is tested as an activation first, and tested as a license only if that check
		// fails, so data that passes both is installed as an activation. Data that passes neither
		// check installs nothing, and the 201 response below is still sent.
		if (this.messengerActivationService.isValidActivation(activationOrLicenseCertificate.getData()))
			this.messengerActivationService.installActivation(activationOrLicenseCertificate.getData());
		else if (this.messengerLicenseService.isValidLicense(activationOrLicenseCertificate.getData()))
			this.messengerLicenseService.installLicense(activationOrLicenseCertificate.getData());

		// The status is set both here and by @ResponseStatus; the body is empty.
		return ResponseEntity.status(HttpStatus.CREATED).build();
	}

	@GetMapping(value = "/requestUpdate")
	@Operation(summary = "Generate a new Messenger activation request", tags = DOCUMENTATION_TAG)
	public ResponseEntity<ActivationOrLicenseDto> updateActivationRequest() throws ActivationException {
		return ResponseEntity.ok(this.messengerActivationService.updateActivationRequest());
	}

	@PostMapping(value = "/sendActivationRequest")
	@Operation(summary = "Triggers an HTTPS request to the license server to get an updated license-activation. If the HTTPS request is not successful due to network restrictions, there will be no change to the current activation state.", tags = DOCUMENTATION_TAG)
	public ResponseEntity<Void> sendActivationRequest() {
		// The response returns OK as soon as publishEvent returns and does not depend on any
		// result of the check.
		applicationEventPublisher.publishEvent(new ValidateActivationEvent(this).setForceActivation(true));
		return ResponseEntity.status(HttpStatus.OK).build();
	}

	// Applies only to this controller; create(e) builds the error body, which goes out with status
	// 400.
	@ExceptionHandler({ ActivationException.class })
	public ResponseEntity<ExceptionDto> handleActivationException(ActivationException e) {
		return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
	}

}
