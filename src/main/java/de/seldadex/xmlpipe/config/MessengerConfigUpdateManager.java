/*
 * Copies a messenger configuration DTO into the live messenger and server configuration objects,
 * then restarts or notifies only the background tasks whose settings really changed.
 * updateConfiguration splits the DTO into sections and writes each one through messengerConfig or
 * serverConfig. Many of the setters first read the stored value and raise a section's dirty flag
 * only when the new value differs. Those flags are the state shared with
 * saveAndTriggerOnChangeActions, which persists both configurations and then clears each raised
 * flag and runs its action, so callers apply updates first and save afterwards. The database
 * helper-thread count is kept in this object instead: it is read from c3p0.properties at
 * construction and written back on save when it changed.
 */
package de.seldadex.xmlpipe.config;

import de.callalor.xmlpipe.websocket.WebsocketClient;
import de.seldadex.xmlpipe.adapter.pingall.PingAllThread;
import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;
import de.seldadex.xmlpipe.config.model.messenger.XpMessengerConfigurationDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpArchiveDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpMessagePart;
import de.seldadex.xmlpipe.config.model.messenger.authtoken.XpAuthenticationTokenDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpCommunicationDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpFtpProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpHttpProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.database.XpDBDialect;
import de.seldadex.xmlpipe.config.model.messenger.database.XpDatabaseDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailInboundProtocol;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailOutboundProtocol;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.XpEmailNotificationDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.IXpSubjectElement;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementTextDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementVariableDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementXPathDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.system.XpSystemEventReceiverDto;
import de.seldadex.xmlpipe.config.model.messenger.listener.XpListenerConnectionDto;
import de.seldadex.xmlpipe.config.model.messenger.logging.XpLoggingDto;
import de.seldadex.xmlpipe.config.model.messenger.maintenance.XpMaintenanceDto;
import de.seldadex.xmlpipe.config.model.messenger.maintenance.XpMaintenancePeriodDto;
import de.seldadex.xmlpipe.config.model.messenger.messagequeue.XpMessageQueueDto;
import de.seldadex.xmlpipe.config.model.messenger.partnerregistry.XpPartnerRegistryDto;
import de.seldadex.xmlpipe.config.model.messenger.server.XpConnectorDto;
import de.seldadex.xmlpipe.config.model.messenger.server.XpServerDto;
import de.seldadex.xmlpipe.config.model.messenger.server.XpServerProtocol;
import de.seldadex.xmlpipe.config.model.messenger.server.XpService;
import de.seldadex.xmlpipe.config.model.messenger.timeserver.XpTimeServerDto;
import de.seldadex.xmlpipe.cpa.validator.IAgreementValidation;
import de.seldadex.xmlpipe.messenger.ArchiveCleanupThread;
import de.seldadex.xmlpipe.messenger.IMaintenanceManager;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.MaintenanceService;
import de.seldadex.xmlpipe.messenger.database.DBCleanupThread;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.server.ILoggingSystem;
import de.seldadex.xmlpipe.util.ThrowingSupplier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dirty flags are not cleared by updateConfiguration, only by saveAndTriggerOnChangeActions, so
 * several updates applied before one save add up: a flag raised by the first update still triggers
 * its action even if a later update restores the old value.
 */
public class MessengerConfigUpdateManager {
    private static final String C3P0_PROPERTIES_FILE_NAME = "c3p0.properties";
    private static final String PROPERTY_C3P0_HELPER_THREADS = "c3p0.numHelperThreads";
    /**
     * The logger name is prefixed with "Messenger.", so this class logs under that logger
     * hierarchy and not under its bare class name.
     */
    private static final Logger LOG = LogManager.getLogger("Messenger."+MessengerConfigUpdateManager.class.getName());

    private final IMessengerConfig messengerConfig;
    private final IServerConfigBean serverConfig;
    /**
     * Notified together with dbCleanupThread whenever any archive or cleanup setting changes,
     * because archiveSettingsDirty covers both folder and database cleanup values.
     */
    private final ArchiveCleanupThread archiveCleanupThread;
    private final DBCleanupThread dbCleanupThread;
    private final IReferenceDateTask referenceDateTask;
    private final ILoggingSystem loggingSystem;
    private final IMaintenanceManager maintenanceManager;
    private final PingAllThread pingAllThread;
    private final IAgreementValidation agreementValidation;
    private final IMessengerLog messengerLog;

    /**
     * Returns the in-memory count, which holds the file value read at construction or the last
     * value set through setDatabaseHelperThreads, even before a save has written it to
     * c3p0.properties.
     */
    public int getDatabaseHelperThreads() {
        return databaseHelperThreads;
    }

    /**
     * Reconnected on save only when one of the five listener values differs from what
     * messengerConfig held.
     */
    private final WebsocketClient listenerConnector;

    /**
     * Raised only by setDatabaseHelperThreads; on save it causes c3p0.properties to be rewritten
     * with the new count.
     */
    private boolean dbExtendedSettingsDirty;
    /**
     * Raised by any archive folder, message-part, compression or database/file cleanup setter
     * whose value differs from the stored one.
     */
    private boolean archiveSettingsDirty;
    /**
     * Raised by a changed NTP enable flag, sync interval or server list; on save it makes the
     * reference date task update at once.
     */
    private boolean ntpSettingsDirty;
    /**
     * The only setting stored in this object and not in a configuration object; starts from
     * c3p0.properties or the library default.
     */
    private int databaseHelperThreads;
    /**
     * Raised by a changed messenger or JDBC log level in serverConfig; on save the logging system
     * reloads its configuration.
     */
    private boolean logSettingsDirty;
    private boolean maintenanceSettingsDirty;
    /**
     * Raised by a changed ping-all enable flag or interval; on save the ping-all thread is woken.
     */
    private boolean pingAllDirty;
    private boolean loopbackSettingDirty;
    /**
     * Raised by changed send settings, a new message-event receiver or changed subject elements;
     * on save the log channels are reinitialised.
     */
    private boolean emailNotificationDirty;
    /**
     * True if something related to the connection to the listener is dirty (must be restarted)
     */
    private boolean listenerConnectionDirty;

