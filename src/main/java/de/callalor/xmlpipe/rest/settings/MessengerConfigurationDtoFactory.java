/*
 * Converts the messenger settings in both directions between the REST object and the
 * configuration-model object. It does this by handing each of thirteen sections to its own
 * sub-factory. The constructor receives the sub-factories, refuses nulls, and keeps them in final
 * fields that both conversions share. create reads each section from the model object and sets the
 * converted result on a new REST object, and parse runs the same sub-factories in the opposite
 * direction. Each call builds a new outer object, and the class keeps no other state between
 * calls.
 */
package de.callalor.xmlpipe.rest.settings;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.settings.archive.MessengerConfigurationArchiveFactory;
import de.callalor.xmlpipe.rest.settings.authtoken.AuthenticationTokenFactory;
import de.callalor.xmlpipe.rest.settings.communication.CommunicationSettingsDtoFactory;
import de.callalor.xmlpipe.rest.settings.database.MessengerConfigurationDatabaseFactory;
import de.callalor.xmlpipe.rest.settings.email.MessengerConfigurationEmailFactory;
import de.callalor.xmlpipe.rest.settings.email.notification.MessengerConfigurationEmailNotificationFactory;
import de.callalor.xmlpipe.rest.settings.listener.ListenerConnectionFactory;
import de.callalor.xmlpipe.rest.settings.logging.MessengerConfigurationLoggingFactory;
import de.callalor.xmlpipe.rest.settings.maintenance.MessengerConfigurationMaintenanceFactory;
import de.callalor.xmlpipe.rest.settings.messagequeue.MessengerConfigurationMessageQueueFactory;
import de.callalor.xmlpipe.rest.settings.partnerregistry.PartnerRegistryDtoFactory;
import de.callalor.xmlpipe.rest.settings.server.MessengerConfigurationServerFactory;
import de.callalor.xmlpipe.rest.settings.timeserver.MessengerConfigurationTimeServerFactory;
import de.seldadex.xmlpipe.config.model.messenger.XpMessengerConfigurationDto;

import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * As a Spring component, this class gets its thirteen sub-factories through its single
 * constructor. Each sub-factory must therefore be available as a bean, or the application context
 * cannot create this one.
 */
@Component
public class MessengerConfigurationDtoFactory implements IDtoFactory<MessengerConfigurationDto, XpMessengerConfigurationDto> {

    /**
     * Each field holds the converter for exactly one section and is used by both create and parse.
     * Adding a section means adding a field, a constructor argument, a requireNonNull line, and
     * one line each in create and parse, plus the matching DTO field.
     */
    private final MessengerConfigurationDatabaseFactory databaseFactory;
    private final MessengerConfigurationArchiveFactory archiveFactory;
    private final CommunicationSettingsDtoFactory communicationFactory;
    private final MessengerConfigurationEmailFactory emailFactory;
    private final MessengerConfigurationLoggingFactory loggingFactory;
    private final MessengerConfigurationEmailNotificationFactory emailNotificationFactory;
    private final MessengerConfigurationMaintenanceFactory maintenanceFactory;
    private final MessengerConfigurationMessageQueueFactory messageQueueFactory;
    private final PartnerRegistryDtoFactory partnerRegistryFactory;
    private final MessengerConfigurationServerFactory serverFactory;
    private final MessengerConfigurationTimeServerFactory timeServerFactory;
    private final ListenerConnectionFactory listenerConnectionFactory;
    private final AuthenticationTokenFactory authenticationTokenFactory;

    public MessengerConfigurationDtoFactory(final MessengerConfigurationDatabaseFactory databaseFactory,
                                            final MessengerConfigurationArchiveFactory archiveFactory,
                                            final CommunicationSettingsDtoFactory communicationFactory,
                                            final MessengerConfigurationEmailFactory emailFactory,
                                            final MessengerConfigurationLoggingFactory loggingFactory,
                                            final MessengerConfigurationEmailNotificationFactory emailNotificationFactory,
                                            final MessengerConfigurationMaintenanceFactory maintenanceFactory,
                                            final MessengerConfigurationMessageQueueFactory messageQueueFactory,
                                            final PartnerRegistryDtoFactory partnerRegistryFactory,
                                            final MessengerConfigurationServerFactory serverFactory,
                                            final MessengerConfigurationTimeServerFactory timeServerFactory,
                                            final ListenerConnectionFactory listenerConnectionFactory,
                                            final AuthenticationTokenFactory authenticationTokenFactory) {
        // Each check fails fast with a NullPointerException whose message names the missing
        // sub-factory. This applies even when the factory is built by hand, for example in a test,
        // so create and parse never run with a null converter.
        this.databaseFactory = Objects.requireNonNull(databaseFactory, "MessengerConfigurationDtoFactory requires DatabaseFactory");
        this.archiveFactory = Objects.requireNonNull(archiveFactory, "MessengerConfigurationDtoFactory requires ArchiveFactory");
        this.communicationFactory = Objects.requireNonNull(communicationFactory, "MessengerConfigurationDtoFactory requires CommunicationFactory");
        this.emailFactory = Objects.requireNonNull(emailFactory, "MessengerConfigurationDtoFactory requires EmailFactory");
        this.loggingFactory = Objects.requireNonNull(loggingFactory, "MessengerConfigurationDtoFactory requires LoggingFactory");
        this.emailNotificationFactory = Objects.requireNonNull(emailNotificationFactory, "MessengerConfigurationDtoFactory requires EmailNotificationFactory");
        this.maintenanceFactory = Objects.requireNonNull(maintenanceFactory, "MessengerConfigurationDtoFactory requires MaintenanceFactory");
        this.messageQueueFactory = Objects.requireNonNull(messageQueueFactory, "MessengerConfigurationDtoFactory requires MessageQueueFactory");
        this.partnerRegistryFactory = Objects.requireNonNull(partnerRegistryFactory, "MessengerConfigurationDtoFactory requires PartnerRegistryFactory");
        this.serverFactory = Objects.requireNonNull(serverFactory, "MessengerConfigurationDtoFactory requires ServerFactory");
        this.timeServerFactory = Objects.requireNonNull(timeServerFactory, "MessengerConfigurationDtoFactory requires TimeServerFactory");
        this.listenerConnectionFactory = Objects.requireNonNull(listenerConnectionFactory, "MessengerConfigurationDtoFactory requires ListenerConnectionFactory");
        this.authenticationTokenFactory = Objects.requireNonNull(authenticationTokenFactory, "MessengerConfigurationDtoFactory requires AuthenticationTokenFactory");
    }

