/*
 * Holds the messenger's complete settings as one object for the REST layer, made of thirteen
 * section objects. Each section sits in a private field with a getter and a fluent setter that
 * returns this, so a caller can build a full instance in one chained expression. Bean Validation
 * annotations mark twelve sections as required and cascade checks into every section, while the
 * authentication token section may be null. equals and toString cover all thirteen sections, and
 * hashCode covers eleven of them.
 */
package de.callalor.xmlpipe.rest.settings;

import de.callalor.xmlpipe.rest.settings.archive.ArchiveDto;
import de.callalor.xmlpipe.rest.settings.authtoken.AuthenticationTokenDto;
import de.callalor.xmlpipe.rest.settings.communication.CommunicationDto;
import de.callalor.xmlpipe.rest.settings.database.DatabaseDto;
import de.callalor.xmlpipe.rest.settings.email.EmailDto;
import de.callalor.xmlpipe.rest.settings.email.notification.EmailNotificationDto;
import de.callalor.xmlpipe.rest.settings.listener.ListenerConnectionDto;
import de.callalor.xmlpipe.rest.settings.logging.LoggingDto;
import de.callalor.xmlpipe.rest.settings.maintenance.MaintenanceDto;
import de.callalor.xmlpipe.rest.settings.messagequeue.MessageQueueDto;
import de.callalor.xmlpipe.rest.settings.partnerregistry.PartnerRegistryDto;
import de.callalor.xmlpipe.rest.settings.server.ServerDto;
import de.callalor.xmlpipe.rest.settings.timeserver.TimeServerDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * The field constraints below only take effect when a validator is run on an instance. Building or
 * changing an object through the setters checks nothing, so an invalid or incomplete configuration
 * can exist until validation runs.
 */
@Validated
@Schema(description = "Holds the configuration of the messenger.")
public class MessengerConfigurationDto {

    @Schema(description = "The database configuration of the messenger.")
    @NotNull
    @Valid
    private DatabaseDto databaseDto;

    @Schema(description = "The logging configuration of the messenger.")
    @NotNull
    @Valid
    private LoggingDto loggingDto;

    @Schema(description = "The message queue configuration of the messenger.")
    @NotNull
    @Valid
    private MessageQueueDto messageQueueDto;

    @Schema(description = "The partner registry configuration of the messenger.")
    @NotNull
    @Valid
    private PartnerRegistryDto partnerRegistryDto;

    @Schema(description = "The e-mail configuration of the messenger.")
    @NotNull
    @Valid
    private EmailDto emailDto;

    @Schema(description = "The e-mail notification configuration of the messenger.")
    @NotNull
    @Valid
    private EmailNotificationDto emailNotificationDto;

    @Schema(description = "The communication configuration of the messenger.")
    @NotNull
    @Valid
    private CommunicationDto communicationDto;

    @Schema(description = "The time server configuration of the messenger.")
    @NotNull
    @Valid
    private TimeServerDto timeServerDto;

    @Schema(description = "The server configuration of the messenger.")
    @NotNull
    @Valid
    private ServerDto serverDto;

    @Schema(description = "The archive configuration of the messenger.")
    @NotNull
    @Valid
    private ArchiveDto archiveDto;

    @Schema(description = "The maintenance configuration of the messenger.")
    @NotNull
    @Valid
    private MaintenanceDto maintenanceDto;

    @Schema(description = "The listener connection configuration of the messenger.")
    @NotNull
    @Valid
    private ListenerConnectionDto listenerConnectionDto;

    @Schema(description = "The messenger authentication token settings.")
    @Valid
    private AuthenticationTokenDto authenticationTokenDto;

    /**
     * Each getter returns the stored reference itself, not a copy, so a caller who changes the
     * returned section also changes this configuration.
     */
    public DatabaseDto getDatabaseDto() {
        return databaseDto;
    }

    /**
     * Each setter stores the given reference and returns this so that calls can chain, which is
     * how the factory fills a new instance in one expression. No setter checks its argument, so
     * null is accepted here even for sections that validation treats as required.
     */
    public MessengerConfigurationDto setDatabaseDto(final DatabaseDto databaseDto) {
        this.databaseDto = databaseDto;
        return this;
    }

    public LoggingDto getLoggingDto() {
        return loggingDto;
    }

    public MessengerConfigurationDto setLoggingDto(final LoggingDto loggingDto) {
        this.loggingDto = loggingDto;
        return this;
    }

    public MessageQueueDto getMessageQueueDto() {
        return messageQueueDto;
    }

    public MessengerConfigurationDto setMessageQueueDto(final MessageQueueDto messageQueueDto) {
        this.messageQueueDto = messageQueueDto;
        return this;
    }

    public PartnerRegistryDto getPartnerRegistryDto() {
        return partnerRegistryDto;
    }

    public MessengerConfigurationDto setPartnerRegistryDto(final PartnerRegistryDto partnerRegistryDto) {
        this.partnerRegistryDto = partnerRegistryDto;
        return this;
    }