    /**
     * Stores the collaborators and then reads the helper-thread count from c3p0.properties, so a
     * non-numeric value there makes construction fail.
     */
    public MessengerConfigUpdateManager(IMessengerConfig messengerConfig, ArchiveCleanupThread archiveCleanupThread, DBCleanupThread dbCleanupThread, IReferenceDateTask referenceDateTask, IServerConfigBean serverConfigBean, ILoggingSystem loggingSystem, IMaintenanceManager maintenanceManager, PingAllThread pingAllThread, IAgreementValidation agreementValidation, IMessengerLog messengerLog, WebsocketClient listenerConnector) {
        this.messengerConfig = messengerConfig;
        this.archiveCleanupThread = archiveCleanupThread;
        this.dbCleanupThread = dbCleanupThread;
        this.referenceDateTask = referenceDateTask;
        this.serverConfig = serverConfigBean;
        this.loggingSystem = loggingSystem;
        this.maintenanceManager = maintenanceManager;
        this.pingAllThread = pingAllThread;
        this.agreementValidation = agreementValidation;
        this.messengerLog = messengerLog;
        this.listenerConnector = listenerConnector;
        readC3P0properties();
    }

    /**
     * Applies the sections in a fixed order without saving anything. A JAXBException from the
     * email, database or communication section stops the sequence: earlier sections stay applied
     * and later ones are not applied. Only the authentication-token section is skipped when its
     * DTO is null.
     */
    public void updateConfiguration(XpMessengerConfigurationDto configurationDto) throws JAXBException {
        updateArchiveConfiguration(configurationDto.getArchiveDto());
        updateCommunicationConfiguration(configurationDto.getCommunicationDto());
        updateDatabaseConfiguration(configurationDto.getDatabaseDto());
        updateEmailConfiguration(configurationDto.getEmailDto());
        updateLoggingConfiguration(configurationDto.getLoggingDto());
        updateMaintenanceConfiguration(configurationDto.getMaintenanceDto());
        updateEmailNotificationConfiguration(configurationDto.getEmailNotificationDto());
        updateMessageQueueConfiguration(configurationDto.getMessageQueueDto());
        updateServerConfiguration(configurationDto.getServerDto());
        updateTimeServerConfiguration(configurationDto.getTimeServerDto());
        updatePartnerRegistryConfiguration(configurationDto.getPartnerRegistryDto());
        updateListenerConnectionConfiguration(configurationDto.getListenerConnectionDto());
        updateAuthenticationTokenConfiguration(configurationDto.getAuthenticationTokenDto());
    }

    /**
     * A missing token section leaves the random-secret, expiration and IP settings as they are;
     * none of these raises a flag.
     */
    private void updateAuthenticationTokenConfiguration(XpAuthenticationTokenDto authenticationTokenDto) {
        if (authenticationTokenDto != null) {
            messengerConfig.setRandomSecret(authenticationTokenDto.isRandomSecretAtRestart());
            messengerConfig.setJwtExpiration(authenticationTokenDto.getExpiration());
            messengerConfig.setJwtIgnoreIpAddress(authenticationTokenDto.isIgnoreIpAddress());
        }
    }

    /**
     * Each of the five setters compares on its own, and any single difference raises
     * listenerConnectionDirty; the reconnect itself happens only in saveAndTriggerOnChangeActions.
     */
    private void updateListenerConnectionConfiguration(XpListenerConnectionDto listenerConnectionDto) {
        setListenerEnabled(listenerConnectionDto.isEnabled());
        setListenerHost(listenerConnectionDto.getHost());
        setListenerPort(listenerConnectionDto.getPort());
        setListenerSsl(listenerConnectionDto.isUseSsl());
        setNumberOfListenerDataConnections(listenerConnectionDto.getNumberOfDataConnections());
    }

    private void setListenerSsl(boolean useSsl) {
        // Reads the stored value through ThrowingSupplier.unchecked, so the getter can be called
        // inline without its own try block.
        boolean currentValue = ThrowingSupplier.unchecked(messengerConfig::isListenerSSL).get();
        if (useSsl != currentValue) {
            messengerConfig.setListenerSSL(useSsl);
            listenerConnectionDirty = true;
        }
    }

    private void setNumberOfListenerDataConnections(int numberOfDataConnections) {
        int currentValue = ThrowingSupplier.unchecked(messengerConfig::getListenerDataConnectionCount).get();
        if (numberOfDataConnections != currentValue) {
            messengerConfig.setListenerDataConnectionCount(numberOfDataConnections);
            listenerConnectionDirty = true;
        }
    }

    private void setListenerPort(int port) {
        int currentValue = ThrowingSupplier.unchecked(messengerConfig::getListenerPort).get();
        if (port != currentValue) {
            messengerConfig.setListenerPort(port);
            listenerConnectionDirty = true;
        }
    }

    private void setListenerHost(String host) {
        String currentValue = ThrowingSupplier.unchecked(messengerConfig::getListenerHost).get();
        // Objects.equals copes with a null host on either side; two nulls count as unchanged, and
        // null against a value counts as a change.
        if (!Objects.equals(host, currentValue)) {
            messengerConfig.setListenerHost(host);
            listenerConnectionDirty = true;
        }
    }

    private void setListenerEnabled(boolean enabled) {
        boolean currentValue = ThrowingSupplier.unchecked(messengerConfig::isListenerEnabled).get();
        if (enabled != currentValue) {
            messengerConfig.setListenerEnabled(enabled);
            listenerConnectionDirty = true;
        }
    }

