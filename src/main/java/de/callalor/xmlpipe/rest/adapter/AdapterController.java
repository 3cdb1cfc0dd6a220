/*
 * Spring REST controller under /adapters that reads and deletes adapters by delegating to
 * AdapterDtoService and turns lookup misses into 404 responses. A missing adapter in get or delete
 * is signalled by throwing ResourceNotFoundException, which handleNotFound in the same class
 * catches and renders through ExceptionDtoFactory. Class-level roles limit access to configuration
 * administrators and administrators. The two read endpoints widen this to operators, while delete
 * keeps the class-level roles. Delete ids must also pass NotInternalAdapterConstraint before the
 * method body runs.
 */
package de.callalor.xmlpipe.rest.adapter;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.messenger.database.DbException;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.validation.Valid;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Provides a REST service to handle adapters.
 */
@RestController
@RequestMapping("/adapters")
@Validated
@RolesAllowed({"ROLE_config_administrator", "ROLE_administrator"})
public class AdapterController {

    /***
     * Logging object
     */
    private static final Logger LOG = LogManager.getLogger("Adapter." + AdapterController.class.getName());

    // Swagger tag shared by every operation here, so they are grouped together in the generated
    // API docs.
    public static final String DOCUMENTATION_TAG_ADAPTER = "Adapter";

    private final AdapterDtoService adapterService;
    private final ExceptionDtoFactory exceptionDtoFactory;

    // Both collaborators are constructor-injected and never reassigned.
    public AdapterController(AdapterDtoService adapterService, ExceptionDtoFactory exceptionDtoFactory) {
        this.adapterService = adapterService;
        this.exceptionDtoFactory = exceptionDtoFactory;
    }

    /**
     * Returns adapter specified by id.
     * @param adapterId Adapter id
     * @return Adapter data.
     */
    @GetMapping("/{adapterId}")
    @Operation(summary = "Get adapter information", description = "Get information for the adapter identified by the given adapter-id", tags = DOCUMENTATION_TAG_ADAPTER)
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public ResponseEntity<AdapterDto> getAdapter(@PathVariable String adapterId) {
        // The service signals an unknown id with null rather than an exception, so the null check
        // below is what maps it to 404.
        AdapterDto adapterDto = adapterService.getAdapter(adapterId);
        if (adapterDto == null) {
            throw new ResourceNotFoundException(String.format("Adapter not found. [AdapterId=%s]", adapterId));
        }
        return ResponseEntity.ok(adapterDto);
    }

    /**
     * Returns list of adapter.
     * @return List of adapter.
     */
    @GetMapping
    @Operation(summary = "Get all adapter", description = "Get a list of adapters with their information", tags = DOCUMENTATION_TAG_ADAPTER)
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public ResponseEntity<List<AdapterDto>> getAllAdapters() {
        // Returns the service's list as is with status 200; an empty list is a normal result, not
        // a 404.
        return ResponseEntity.ok(adapterService.getAllAdapters());
    }

    /**
     * Deletes an adapter.
     * @param adapterId Adapter Id
     * @throws DbException if the adapter could not be deleted in the database
     */
    @DeleteMapping("/{adapterId}")
    @Operation(summary = "Delete a adapter", description = "Delete a adapter for a given adapter-id", tags = DOCUMENTATION_TAG_ADAPTER)
    @Validated
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> deleteAdapter(@PathVariable @Valid @NotInternalAdapterConstraint String adapterId) throws DbException {
        // A false result is treated as not found, so deleting the same id twice yields 204 and
        // then 404. A DbException is not caught here and propagates to the caller.
        boolean adapterDeleted = adapterService.deleteAdapter(adapterId);
        if (!adapterDeleted) {
            throw new ResourceNotFoundException(String.format("Adapter not found. [AdapterId=%s]", adapterId));
        }
        return ResponseEntity.status(HttpStatus.NO_CONTENT).build();

    }

    /**
     * Handles all exception, which are thrown by this controller in a ResponseEntity.
     * Error codes and description:   
     * HTTP STATUS         Exception
     * 404 NOT FOUND       ResourceNotFoundException
     *
     * @param ex ResourceNotFoundException
     * @return  HTTP error
     */
    @ExceptionHandler(ResourceNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleNotFound(Exception ex) {
        // Logs only the exception message at error level. The response body is the factory's
        // ExceptionDto with status 404, which matches the @ResponseStatus above.
        LOG.error("Adapter not found, {}", ex.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(ex), HttpStatus.NOT_FOUND);
    }

}
