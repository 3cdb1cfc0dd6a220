/*
 * Gathers every section of the messenger configuration into one chainable bean, with each section
 * its own DTO type from the sibling packages. It has no logic of its own: Lombok generates
 * getters, setters that return this, equals, hashCode and toString. No field is initialised, so a
 * new instance has every section null until it is set.
 */
package de.seldadex.xmlpipe.config.model.messenger;

import de.seldadex.xmlpipe.config.model.messenger.archive.XpArchiveDto;
import de.seldadex.xmlpipe.config.model.messenger.authtoken.XpAuthenticationTokenDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpCommunicationDto;
import de.seldadex.xmlpipe.config.model.messenger.database.XpDatabaseDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.XpEmailNotificationDto;
import de.seldadex.xmlpipe.config.model.messenger.listener.XpListenerConnectionDto;
import de.seldadex.xmlpipe.config.model.messenger.logging.XpLoggingDto;
import de.seldadex.xmlpipe.config.model.messenger.maintenance.XpMaintenanceDto;
import de.seldadex.xmlpipe.config.model.messenger.messagequeue.XpMessageQueueDto;
import de.seldadex.xmlpipe.config.model.messenger.partnerregistry.XpPartnerRegistryDto;
import de.seldadex.xmlpipe.config.model.messenger.server.XpServerDto;
import de.seldadex.xmlpipe.config.model.messenger.timeserver.XpTimeServerDto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The whole messenger configuration, one section per field; the authentication token section may be null.
 */
@Data
@Accessors(chain = true)
public class XpMessengerConfigurationDto {

    /**
     * Sections are held by reference, so setting one shares the DTO with the caller rather than
     * copying it.
     */
    private XpDatabaseDto databaseDto;
    private XpArchiveDto archiveDto;
    private XpCommunicationDto communicationDto;
    private XpEmailDto emailDto;
    private XpLoggingDto loggingDto;
    private XpEmailNotificationDto emailNotificationDto;
    private XpMaintenanceDto maintenanceDto;
    private XpMessageQueueDto messageQueueDto;
    private XpPartnerRegistryDto partnerRegistryDto;
    private XpServerDto serverDto;
    private XpTimeServerDto timeServerDto;
    private XpListenerConnectionDto listenerConnectionDto;
    private XpAuthenticationTokenDto authenticationTokenDto;
}