    private void updatePartnerRegistryConfiguration(XpPartnerRegistryDto valueObject) {
        try {

            // The presence of the update sub-DTO alone switches registry download on or off. When
            // it is absent, only the flag is set to false; the other download settings below keep
            // their earlier values.
            boolean enableRegistryDownload = valueObject.getPartnerRegistryUpdateDto() != null;
            messengerConfig.setRegistryDownloadEnabled(enableRegistryDownload);

            if (enableRegistryDownload) {
                messengerConfig.setAutomaticAgreementUpdateEnabled(valueObject.getPartnerRegistryUpdateDto().isAutomaticAgreementUpdates());
                messengerConfig.setRegistryCleanUpEnabled(valueObject.getPartnerRegistryUpdateDto().isAutomaticPartnerCleanup());
                messengerConfig.setRegistryPartnerCreationEnabled(valueObject.getPartnerRegistryUpdateDto().isAutomaticPartnerCreation());
                // intValue() narrows the DTO's interval number to an int before it is stored.
                messengerConfig.setRegistryDownloadInterval(valueObject.getPartnerRegistryUpdateDto().getDownloadInterval().intValue());

                if (valueObject.getPartnerRegistryUpdateDto().getAuthenticationDto() != null) {
                    messengerConfig.setRegistryUsername(valueObject.getPartnerRegistryUpdateDto().getAuthenticationDto().getUsername());
                    String password = valueObject.getPartnerRegistryUpdateDto().getAuthenticationDto().getPassword();
                    // The stored password can be null or blank
                    if (!"***".equals(password)
                            || messengerConfig.getRegistryPassword() == null
                            || messengerConfig.getRegistryPassword().isBlank()) {
                        messengerConfig.setRegistryPassword(password);
                    }
                } else {
                    // Without an authentication sub-DTO, the registry credentials are reset to
                    // empty strings and not removed.
                    messengerConfig.setRegistryUsername("");
                    messengerConfig.setRegistryPassword("");
                }
            }

            // The URL counts as unchanged in two cases: both sides are absent (a null DTO URL and
            // an unconfigured registry), or both are present with equal string forms. For example,
            // a null DTO URL while a registry is configured counts as a change, and the URL is set
            // to null.
            boolean registryUrlUnchanged = (valueObject.getRegistryUrl() == null && !messengerConfig.isRegistryConfigured()) ||
                    valueObject.getRegistryUrl() != null && messengerConfig.getRegistryURL() != null && valueObject.getRegistryUrl().toString().equals(messengerConfig.getRegistryURL());

            if (!registryUrlUnchanged) {
                messengerConfig.setRegistryURL(valueObject.getRegistryUrl() != null ? valueObject.getRegistryUrl().toString() : null);
            }

        } catch (JAXBException e) {
            // JAXBException from the config getters and setters is rethrown unchecked, so this
            // section cannot stop updateConfiguration with a checked exception.
            throw new RuntimeException(e);
        }
    }

    private void updateTimeServerConfiguration(XpTimeServerDto timeServerDto) {
        setNtpEnabled(timeServerDto.isEnabled());
        setNtpServerSynchronizeIntervalHours(timeServerDto.getSyncInterval());

        List<String> ntpServers = timeServerDto.getNtpServers();
        // Each server string is wrapped in an NtpServer; an empty DTO list becomes an empty list,
        // which setNtpServers then compares with the stored list.
        List<NtpServer> newServerList = ntpServers.stream().map(NtpServer::new).collect(Collectors.toList());
        setNtpServers(newServerList);
    }

    /**
     * Rebuilds the whole connector list from the DTO on every update, replacing all current
     * connectors. No dirty flag is raised: serverConfig.save() persists the list, and no restart
     * action follows.
     */
    private void updateServerConfiguration(XpServerDto serverDto) {
        List<XpConnectorDto> connectorDtos = serverDto.getConnectorDtos();
        List<ServerSettings> serverSettings = new ArrayList<>(connectorDtos.size());
        for (XpConnectorDto connector : connectorDtos) {
            ServerSettings settings = new ServerSettings();
            // The id is the connector's position counted from one, so the first connector gets "1"
            // and the second "2", whatever ids existed before.
            settings.setId(String.valueOf(serverSettings.size() + 1));
            // Every connector listens on address "*" with the same fixed thread, low-resource and
            // idle-time values; only port, services and protocol come from the DTO.
            settings.setAddress("*");
            settings.setPort(connector.getPort());
            settings.setMinThreads(3);
            settings.setMaxThreads(30);
            settings.setLowResources(20);
            settings.setLowResourcePersistTimeMs(60000);
            settings.setMaxIdleTimeMs(60000);

            // Services are recorded by their enum constant names.
            for (XpService service : connector.getServices()) {
                settings.addService(service.name());
            }

            // Both values are read from the connectors that are current before setConnectors at
            // the end replaces them, so within one call every HTTPS connector gets the same
            // inherited keystore and password.
            String sslPassword = getSslKeyPassword();
            String sslKeystore = getSslKeyStore();
            // HTTPS turns SSL on without requesting or requiring client certificates. The one
            // keystore also serves as trust store, and the one password is used as trust, store
            // and key password.
            if (XpServerProtocol.HTTPS == connector.getProtocol()) {
                settings.setSsl(true);
                settings.setNeedClientCert(false);
                settings.setWantClientCert(false);
                settings.setSslKeystore(sslKeystore);
                settings.setTrustKeystore(sslKeystore);
                settings.setTrustPassword(sslPassword);
                settings.setSslPassword(sslPassword);
                settings.setSslKeyPassword(sslPassword);
            } else {
                settings.setSsl(false);
            }

            serverSettings.add(settings);
        }
        serverConfig.setConnectors(serverSettings);
    }

    private String getSslKeyPassword() {
        // Takes the key password of the first SSL connector found among the map values; with
        // several SSL connectors, the one chosen depends on the map's iteration order.
        Optional<ServerSettings> s = serverConfig.getConnectors().values().stream().filter(ServerSettings::isSsl).findFirst();
        if (s.isPresent()) {
            return s.get().getSslKeyPassword();
        }
        // Fallback used only when no current connector has SSL enabled; the value is returned as a
        // fixed string.
        return "UFhQUFdDDy048iEt9mXAAN1/pTQNdw4Xk+0a+2cwVW2TqmQcykQ=";
    }

    private String getSslKeyStore() {
        Optional<ServerSettings> s = serverConfig.getConnectors().values().stream().filter(ServerSettings::isSsl).findFirst();
        if (s.isPresent()) {
            return s.get().getSslKeystore();
        }
        // Fallback path used when no SSL connector exists; the variable prefix is kept as literal
        // text in the stored value.
        return "$XP_CONFIG_FOLDER/keystore-ssl";
    }