    @Override
    public MessengerConfigurationDto create(final XpMessengerConfigurationDto valueObject) {
        // valueObject is dereferenced straight away, so a null argument throws
        // NullPointerException. What happens with a null section depends on the sub-factory it
        // reaches. Each section getter feeds the matching sub-factory, and that result goes to the
        // matching fluent setter. The setter order differs from the DTO's field order, but each
        // setter writes a separate field, so reordering these lines does not change which value
        // lands where.
        return new MessengerConfigurationDto()
                .setDatabaseDto(databaseFactory.create(valueObject.getDatabaseDto()))
                .setArchiveDto(archiveFactory.create(valueObject.getArchiveDto()))
                .setCommunicationDto(communicationFactory.create(valueObject.getCommunicationDto()))
                .setEmailDto(emailFactory.create(valueObject.getEmailDto()))
                .setLoggingDto(loggingFactory.create(valueObject.getLoggingDto()))
                .setEmailNotificationDto(emailNotificationFactory.create(valueObject.getEmailNotificationDto()))
                .setMaintenanceDto(maintenanceFactory.create(valueObject.getMaintenanceDto()))
                .setMessageQueueDto(messageQueueFactory.create(valueObject.getMessageQueueDto()))
                .setPartnerRegistryDto(partnerRegistryFactory.create(valueObject.getPartnerRegistryDto()))
                .setServerDto(serverFactory.create(valueObject.getServerDto()))
                .setTimeServerDto(timeServerFactory.create(valueObject.getTimeServerDto()))
                .setAuthenticationTokenDto(authenticationTokenFactory.create(valueObject.getAuthenticationTokenDto()))
                .setListenerConnectionDto(listenerConnectionFactory.create(valueObject.getListenerConnectionDto()));
    }

    /**
     * parse reverses create, turning each REST section back into its model form through the same
     * sub-factory, and a null argument likewise throws NullPointerException. The validation
     * annotations on the REST object are not checked here. A required section that is missing
     * therefore reaches its sub-factory as null unless a validator has already run on the
     * argument.
     */
    @Override
    public XpMessengerConfigurationDto parse(final MessengerConfigurationDto valueObject) {
        // A new model object is built on every call, and nothing is merged from an existing
        // configuration. Every section of the result therefore comes only from the argument, and a
        // section that is null in the REST object is converted as such.
        return new XpMessengerConfigurationDto()
                .setDatabaseDto(databaseFactory.parse(valueObject.getDatabaseDto()))
                .setArchiveDto(archiveFactory.parse(valueObject.getArchiveDto()))
                .setCommunicationDto(communicationFactory.parse(valueObject.getCommunicationDto()))
                .setEmailDto(emailFactory.parse(valueObject.getEmailDto()))
                .setLoggingDto(loggingFactory.parse(valueObject.getLoggingDto()))
                .setEmailNotificationDto(emailNotificationFactory.parse(valueObject.getEmailNotificationDto()))
                .setMaintenanceDto(maintenanceFactory.parse(valueObject.getMaintenanceDto()))
                .setMessageQueueDto(messageQueueFactory.parse(valueObject.getMessageQueueDto()))
                .setPartnerRegistryDto(partnerRegistryFactory.parse(valueObject.getPartnerRegistryDto()))
                .setServerDto(serverFactory.parse(valueObject.getServerDto()))
                .setTimeServerDto(timeServerFactory.parse(valueObject.getTimeServerDto()))
                .setAuthenticationTokenDto(authenticationTokenFactory.parse(valueObject.getAuthenticationTokenDto()))
                .setListenerConnectionDto(listenerConnectionFactory.parse(valueObject.getListenerConnectionDto()));
    }
}
