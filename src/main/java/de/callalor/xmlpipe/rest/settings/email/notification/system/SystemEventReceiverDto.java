/*
 * One recipient of system event mails, with an optional subject and the events it is notified of.
 * MessengerConfigurationEmailNotificationFactory converts it field by field.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.system;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.Email;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.seldadex.xmlpipe.config.SystemEvent;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds an e-mail address notified of system events.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds an e-mail address notified of system events.")
public class SystemEventReceiverDto {

    /**
     * Required, at most 256 characters long and in e-mail syntax.
     */
    @NotNull
    @Size(max = 256)
    @Email
    @TrimmedField
    @Schema(description = "The email address to which the notification email will be sent.")
    private String email;

    @Size(max = 256)
    @Schema(description = "The subject of the notification email.")
    private String subject;

    /**
     * Holds SystemEvent values, which the factory turns into ids with SystemEvent.getId. It needs
     * 1 to 100 entries, none of them null, so an empty list fails validation. It starts as an
     * empty list, so a new object never holds null here.
     */
    @NotNull
    @Size(min = 1, max = 100)
    @Schema(description = "The system events for which notification emails are sent.")
    private List<@NotNull SystemEvent> messageEventIds = new ArrayList<>();
}