    private void updateMessageQueueConfiguration(XpMessageQueueDto valueObject) {
        // The delivery timeout and retry delay are multiplied by 1000 (for example, 30 becomes
        // 30000), while the two scan intervals are stored unscaled. None of these values raises a
        // dirty flag.
        messengerConfig.setInboundQueueDeliveryTimeout(valueObject.getInboundQueueDeliveryTimeout().intValue() * 1000);
        messengerConfig.setInboundQueueNotificationRetry(valueObject.getInboundQueueNotificationRetry());
        messengerConfig.setInboundQueueRetryDelay(valueObject.getInboundQueueRetryDelay().intValue() * 1000);
        messengerConfig.setInboundQueueScanTime(valueObject.getInboundQueueScanInterval().intValue());
        messengerConfig.setOutboundQueueScanTime(valueObject.getOutboundQueueScanInterval().intValue());
    }

    private void updateEmailNotificationConfiguration(XpEmailNotificationDto emailNotificationDto) {
        // Each cron entry becomes one send setting holding its expression and its maximum number
        // of notifications per mail.
        List<EMailSendSetting> emailSettings = emailNotificationDto.getCronExpressionDtos().stream()
                .map(cron -> new EMailSendSetting(cron.getCronExpression(), cron.getMaxNotificationPerMail()))
                .collect(Collectors.toList());
        // List equality depends on order and on EMailSendSetting equality, so the same entries in
        // a new order still raise the flag. The settings are written whether or not they differ.
        if (!emailSettings.equals(ThrowingSupplier.unchecked(messengerConfig::getEMailSendSettings).get())) {
            emailNotificationDirty = true;
        }
        messengerConfig.setEMailSendSettings(emailSettings);

        List<XpSystemEventReceiverDto> systemEventReceiverDtos = emailNotificationDto.getSystemEventReceiverDtos();
        List<SystemEventReceiver> systemEventReceivers = new ArrayList<>();

        for (XpSystemEventReceiverDto systemEventReceiver : systemEventReceiverDtos) {
            // Event ids are mapped through SystemEvent.getSystemEvent; system event receivers are
            // replaced wholesale and never raise a flag.
            List<SystemEvent> events = systemEventReceiver.getMessageEventIds().stream().map(SystemEvent::getSystemEvent).collect(Collectors.toList());
            systemEventReceivers.add(new SystemEventReceiver(systemEventReceiver.getEmail(), systemEventReceiver.getSubject(), events));
        }

        messengerConfig.setSystemEventReceivers(systemEventReceivers);
        // The old receivers are copied before they are removed, so they stay available for
        // comparison with the incoming ones.
        final List<NotificationReceiver> oldReceivers = new ArrayList<>();
        try {
            oldReceivers.addAll(messengerConfig.getNotificationReceivers());
            // Removes every existing notification receiver by email, so any receiver missing from
            // the DTO is gone after this update.
            oldReceivers
                    .stream()
                    .map(NotificationReceiver::getEmail)
                    .forEach(messengerConfig::removeNotificationReceiver);

        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }

        emailNotificationDto.getMessageEventReceiverDtos()
                .forEach(receiver -> {
                    List<SubjectElement> subjects = receiver.getSubjectElements()
                            .stream()
                            .map(this::mapToSubjectElement)
                            .collect(Collectors.toList());

                    // The old receiver is matched by email. The size check plus containsAll
                    // ignores order, so subjects [A, B] stored and [B, A] incoming do not raise
                    // the flag.
                    final NotificationReceiver oldReceiver = oldReceivers.stream().filter(r -> r.getEmail().equals(receiver.getEmail())).findFirst().orElse(null);
                    if (oldReceiver == null
                            || oldReceiver.getSubjectElements().size() != subjects.size()
                            || !oldReceiver.getSubjectElements().containsAll(subjects)
                    ) {
                        emailNotificationDirty = true;
                    }

                    // Re-adds each receiver with its event ids, HTML-attachment choice and
                    // subjects, whether or not anything changed.
                    messengerConfig.setNotificationCodesForReceiver(receiver.getEmail(), receiver.getMessageEventIds(), receiver.isWithHtmlAttachment(), subjects);
                });
    }

    /**
     * Maps each subject DTO type to its SubjectElement type. Any other type throws
     * IllegalArgumentException. A null element fails every instanceof check and then throws
     * NullPointerException at getClass().
     */
    private SubjectElement mapToSubjectElement(IXpSubjectElement element) {
        if (element instanceof XpSubjectElementTextDto) {
            return new SubjectElement(SubjectElement.TYPE_TEXT, ((XpSubjectElementTextDto) element).getValue());
        } else if (element instanceof XpSubjectElementVariableDto) {
            // A variable element is stored by its XML name and not by its Java constant name.
            return new SubjectElement(SubjectElement.TYPE_VARIABLE, ((XpSubjectElementVariableDto) element).getValue().getXmlName());
        } else if (element instanceof XpSubjectElementXPathDto) {
            return new SubjectElement(SubjectElement.TYPE_XPATH, ((XpSubjectElementXPathDto) element).getValue());
        } else {
            throw new IllegalArgumentException(element.getClass().getName());
        }
    }

    private void updateMaintenanceConfiguration(XpMaintenanceDto maintenanceDto) {
        List<MaintenanceService> maintenanceServices = new ArrayList<>();
        for (XpMaintenancePeriodDto maintenancePeriodDto : maintenanceDto.getMaintenancePeriodDtos()) {
            // The start time is read in the JVM's default time zone and turned into milliseconds
            // through whole epoch seconds, so the sub-second part is dropped; for example, epoch
            // second 1000 becomes 1000000.
            long start = maintenancePeriodDto.getStartDate().atZone(ZoneId.systemDefault()).toInstant().getEpochSecond() * 1000;
            long end = maintenancePeriodDto.getEndDate().atZone(ZoneId.systemDefault()).toInstant().getEpochSecond() * 1000;
            MaintenanceService maintenanceService = new MaintenanceService(start, end, maintenancePeriodDto.isStopDeliveryToAdapters(), maintenancePeriodDto.isStopDeliveryToPartners(), maintenancePeriodDto.isRejectIncomingMessages(), maintenancePeriodDto.isRejectOutgoingMessages());
            maintenanceServices.add(maintenanceService);
        }
        // Whether the maintenance manager restarts depends on the comparison in
        // setMaintenanceServices, which relies on MaintenanceService equality.
        setMaintenanceServices(maintenanceServices);
    }

