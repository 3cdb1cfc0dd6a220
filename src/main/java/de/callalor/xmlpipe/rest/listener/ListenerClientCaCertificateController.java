package de.callalor.xmlpipe.rest.listener;

import de.callalor.xmlpipe.rest.cpp.certificate.CertificateDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

import io.swagger.v3.oas.annotations.Operation;

import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.annotation.security.RolesAllowed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Class-level roles gate import and delete. Listing overrides them so that operators are also
 * admitted.
 */
@RestController
@RequestMapping("/listener/clientCaCertificate")
@Validated
@RolesAllowed({"ROLE_config_administrator", "ROLE_administrator"})
public class ListenerClientCaCertificateController {

    public static final String DOCUMENTATION_TAG = "Listener Configuration / Client CA Certificate";

    private final Logger log = LoggerFactory.getLogger("Messenger." + getClass().getName());

    private final ListenerClientCaCertificateService listenerClientCaCertificateService;
    private final ExceptionDtoFactory exceptionDtoFactory;

    public ListenerClientCaCertificateController(ListenerClientCaCertificateService listenerClientCaCertificateService,
                                                 ExceptionDtoFactory exceptionDtoFactory) {
        this.listenerClientCaCertificateService = listenerClientCaCertificateService;
        this.exceptionDtoFactory = exceptionDtoFactory;
    }

    /**
     * Returns list of all listener client ca certificates.
     *
     * @return list of client ca certificates
     */
    @GetMapping
    @Operation(summary = "Get all client certificate authority certificates", tags = {DOCUMENTATION_TAG})
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public ResponseEntity<List<CertificateDto>> getClientCaCertificates() throws ListenerConfigException {
        return ResponseEntity.ok(listenerClientCaCertificateService.getClientCaCertificates());
    }

    /**
     * Imports a client certificate authority certificate to keystore.
     *
     * @return The client certificate authority certificate id.
     */
    @PostMapping
    @Operation(summary = "Import client certificate authority certificate", description = "Import the passed certificate " +
            "authority (CA) If the certificate already exist for the same issuer it has to be deleted before", tags = {DOCUMENTATION_TAG})
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<String> importCaCertificate(@RequestBody String certificate) throws ListenerConfigException, InstallCertException, CertificateException, NoSuchProviderException {
        // The body is the certificate as plain text. The returned id is the alias the service
        // derives from that certificate. An entry already stored under the same alias is replaced.
        String certificateId = listenerClientCaCertificateService.installClientCaCertificates(certificate);
        return ResponseEntity.status(HttpStatus.CREATED).body(certificateId);
    }

    /**
     * Deletes a listener client certificate authority certificate.
     *
     * @return No content on success.
     */
    @DeleteMapping("/{certificateId}")
    @Operation(summary = "Delete a client certificate authority", description = "Delete a client certificate authority " +
            "identified by the passed id", tags = {DOCUMENTATION_TAG})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> deleteCaCertificate(@PathVariable String certificateId) throws ListenerConfigException {
        // An unknown id surfaces from the service as ResourceNotFoundException and is answered
        // with 404 by handleNotFound.
        listenerClientCaCertificateService.deleteClientCaCertificate(certificateId);
        return ResponseEntity.noContent().build();
    }

    /**
     * Maps business exceptions to http status inside a generic response dto.
     *
     * @param e Exceptions to map.
     * @return Generic response dto with http status code and message.
     */
    @ExceptionHandler(ListenerConfigException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleInternalServerError(Exception e) {
        // This handler answers with 404 and logs the full stack trace. The other two handlers log
        // only the message.
        log.error(String.format("Unexpected error when handling listener ca certificate data. Error: %s", e.getMessage()), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }

    /**
     * Maps business exceptions to http status inside a generic response dto.
     *
     * @param e Exceptions to map.
     * @return Generic response dto with http status code and message.
     */
    @ExceptionHandler({KeyStoreException.class, InstallCertException.class, GeneralSecurityException.class})
    public ResponseEntity<ExceptionDto> handleBadRequest(Exception e) {
        // KeyStoreException, CertificateException and NoSuchProviderException are all subclasses
        // of GeneralSecurityException. So an unparsable certificate body maps to 400 here.
        log.error("Could not handle listener ca certificate data. Error: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }


    /**
     * Maps business exceptions to http status inside a generic response dto.
     *
     * @param e Exceptions to map.
     * @return Generic response dto with http status code and message.
     */
    @ExceptionHandler(ResourceNotFoundException.class)
    public ResponseEntity<ExceptionDto> handleNotFound(Exception e) {
        // Covers the delete of an alias that does not exist.
        log.error("Listener ca certificate data not found. Error: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }

}
