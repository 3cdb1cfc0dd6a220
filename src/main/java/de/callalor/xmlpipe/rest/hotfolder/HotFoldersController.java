/*
 * Serves REST endpoints under /hotfolders to list, read, create, update and delete hot folder
 * adapter entries kept in a HotFolderConfiguration. Reads look an entry up by adapter id and turn
 * it into a HotFolderDto through HotFolderDtoFactory.create. Create and update go the other way:
 * HotFolderDtoFactory.parse turns the DTO into an object that saves itself. Delete removes the id
 * from the configuration and saves the configuration. A missing id raises
 * ResourceNotFoundException, which this controller's own handler turns into a 404 with an
 * ExceptionDto body.
 */
package de.callalor.xmlpipe.rest.hotfolder;

import de.callalor.xmlpipe.rest.adapter.AdapterAbsenceConstraint;
import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.security.RolesAllowed;
import javax.validation.Valid;
import javax.xml.bind.JAXBException;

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
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/hotfolders")
@Validated
@RolesAllowed({"ROLE_config_administrator", "ROLE_administrator"})
public class HotFoldersController {

    public static final String DOCUMENTATION_TAG = "Hot Folders";

    // The logger name is "Messenger." joined with the Class object's toString, so it reads
    // "Messenger.class " followed by the full class name.
    private final Logger log = LoggerFactory.getLogger("Messenger." + getClass());


    // All three collaborators come in through the constructor and are never reassigned, so every
    // request shares the same configuration instance.
    private final HotFolderConfiguration hotFolderConfiguration;
    private final HotFolderDtoFactory hotFolderDtoFactory;
    private final ExceptionDtoFactory exceptionDtoFactory;

    public HotFoldersController(HotFolderConfiguration hotFolderConfiguration,
                                HotFolderDtoFactory hotFolderDtoFactory,
                                ExceptionDtoFactory exceptionDtoFactory) {
        this.hotFolderConfiguration = hotFolderConfiguration;
        this.hotFolderDtoFactory = hotFolderDtoFactory;
        this.exceptionDtoFactory = exceptionDtoFactory;
    }

    /**
     * Liefert alle konfigurierten HotFolder (Liste von HotFolderAdapter Einträge aus der Adapter Konfiguration).
     *
     * @return Antwort enthält alle Hot Folder Informationen.
     */
    @GetMapping
    @Operation(summary = "Get Hot Folders", description = "Return all Hot Folders Info", tags = {DOCUMENTATION_TAG})
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public ResponseEntity<List<HotFolderDto>> getHotFolders() throws JAXBException {
        List<HotFolderDto> hotFolderInfoList = new ArrayList<>();
        // An id whose lookup returns null is skipped, so the list can be shorter than the id list;
        // with no configured ids the response is 200 with an empty JSON array.
        for(String id : hotFolderConfiguration.getHotFolderIDs()) {
            Optional.ofNullable(hotFolderConfiguration.getHotFolder(id))
                    .map(hotFolderDtoFactory::create)
                    .ifPresent(hotFolderInfoList::add);
        }

        return ResponseEntity.ok(hotFolderInfoList);
    }

    @GetMapping("/{adapterId}")
    @Operation(summary = "Get Hot Folder", description = "Return a single Hot Folders Info", tags = {DOCUMENTATION_TAG})
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Adapter configuration is returned"),
            @ApiResponse(responseCode = "404", description = "Adapter id does not exist")
    })
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public ResponseEntity<HotFolderDto> getHotFolder(@PathVariable String adapterId) throws JAXBException {
        // A null lookup becomes ResourceNotFoundException, which handleNotFound below answers with
        // 404 and an error body instead of an empty 200.
        return Optional.ofNullable(hotFolderConfiguration.getHotFolder(adapterId))
                .map(e -> ResponseEntity.ok(hotFolderDtoFactory.create(e)))
                .orElseThrow(() -> new ResourceNotFoundException(
                        String.format("Hot folder with adapter id %s not found", adapterId)
                ));
    }

    /**
     * Bearbeitet POST für neue HotFolder
     *
     * @return Antwort enthält zuvor eingereichte Daten.
     */
    @PostMapping
    @Operation(summary = "Creates a Hot Folder", description = "Creates a Hot Folder", tags = {DOCUMENTATION_TAG})
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<HotFolderDto> postHotFolder(
            @Valid @RequestBody @AdapterAbsenceConstraint HotFolderDto hotFolderDto) throws JAXBException {
        // The id is registered in the configuration first and only then is the parsed DTO saved;
        // the response echoes the submitted DTO unchanged with status 201.
        hotFolderConfiguration.addHotFolder(hotFolderDto.getAdapterId());
        hotFolderDtoFactory.parse(hotFolderDto).save();

        return ResponseEntity.status(HttpStatus.CREATED).body(hotFolderDto);
    }


    /**
     * Bearbeitet PUT für HotFolder Update
     *
     * @return Antwort ohne Inhalt.
     */
    @PutMapping("/{adapterId}")
    @Operation(summary = "Edit a Hot Folder", description = "Edit a Hot Folder", tags = {DOCUMENTATION_TAG})
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "Adapter configuration is updated"),
            @ApiResponse(responseCode = "404", description = "Adapter id does not exist")
    })
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<HotFolderDto> putHotFolder(@PathVariable String adapterId,
                                                     @Valid @RequestBody HotFolderDto hotFolderDto) throws JAXBException {
        // The path id names the hot folder that is updated; everything else that is saved comes
        // from the body.
        if (hotFolderConfiguration.getHotFolder(adapterId) != null) {
            // setAdapterId is chained, so it returns the DTO; it also changes the request object
            // itself, so a different id in the body is overwritten before parse runs.
            hotFolderDtoFactory.parse(hotFolderDto.setAdapterId(adapterId)).save();
            return ResponseEntity.noContent().build();
        }
        throw new ResourceNotFoundException(String.format("Hot folder with adapter id %s not found", adapterId));
    }


    @DeleteMapping("/{adapterId}")
    @Operation(summary = "Delete an existing hot folder", description = "Delete an existing hot folder adapter or return http not found error when there is no hot folder adapter with the given id", tags = {DOCUMENTATION_TAG})
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "Adapter configuration was deleted"),
            @ApiResponse(responseCode = "404", description = "Adapter id does not exist")
    })
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> deleteHotFolder(@PathVariable("adapterId") String adapterId) throws JAXBException {
        // Unlike create and update, delete saves the configuration object itself rather than an
        // object built by the factory.
        if (hotFolderConfiguration.getHotFolder(adapterId) != null) {
            hotFolderConfiguration.removeHotFolder(adapterId);
            hotFolderConfiguration.save();
            return ResponseEntity.noContent().build();
        }
        throw new ResourceNotFoundException(String.format("Hot folder with adapter id %s not found", adapterId));

    }

    // Applies only to exceptions thrown from this controller; the message is logged at error level
    // and the body comes from ExceptionDtoFactory, with status 404.
    @ExceptionHandler(ResourceNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleNotFound(Exception e) {
        log.error("Resource not found, {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }


}