    private void updateLoggingConfiguration(XpLoggingDto valueObject) {
        // Log levels are compared and stored as the text of their enum constants. The two
        // DB-logging values below are written directly and raise no flag.
        setJDBCLogLevel(valueObject.getJdbcLogLevel().toString());
        setMessengerLogLevel(valueObject.getMessengerLogLevel().toString());
        messengerConfig.setDetailLogOnlyErrors(valueObject.isLogOnlyErrorsInDb());
        messengerConfig.setOkEventAge(valueObject.getOkEventAge());
        
    }

    private void updateEmailConfiguration(XpEmailDto valueObject) throws JAXBException {
        // With inbound settings present, a missing authentication sub-DTO removes the mail
        // authentication. A password of "***" keeps the stored one unless none is stored.
        if (valueObject.getInboundDto() != null) {
            XpAuthenticationDto authenticationDto = valueObject.getInboundDto().getAuthenticationDto();

            if (authenticationDto != null) {
                messengerConfig.setMailServerUser(authenticationDto.getUsername());
                if (!"***".equals(authenticationDto.getPassword()) || messengerConfig.getMailServerPassword() == null) {
                    messengerConfig.setMailServerPassword(authenticationDto.getPassword());
                }
            } else {
                messengerConfig.removeMailAuthentication();
            }

            // The host is stored through its toString() form, and the protocol through its XML
            // name.
            messengerConfig.setMailServerHost(valueObject.getInboundDto().getHost().toString());
            messengerConfig.setMailPollInterval(valueObject.getInboundDto().getInterval());
            messengerConfig.setMailServerProtocol(valueObject.getInboundDto().getProtocol().getXmlName());
            messengerConfig.setMailInboxFolder(valueObject.getInboundDto().getInboxFolderName());
        } else {
            // Without inbound settings, the mailbox values are reset to defaults: empty user,
            // password and host, poll interval 0, IMAPS and folder "INBOX".
            messengerConfig.setMailServerUser("");
            messengerConfig.setMailServerPassword("");
            messengerConfig.setMailServerHost("");
            messengerConfig.setMailPollInterval(0);
            messengerConfig.setMailServerProtocol(XpEmailInboundProtocol.IMAPS.getXmlName());
            messengerConfig.setMailInboxFolder("INBOX");
        }

        if (valueObject.getOutboundDto() != null) {
            messengerConfig.setSmtpServerHost(valueObject.getOutboundDto().getHost().toString());
            messengerConfig.setSmtpServerProtocol(valueObject.getOutboundDto().getProtocol().getXmlName());
            messengerConfig.setSmtpFromAddress(valueObject.getOutboundDto().getFrom());

            if (valueObject.getOutboundDto().getAuthenticationDto() != null) {
                messengerConfig.setSmtpUser(valueObject.getOutboundDto().getAuthenticationDto().getUsername());
                String password = valueObject.getOutboundDto().getAuthenticationDto().getPassword();
                // The same "***" rule as for inbound mail: the incoming password is written unless
                // it is the placeholder and a password is already stored.
                if (!"***".equals(password) || messengerConfig.getSmtpPassword() == null) {
                    messengerConfig.setSmtpPassword(password);
                }
            } else {
                messengerConfig.removeSmtpAuthentication();
            }

        } else {
            // Without outbound settings, the host and sender are cleared, the protocol falls back
            // to SMTPS and the SMTP authentication is removed.
            messengerConfig.setSmtpServerHost("");
            messengerConfig.setSmtpServerProtocol(XpEmailOutboundProtocol.SMTPS.getXmlName());
            messengerConfig.setSmtpFromAddress("");

            messengerConfig.removeSmtpAuthentication();
        }
    }

    private void updateDatabaseConfiguration(XpDatabaseDto valueObject) throws JAXBException {
        if (valueObject.getAuthenticationDto() != null) {
            messengerConfig.setDatabaseUser(valueObject.getAuthenticationDto().getUsername());
            String password = valueObject.getAuthenticationDto().getPassword();
            // Here only a null stored password lets "***" be written; a blank stored password is
            // kept.
            if (!"***".equals(password) || messengerConfig.getDatabasePassword() == null) {
                messengerConfig.setDatabasePassword(password);
            }
        } else {
            messengerConfig.removeDatabaseAuthentication();
        }

        // The dialect is translated to its backend value; a custom dialect name passes through
        // unchanged.
        messengerConfig.setDatabaseDialect(getDatabaseDialectBackendValue(valueObject.getDialect()));
        messengerConfig.setDatabaseConnectionTimeout(valueObject.getConnectionTimeout().intValue());
        messengerConfig.setDatabaseMinConnections(valueObject.getMinConnections());
        messengerConfig.setDatabaseMaxConnections(valueObject.getMaxConnections());
        messengerConfig.setDatabaseDriver(valueObject.getDriverClassname());
        messengerConfig.setDatabaseURL(valueObject.getUrl());
        // The helper-thread count goes into this object, not messengerConfig, and reaches
        // c3p0.properties only when saved.
        setDatabaseHelperThreads(valueObject.getNumberOfHelperThreads());
    }

    /**
     * Maps a known XpDBDialect constant name to that constant's XML name and returns any other
     * string as given, for example a custom dialect class name. A null argument makes valueOf
     * throw NullPointerException, which this catch does not handle.
     */
    static String getDatabaseDialectBackendValue(String databaseDialectString) {
        try {
            return XpDBDialect.valueOf(databaseDialectString).getXmlName();
        } catch (IllegalArgumentException e) {
            // the database dialect is a custom one!
            return databaseDialectString;
        }
    }

