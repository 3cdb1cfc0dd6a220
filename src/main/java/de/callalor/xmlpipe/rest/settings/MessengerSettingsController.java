/*
 * Exposes the whole messenger configuration as one JSON document. A read goes from the stored
 * settings through MessengerConfigurationReader and the DTO factory to the client. A write goes
 * back through the factory's parse into MessengerConfigUpdateManager. Because the reader masks
 * passwords and the update keeps a masked password, a read result can be sent back unchanged.
 */
package de.callalor.xmlpipe.rest.settings;

import de.seldadex.xmlpipe.config.MessengerConfigUpdateManager;

import io.swagger.v3.oas.annotations.Operation;

import javax.annotation.security.RolesAllowed;
import javax.validation.Valid;
import javax.xml.bind.JAXBException;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Handles the messenger settings restful api: all settings are read and written as one
 * {@link MessengerConfigurationDto}; a write runs the actions of the settings that changed.
 */
@RestController
@RequestMapping("/settings")
@Validated
@RolesAllowed({"ROLE_config_administrator", "ROLE_administrator"})
public class MessengerSettingsController {

    // Tag shared by both operations for the API documentation.
    public static final String DOCUMENTATION_TAG_SETTINGS = "Messenger Settings";

    private final MessengerConfigurationReader reader;
    private final MessengerConfigurationDtoFactory factory;
    private final MessengerConfigUpdateManager updateManager;

    public MessengerSettingsController(MessengerConfigurationReader reader, MessengerConfigurationDtoFactory factory,
            MessengerConfigUpdateManager updateManager) {
        this.reader = reader;
        this.factory = factory;
        this.updateManager = updateManager;
    }

    @GetMapping
    @Operation(summary = "Get the messenger settings",
            description = "Returns all settings of the messenger. Stored passwords are returned as '***'.",
            tags = {DOCUMENTATION_TAG_SETTINGS})
    @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
    public ResponseEntity<MessengerConfigurationDto> getSettings() throws JAXBException {
        // The helper-thread count comes from the update manager and is passed into the reader,
        // which takes it as an argument.
        return ResponseEntity.ok(factory.create(reader.read(updateManager.getDatabaseHelperThreads())));
    }

    // Staging and saving run under the update manager's lock (saveAndTriggerOnChangeActions is
    // synchronized on it), so two writes cannot mix their values.
    @PutMapping
    @Operation(summary = "Update the messenger settings",
            description = "Saves all settings of the messenger and applies the changed ones at once "
                    + "(cleanup schedule, time servers, log levels, notification mails, maintenance, ping-all, loopback, "
                    + "listener connection). A password of '***' keeps the stored password. The number of database "
                    + "helper threads takes effect at the next start.",
            tags = {DOCUMENTATION_TAG_SETTINGS})
    public ResponseEntity<Void> updateSettings(@Valid @RequestBody MessengerConfigurationDto settings) throws JAXBException {
        // This method has no @RolesAllowed of its own, so the class-level list applies: operators
        // can read settings but not write them. @Valid has Spring validate the body before this
        // runs, so a body that fails validation is rejected without touching the configuration.
        synchronized (updateManager) {
            // Staging must come before the save, so that the save writes and compares the new
            // values.
            updateManager.updateConfiguration(factory.parse(settings));
            updateManager.saveAndTriggerOnChangeActions();
        }
        // Answers 204 with no body; the saved settings are not echoed back.
        return ResponseEntity.noContent().build();
    }
}