    public EmailDto getEmailDto() {
        return emailDto;
    }

    public MessengerConfigurationDto setEmailDto(final EmailDto emailDto) {
        this.emailDto = emailDto;
        return this;
    }

    public EmailNotificationDto getEmailNotificationDto() {
        return emailNotificationDto;
    }

    public MessengerConfigurationDto setEmailNotificationDto(final EmailNotificationDto emailNotificationDto) {
        this.emailNotificationDto = emailNotificationDto;
        return this;
    }

    public CommunicationDto getCommunicationDto() {
        return communicationDto;
    }

    public MessengerConfigurationDto setCommunicationDto(final CommunicationDto communicationDto) {
        this.communicationDto = communicationDto;
        return this;
    }

    public TimeServerDto getTimeServerDto() {
        return timeServerDto;
    }

    public MessengerConfigurationDto setTimeServerDto(final TimeServerDto timeServerDto) {
        this.timeServerDto = timeServerDto;
        return this;
    }

    public ServerDto getServerDto() {
        return serverDto;
    }

    public MessengerConfigurationDto setServerDto(final ServerDto serverDto) {
        this.serverDto = serverDto;
        return this;
    }

    public ArchiveDto getArchiveDto() {
        return archiveDto;
    }

    public MessengerConfigurationDto setArchiveDto(final ArchiveDto archiveDto) {
        this.archiveDto = archiveDto;
        return this;
    }

    public MaintenanceDto getMaintenanceDto() {
        return maintenanceDto;
    }

    public MessengerConfigurationDto setMaintenanceDto(final MaintenanceDto maintenanceDto) {
        this.maintenanceDto = maintenanceDto;
        return this;
    }

    public ListenerConnectionDto getListenerConnectionDto() {
        return listenerConnectionDto;
    }

    public MessengerConfigurationDto setListenerConnectionDto(final ListenerConnectionDto listenerConnectionDto) {
        this.listenerConnectionDto = listenerConnectionDto;
        return this;
    }

    public AuthenticationTokenDto getAuthenticationTokenDto() {
        return authenticationTokenDto;
    }

    /**
     * This setter follows the same fluent pattern for the only optional section. Passing null is
     * the normal way to leave the authentication token out.
     */
    public MessengerConfigurationDto setAuthenticationTokenDto(final AuthenticationTokenDto authenticationTokenDto) {
        this.authenticationTokenDto = authenticationTokenDto;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The check uses instanceof rather than comparing classes, so an instance of a subclass
        // can compare equal to an instance of this class.
        if (!(o instanceof MessengerConfigurationDto)) return false;
        final MessengerConfigurationDto that = (MessengerConfigurationDto) o;
        // All thirteen sections are compared with Objects.equals, so two null sections count as
        // equal. Each non-null section is compared through its own equals, which means the result
        // is only as precise as those nested implementations.
        return Objects.equals(databaseDto, that.databaseDto) && Objects.equals(loggingDto, that.loggingDto) && Objects.equals(messageQueueDto, that.messageQueueDto) && Objects.equals(partnerRegistryDto, that.partnerRegistryDto) && Objects.equals(emailDto, that.emailDto) && Objects.equals(emailNotificationDto, that.emailNotificationDto) && Objects.equals(communicationDto, that.communicationDto) && Objects.equals(timeServerDto, that.timeServerDto) && Objects.equals(serverDto, that.serverDto) && Objects.equals(archiveDto, that.archiveDto) && Objects.equals(maintenanceDto, that.maintenanceDto) && Objects.equals(listenerConnectionDto, that.listenerConnectionDto) && Objects.equals(authenticationTokenDto, that.authenticationTokenDto);
    }

    /**
     * The hash covers eleven sections and leaves out the listener connection and the
     * authentication token. Every hashed field is also compared in equals, so equal objects still
     * produce equal hashes. Instances that differ only in those two sections get the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(databaseDto, loggingDto, messageQueueDto, partnerRegistryDto, emailDto, emailNotificationDto, communicationDto, timeServerDto, serverDto, archiveDto, maintenanceDto);
    }

    @Override
    public String toString() {
        // The output concatenates all thirteen sections through their own toString, so a null
        // section prints as the text null. The length and detail of the result depend entirely on
        // what the nested objects print.
        return "MessengerConfigurationDto{" +
                "databaseDto=" + databaseDto +
                ", loggingDto=" + loggingDto +
                ", messageQueueDto=" + messageQueueDto +
                ", partnerRegistryDto=" + partnerRegistryDto +
                ", emailDto=" + emailDto +
                ", emailNotificationDto=" + emailNotificationDto +
                ", communicationDto=" + communicationDto +
                ", timeServerDto=" + timeServerDto +
                ", serverDto=" + serverDto +
                ", archiveDto=" + archiveDto +
                ", maintenanceDto=" + maintenanceDto +
                ", listenerConnectionDto=" + listenerConnectionDto +
                ", authenticationTokenDto=" + authenticationTokenDto +
                '}';
    }
}