    private void updateCommunicationConfiguration(XpCommunicationDto communicationDto) throws JAXBException {
        XpFtpProxyConfigDto ftpProxyConfigDto = communicationDto.getFtpProxyConfigDto();

        // Without FTP proxy settings, the whole FTP proxy configuration is removed; with them, a
        // missing authentication sub-DTO removes only the credentials.
        if (ftpProxyConfigDto != null) {
            messengerConfig.setFtpProxyHost(ftpProxyConfigDto.getHost());
            messengerConfig.setFtpProxyPort(ftpProxyConfigDto.getPort());

            XpAuthenticationDto authenticationDto = ftpProxyConfigDto.getAuthenticationDto();
            if (authenticationDto != null) {
                if (!"***".equals(authenticationDto.getPassword()) || messengerConfig.getFtpProxyPassword() == null) {
                    messengerConfig.setFtpProxyPassword(authenticationDto.getPassword());
                }
                messengerConfig.setFtpProxyUser(authenticationDto.getUsername());
            } else {
                messengerConfig.removeFtpProxyAuthentication();
            }
        } else {
            messengerConfig.removeFtpProxyConfig();
        }

        XpHttpProxyConfigDto httpProxyConfigDto = communicationDto.getHttpProxyConfigDto();

        // Without HTTP proxy settings, only host, port and authentication are reset; the NT domain
        // and bypass list keep their earlier values.
        if (httpProxyConfigDto != null) {
            messengerConfig.setProxyHost(httpProxyConfigDto.getHost());
            messengerConfig.setProxyDomain(httpProxyConfigDto.getNtDomain());
            messengerConfig.setProxyPort(httpProxyConfigDto.getPort());

            XpAuthenticationDto authenticationDto = httpProxyConfigDto.getAuthenticationDto();
            if (authenticationDto != null) {
                messengerConfig.setProxyUser(authenticationDto.getUsername());
                // The "***" placeholder keeps the stored proxy password unless none is stored yet.
                if (!"***".equals(authenticationDto.getPassword()) || messengerConfig.getProxyPassword() == null) {
                    messengerConfig.setProxyPassword(authenticationDto.getPassword());
                }
            } else {
                messengerConfig.removeHttpProxyAuthentication();
            }

            messengerConfig.setProxyBypassList(httpProxyConfigDto.getBypassProxyFor());
        } else {
            messengerConfig.setProxyHost("");
            messengerConfig.setProxyPort(0);
            messengerConfig.removeHttpProxyAuthentication();
        }

        messengerConfig.setMessageIdDomain(communicationDto.getMessageIdDomain());
        // Both retransmission defaults come from a required sub-DTO; these general communication
        // values raise no dirty flag.
        messengerConfig.setDefaultRetransmissionRetryInterval(communicationDto.getRetransmissionDto().getRetryInterval());
        messengerConfig.setDefaultRetransmissionRetries(communicationDto.getRetransmissionDto().getNumberOfRetries());
        messengerConfig.setSSLCertificateCheck(communicationDto.isCheckSslServerCert());
        messengerConfig.setRequeueFailedMessages(communicationDto.isRequeueFailedMessages());

        // Only the loopback and ping-all values go through comparing setters, so only they can
        // trigger agreement validation or a ping-all wake-up on save.
        setLoopbackEnabled(communicationDto.isAllowLoopback());
        setPingAllEnabled(communicationDto.getPingAllDto().isPingAll());
        setPingAllInterval(communicationDto.getPingAllDto().getPingAllInterval());
    }

    private void updateArchiveConfiguration(XpArchiveDto archiveDto) {
        setArchiveFolder(archiveDto.getArchiveFolder());
        setArchiveFailedFolder(archiveDto.getArchiveFailedFolder());
        // Each archive flag is true exactly when its part is in the DTO's message-part collection;
        // a missing part switches that flag off.
        setArchivePayload(archiveDto.getMessageParts().contains(XpMessagePart.PAYLOAD));
        setArchiveSignature(archiveDto.getMessageParts().contains(XpMessagePart.SIGNATURE));
        setArchiveAttachments(archiveDto.getMessageParts().contains(XpMessagePart.ATTACHMENT));
        setArchiveCertificate(archiveDto.getMessageParts().contains(XpMessagePart.CERTIFICATE));
        setArchiveBackendEnvelope(archiveDto.getMessageParts().contains(XpMessagePart.BACKEND_ENVELOPE));
        setArchivePackagingEnvelope(archiveDto.getMessageParts().contains(XpMessagePart.PACKAGING_ENVELOPE));
        setArchiveCompression(archiveDto.isUseZipCompression());

        setDeleteDatabase(archiveDto.getDatabaseCleanup().isCleanupEnabled());
        // The cleanup time is formatted as 24-hour "HH:mm:ss" text, so 2:05 PM becomes "14:05:00",
        // and is compared as text with the stored value.
        setDatabaseCleanUpTime(archiveDto.getCleanupTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        setDatabaseMaxAge(archiveDto.getDatabaseCleanup().getMaxAge());

        setDeleteFiles(archiveDto.getFilesystemCleanup().isCleanupEnabled());
        setFileMaxAge(archiveDto.getFilesystemCleanup().getMaxAge());

    }

    /**
     * The incoming value is the receiver of equals, so a null folder throws NullPointerException,
     * while a stored null with a non-null argument counts as a change.
     */
    public void setArchiveFolder(String archiveFolder) {
        String currentValue = ThrowingSupplier.unchecked(messengerConfig::getArchiveFolder).get();
        if (!archiveFolder.equals(currentValue)) {
            messengerConfig.setArchiveFolder(archiveFolder);
            archiveSettingsDirty = true;
        }
    }

    public void setArchiveFailedFolder(String archiveFailedFolder) {
        String currentValue = ThrowingSupplier.unchecked(messengerConfig::getArchiveFailedFolder).get();
        if (!archiveFailedFolder.equals(currentValue)) {
            messengerConfig.setArchiveFailedFolder(archiveFailedFolder);
            archiveSettingsDirty = true;
        }
    }

    public void setArchiveBackendEnvelope(boolean archiveBackendEnvelope) {
        boolean currentValue = ThrowingSupplier.unchecked(messengerConfig::isArchiveBackendEnvelope).get();
        if (archiveBackendEnvelope != currentValue) {
            messengerConfig.setArchiveBackendEnvelope(archiveBackendEnvelope);
            archiveSettingsDirty = true;
        }
    }

    public void setArchiveCompression(boolean archiveCompression) {
        boolean currentValue = ThrowingSupplier.unchecked(messengerConfig::isArchiveCompression).get();
        if (archiveCompression != currentValue) {
            messengerConfig.setArchiveCompression(archiveCompression);
            archiveSettingsDirty = true;
        }
    }

    public void setArchiveCertificate(boolean archiveCertificate) {
        boolean currentValue = ThrowingSupplier.unchecked(messengerConfig::isArchiveCertificate).get();
        if (archiveCertificate != currentValue) {
            messengerConfig.setArchiveCertificate(archiveCertificate);
            archiveSettingsDirty = true;
        }
    }

    public void setArchivePackagingEnvelope(boolean archivePackagingEnvelope) {
        // The packaging envelope flag is stored and read under the EbXml property of
        // messengerConfig.
        boolean currentValue = ThrowingSupplier.unchecked(messengerConfig::isArchiveEbXml).get();
        if (archivePackagingEnvelope != currentValue) {
            messengerConfig.setArchiveEbXml(archivePackagingEnvelope);
            archiveSettingsDirty = true;
        }
    }


    public void setArchivePayload(boolean archivePayload) {
        boolean currentValue = ThrowingSupplier.unchecked(messengerConfig::isArchivePayload).get();
        if (archivePayload != currentValue) {
            messengerConfig.setArchivePayload(archivePayload);
            archiveSettingsDirty = true;
        }
    }

    public void setArchiveSignature(boolean archiveSignature) {
        boolean currentValue = ThrowingSupplier.unchecked(messengerConfig::isArchiveSignature).get();
        if (archiveSignature != currentValue) {
            messengerConfig.setArchiveSignature(archiveSignature);
            archiveSettingsDirty = true;
        }
    }

    public void setArchiveAttachments(boolean archiveAttachments) {
        boolean currentValue = ThrowingSupplier.unchecked(messengerConfig::isArchiveAttachments).get();
        if (archiveAttachments != currentValue) {
            messengerConfig.setArchiveAttachments(archiveAttachments);
            archiveSettingsDirty = true;
        }
    }

    public void setDatabaseCleanUpTime(String databaseCleanUpTime) {
        String currentValue = ThrowingSupplier.unchecked(messengerConfig::getDatabaseCleanupTimeAsString).get();
        // The comparison is on text, so a stored time in any form other than "HH:mm:ss" counts as
        // changed even when it names the same time.
        if (!databaseCleanUpTime.equals(currentValue)) {
            messengerConfig.setDatabaseCleanUpTime(databaseCleanUpTime);
            archiveSettingsDirty = true;
        }
    }

    public void setDatabaseMaxAge(int databaseMaxAge) {
        int currentValue = ThrowingSupplier.unchecked(messengerConfig::getDatabaseMaxAge).get();
        if (databaseMaxAge != currentValue) {
            messengerConfig.setDatabaseMaxAge(databaseMaxAge);
            archiveSettingsDirty = true;
        }
    }

    public void setFileMaxAge(int fileMaxAge) {
        int currentValue = ThrowingSupplier.unchecked(messengerConfig::getFileMaxAge).get();
        if (fileMaxAge != currentValue) {
            messengerConfig.setFileMaxAge(fileMaxAge);
            archiveSettingsDirty = true;
        }
    }

    public void setDeleteDatabase(boolean deleteDatabase) {
        boolean currentValue = ThrowingSupplier.unchecked(messengerConfig::isDeleteDatabase).get();
        if (deleteDatabase != currentValue) {
            messengerConfig.setDeleteDatabase(deleteDatabase);
            archiveSettingsDirty = true;
        }
    }

    public void setDeleteFiles(boolean deleteFiles) {
        boolean currentValue = ThrowingSupplier.unchecked(messengerConfig::isDeleteFiles).get();
        if (deleteFiles != currentValue) {
            messengerConfig.setDeleteFiles(deleteFiles);
            archiveSettingsDirty = true;
        }
    }

    public void setNtpServerSynchronizeIntervalHours(int intervalHours) {
        int currentValue = ThrowingSupplier.unchecked(messengerConfig::getNtpServerSynchronizeIntervalHours).get();
        if (intervalHours != currentValue) {
            messengerConfig.setNtpServerSynchronizeIntervalHours(intervalHours);
            ntpSettingsDirty = true;
        }
    }

    public void setNtpServers(List<NtpServer> ntpServerList) {
        List<NtpServer> currentValue = ThrowingSupplier.unchecked(messengerConfig::getNtpServers).get();

        // The size check plus containsAll ignores order, so stored [a, b] and incoming [b, a]
        // count as unchanged; this relies on NtpServer equality.
        if (currentValue.size() != ntpServerList.size() || !currentValue.containsAll(ntpServerList)) {
            messengerConfig.setNtpServers(ntpServerList);
            ntpSettingsDirty = true;
        }
    }

    public void setNtpEnabled(boolean enabled) {
        boolean currentValue = ThrowingSupplier.unchecked(messengerConfig::isNtpEnabled).get();
        if (enabled != currentValue) {
            messengerConfig.setNtpEnabled(enabled);
            ntpSettingsDirty = true;
        }
    }

    public void setDatabaseHelperThreads(int numberOfThreads) {
        // Compares with the in-memory field, which starts from c3p0.properties; messengerConfig is
        // not involved.
        if (numberOfThreads != databaseHelperThreads) {
            dbExtendedSettingsDirty = true;
            databaseHelperThreads = numberOfThreads;
        }
    }

    public void setMessengerLogLevel(String logLevel) {
        String currentValue = ThrowingSupplier.unchecked(serverConfig::getMessengerLogLevel).get();
        // A null level throws NullPointerException here, because the incoming value is the
        // receiver of equals.
        if (!logLevel.equals(currentValue)) {
            serverConfig.setMessengerLogLevel(logLevel);
            logSettingsDirty = true;
        }
    }

    public void setJDBCLogLevel(String logLevel) {
        String currentValue = ThrowingSupplier.unchecked(serverConfig::getJDBCLogLevel).get();
        if (!logLevel.equals(currentValue)) {
            serverConfig.setJDBCLogLevel(logLevel);
            logSettingsDirty = true;
        }
    }

    public void setMaintenanceServices(List<MaintenanceService> maintenanceServices) {
        List<MaintenanceService> currentValue = ThrowingSupplier.unchecked(messengerConfig::getMaintenanceServices).get();
        // The comparison ignores order: the same periods in a new order do not restart the
        // maintenance manager.
        if (maintenanceServices.size() != currentValue.size() || !currentValue.containsAll(maintenanceServices)) {
            messengerConfig.setMaintenanceServices(maintenanceServices);
            maintenanceSettingsDirty = true;
        }
    }

    public void setPingAllInterval(int pingAllInterval) {
        int currentValue = ThrowingSupplier.unchecked(messengerConfig::getPingAllInterval).get();
        if (pingAllInterval != currentValue) {
            messengerConfig.setPingAllInterval(pingAllInterval);
            pingAllDirty = true;
        }
    }

    public void setPingAllEnabled(boolean enabled) {
        boolean currentValue = ThrowingSupplier.unchecked(messengerConfig::isPingAllEnabled).get();
        if (enabled != currentValue) {
            messengerConfig.setPingAllEnabled(enabled);
            pingAllDirty = true;
        }
    }


    /**
     * A change here makes saveAndTriggerOnChangeActions validate all agreements for loopback.
     */
    public void setLoopbackEnabled(boolean enabled) {
        boolean currentValue = ThrowingSupplier.unchecked(messengerConfig::isLoopback).get();
        if (enabled != currentValue) {
            messengerConfig.setLoopback(enabled);
            loopbackSettingDirty = true;
        }
    }

    /**
     * Writes a fresh Properties object that holds only the helper-thread key, so any other entries
     * in the file are not kept. Works only when the classpath resource resolves to a file URI. A
     * missing resource, a resource inside a jar or an I/O error is logged and otherwise ignored.
     */
    private void updateC3P0properties(int numberOfHelperThreads) {
        Properties ps = new Properties();
        try {

            // Resolves the file through the class loader, so the file written is the same resource
            // that readC3P0properties loaded at construction.
            URL url = this.getClass().getClassLoader().getResource(C3P0_PROPERTIES_FILE_NAME);
            if (url != null) {
                File propertiesFile = new File(url.toURI());

                ps.setProperty(PROPERTY_C3P0_HELPER_THREADS, String.valueOf(numberOfHelperThreads));

                try (FileOutputStream fos = new FileOutputStream(propertiesFile)) {
                    ps.store(fos, null);
                }
            } else {
                LOG.warn("could not update C3P0 properties file, because it does not exist.");
            }
        } catch (IOException | URISyntaxException | IllegalArgumentException ioe) {
            LOG.warn("could not update C3P0 properties file." + ioe);
        }
    }


    private void readC3P0properties() {
        Properties ps = new Properties();
        // try-with-resources accepts a null stream and skips close for it, so a missing resource
        // reaches the warning and not an exception.
        try (InputStream fis = this.getClass().getClassLoader().getResourceAsStream(C3P0_PROPERTIES_FILE_NAME)) {
                if (fis != null) {
                    ps.load(fis);
                }else{
                    LOG.warn("c3p0.properties file not found. using default values.");
                }
        } catch (IOException ioe) {
            LOG.warn("could not load C3P0 properties file." + ioe);
        }

        // Falls back to the default count when the file or the key is missing. A non-numeric value
        // throws NumberFormatException out of the constructor.
        databaseHelperThreads = Integer.parseInt(ps.getProperty(PROPERTY_C3P0_HELPER_THREADS, String.valueOf(C3p0PropertiesFile.DEFAULT_HELPER_THREADS)));
    }

    /**
     * Persists both configurations before running any action, so a JAXBException from update() or
     * save() leaves every flag raised for the next call. Each flag is cleared before its action
     * runs, so an action that throws does not run again on the next save; synchronized stops two
     * saves from handling the same flag at once.
     */
    public synchronized void saveAndTriggerOnChangeActions() throws JAXBException {


        messengerConfig.update();
        serverConfig.save();

        if (archiveSettingsDirty) {
            archiveSettingsDirty = false;
            // The archive and database cleanup threads are both told about the change.
            archiveCleanupThread.onChange();
            dbCleanupThread.onChange();
        }

        if (ntpSettingsDirty) {
            ntpSettingsDirty = false;
            try {
                referenceDateTask.updateNow();
            } catch (InterruptedException e) {
                // Restores the interrupt status and carries on, so the flags below are still
                // processed after an interrupted NTP update.
                Thread.currentThread().interrupt();
            }
        }

        if (dbExtendedSettingsDirty) {
            dbExtendedSettingsDirty = false;
            // Writes the current in-memory count, which may have been set by several updates since
            // the last save.
            updateC3P0properties(databaseHelperThreads);
        }

        if (logSettingsDirty) {
            logSettingsDirty = false;
            // Log level changes have already been saved through serverConfig.save(), so the
            // logging system reloads from the persisted values.
            loggingSystem.updateLogConfig();
        }

        // Set only by a new receiver, changed subject elements or changed send settings in
        // updateEmailNotificationConfiguration.
        if(emailNotificationDirty){
            emailNotificationDirty = false;
            // Reinitialises the log channels so that changed send settings or receivers are used.
            messengerLog.reinitLogChannels();
        }
        if (maintenanceSettingsDirty) {
            maintenanceSettingsDirty = false;
            // Restarts the maintenance manager only when the maintenance periods differ from the
            // stored ones.
            maintenanceManager.restart();
        }
        if (pingAllDirty) {
            pingAllDirty = false;
            // Wakes the ping-all thread so that a changed interval or enable flag is used at once.
            pingAllThread.wakeUpPingAll();
        }

        if (loopbackSettingDirty) {
            loopbackSettingDirty = false;
            // Revalidates all agreements for loopback after the loopback setting changes.
            agreementValidation.validateAllAgreementsForLoopback();
        }

        if (listenerConnectionDirty) {
            listenerConnectionDirty = false;
            // Reconnects to the listener after any change to its enable flag, host, port, SSL use
            // or data-connection count.
            listenerConnector.reconnect();
        }
    }

}
