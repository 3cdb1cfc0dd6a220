/*
 * Reads every messenger setting from the stored messenger and server configuration and assembles
 * them into one nested configuration object, with one private reader per section. read is the only
 * entry point: it calls the section readers and fills the smaller sections inline. The section
 * readers share the authentication, isBlank and conversion helpers. Optional parts such as
 * proxies, mail servers, credentials and partner-registry updates come back as null when their key
 * value is blank or their flag is off.
 */
package de.callalor.xmlpipe.rest.settings;

import java.net.URI;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.springframework.stereotype.Component;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.NotificationReceiver;
import de.seldadex.xmlpipe.config.NtpServer;
import de.seldadex.xmlpipe.config.ServerSettings;
import de.seldadex.xmlpipe.config.SubjectElement;
import de.seldadex.xmlpipe.config.SystemEvent;
import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;
import de.seldadex.xmlpipe.config.model.messenger.XpMessengerConfigurationDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpArchiveDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpCleanupDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpMessagePart;
import de.seldadex.xmlpipe.config.model.messenger.authtoken.XpAuthenticationTokenDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpCommunicationDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpFtpProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpHttpProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpPingAllDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpRetransmissionDto;
import de.seldadex.xmlpipe.config.model.messenger.database.XpDBDialect;
import de.seldadex.xmlpipe.config.model.messenger.database.XpDatabaseDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailInboundDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailInboundProtocol;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailOutboundDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailOutboundProtocol;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.XpCronExpressionDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.XpEmailNotificationDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.IXpSubjectElement;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpMessageEventReceiverDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementTextDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementVariableDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementXPathDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectVariable;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.system.XpSystemEventReceiverDto;
import de.seldadex.xmlpipe.config.model.messenger.listener.XpListenerConnectionDto;
import de.seldadex.xmlpipe.config.model.messenger.logging.XpLogLevel;
import de.seldadex.xmlpipe.config.model.messenger.logging.XpLoggingDto;
import de.seldadex.xmlpipe.config.model.messenger.maintenance.XpMaintenanceDto;
import de.seldadex.xmlpipe.config.model.messenger.maintenance.XpMaintenancePeriodDto;
import de.seldadex.xmlpipe.config.model.messenger.messagequeue.XpMessageQueueDto;
import de.seldadex.xmlpipe.config.model.messenger.partnerregistry.XpPartnerRegistryDto;
import de.seldadex.xmlpipe.config.model.messenger.partnerregistry.XpPartnerRegistryUpdateDto;
import de.seldadex.xmlpipe.config.model.messenger.server.XpConnectorDto;
import de.seldadex.xmlpipe.config.model.messenger.server.XpServerDto;
import de.seldadex.xmlpipe.config.model.messenger.server.XpServerProtocol;
import de.seldadex.xmlpipe.config.model.messenger.server.XpService;
import de.seldadex.xmlpipe.config.model.messenger.timeserver.XpTimeServerDto;

/**
 * Builds the {@link XpMessengerConfigurationDto} of the stored settings, the reverse of what
 * MessengerConfigUpdateManager.updateConfiguration writes, so that writing it back changes nothing. Stored
 * passwords are shown as "***", the value that keeps them.
 */
@Component
public class MessengerConfigurationReader {

    /**
     * The constant is package-visible, so other classes in this package can compare against the
     * same mask. Every non-blank stored password reads back as this string.
     */
    static final String KEEP_PASSWORD = "***";

    /**
     * Source of all settings except the two log levels and the server connectors.
     */
    private final IMessengerConfig config;
    /**
     * Source of the JDBC and messenger log levels and of the server connectors.
     */
    private final IServerConfigBean serverConfig;

    public MessengerConfigurationReader(IMessengerConfig config, IServerConfigBean serverConfig) {
        this.config = config;
        this.serverConfig = serverConfig;
    }

    /**
     * @param databaseHelperThreads the helper-thread count, which lives only in c3p0.properties
     */
    public XpMessengerConfigurationDto read(int databaseHelperThreads) throws JAXBException {
        // The sections do not depend on one another, so the order of these setters does not
        // matter, and a JAXBException from any section reader aborts the whole read. The inbound
        // delivery timeout and retry delay are divided by 1000, so a stored 30000 reads as 30,
        // while both scan intervals pass unchanged. Time servers are reduced to their server names
        // in stored order.
        return new XpMessengerConfigurationDto()
                .setDatabaseDto(readDatabase(databaseHelperThreads))
                .setArchiveDto(readArchive())
                .setCommunicationDto(readCommunication())
                .setEmailDto(readEmail())
                .setLoggingDto(new XpLoggingDto()
                        .setJdbcLogLevel(logLevel(serverConfig.getJDBCLogLevel()))
                        .setMessengerLogLevel(logLevel(serverConfig.getMessengerLogLevel()))
                        .setLogOnlyErrorsInDb(config.isDetailLogOnlyErrors())
                        .setOkEventAge(config.getOkEventAge()))
                .setEmailNotificationDto(readEmailNotification())
                .setMaintenanceDto(readMaintenance())
                .setMessageQueueDto(new XpMessageQueueDto()
                        .setInboundQueueDeliveryTimeout(config.getInboundQueueDeliveryTimeout() / 1000)
                        .setInboundQueueNotificationRetry(config.getInboundQueueNotificationRetry())
                        .setInboundQueueRetryDelay(config.getInboundQueueRetryDelay() / 1000)
                        .setInboundQueueScanInterval(config.getInboundQueueScanTime())
                        .setOutboundQueueScanInterval(config.getOutboundQueueScanTime()))
                .setPartnerRegistryDto(readPartnerRegistry())
                .setServerDto(readServer())
                .setTimeServerDto(new XpTimeServerDto()
                        .setEnabled(config.isNtpEnabled())
                        .setSyncInterval(config.getNtpServerSynchronizeIntervalHours())
                        .setNtpServers(config.getNtpServers().stream().map(NtpServer::getServer).collect(Collectors.toList())))
                .setListenerConnectionDto(new XpListenerConnectionDto()
                        .setEnabled(config.isListenerEnabled())
                        .setHost(config.getListenerHost())
                        .setPort(config.getListenerPort())
                        .setUseSsl(config.isListenerSSL())
                        .setNumberOfDataConnections(config.getListenerDataConnectionCount()))
                .setAuthenticationTokenDto(new XpAuthenticationTokenDto()
                        .setRandomSecretAtRestart(config.isRandomSecret())
                        .setExpiration(config.getJwtExpiration())
                        .setIgnoreIpAddress(config.isJwtIgnoreIpAddress()));
    }

    /**
     * The dialect goes through dialectName, so a known stored value appears as its enum name. The
     * number of helper threads comes from the argument, not from the configuration.
     */
    private XpDatabaseDto readDatabase(int databaseHelperThreads) throws JAXBException {
        return new XpDatabaseDto()
                .setDialect(dialectName(config.getDatabaseDialect()))
                .setDriverClassname(config.getDatabaseDriver())
                .setUrl(config.getDatabaseURL())
                .setAuthenticationDto(authentication(config.getDatabaseUser(), config.getDatabasePassword()))
                .setMinConnections(config.getDatabaseMinConnections())
                .setMaxConnections(config.getDatabaseMaxConnections())
                .setConnectionTimeout(config.getDatabaseConnectionTimeout())
                .setNumberOfHelperThreads(databaseHelperThreads);
    }

    private XpArchiveDto readArchive() throws JAXBException {
        // The EnumSet starts empty, so only parts whose archive flag is set appear, and they
        // iterate in enum order regardless of the order of these calls. With every flag off the
        // set stays empty.
        Set<XpMessagePart> parts = EnumSet.noneOf(XpMessagePart.class);
        addIf(parts, config.isArchivePayload(), XpMessagePart.PAYLOAD);
        addIf(parts, config.isArchiveSignature(), XpMessagePart.SIGNATURE);
        addIf(parts, config.isArchiveAttachments(), XpMessagePart.ATTACHMENT);
        addIf(parts, config.isArchiveCertificate(), XpMessagePart.CERTIFICATE);
        addIf(parts, config.isArchiveBackendEnvelope(), XpMessagePart.BACKEND_ENVELOPE);
        addIf(parts, config.isArchiveEbXml(), XpMessagePart.PACKAGING_ENVELOPE);
        // A blank time means no cleanup time and maps to null. Otherwise LocalTime.parse needs ISO
        // form such as 02:30 or 02:30:15 and throws DateTimeParseException for anything else.
        String cleanupTime = config.getDatabaseCleanupTimeAsString();
        // Database and filesystem cleanup each get their own enabled flag and maximum age.
        return new XpArchiveDto()
                .setArchiveFolder(config.getArchiveFolder())
                .setArchiveFailedFolder(config.getArchiveFailedFolder())
                .setMessageParts(parts)
                .setUseZipCompression(config.isArchiveCompression())
                .setCleanupTime(isBlank(cleanupTime) ? null : LocalTime.parse(cleanupTime))
                .setDatabaseCleanup(new XpCleanupDto().setCleanupEnabled(config.isDeleteDatabase()).setMaxAge(config.getDatabaseMaxAge()))
                .setFilesystemCleanup(new XpCleanupDto().setCleanupEnabled(config.isDeleteFiles()).setMaxAge(config.getFileMaxAge()));
    }

    private XpCommunicationDto readCommunication() throws JAXBException {
        // Without a host the FTP proxy reads as null, whatever port or credentials are stored.
        XpFtpProxyConfigDto ftpProxy = isBlank(config.getFtpProxyHost()) ? null : new XpFtpProxyConfigDto()
                .setHost(config.getFtpProxyHost())
                .setPort(config.getFtpProxyPort())
                .setAuthenticationDto(authentication(config.getFtpProxyUser(), config.getFtpProxyPassword()));
        // The HTTP proxy follows the same rule. Its bypass list is copied into a new list, and a
        // missing list becomes an empty one, so a present proxy never holds null there.
        XpHttpProxyConfigDto httpProxy = isBlank(config.getProxyHost()) ? null : new XpHttpProxyConfigDto()
                .setHost(config.getProxyHost())
                .setNtDomain(config.getProxyDomain())
                .setPort(config.getProxyPort())
                .setAuthenticationDto(authentication(config.getProxyUser(), config.getProxyPassword()))
                .setBypassProxyFor(config.getProxyBypassList() == null ? new ArrayList<>() : new ArrayList<>(config.getProxyBypassList()));
        // Retransmission and ping-all are always filled, unlike the two proxies, which may be
        // null.
        return new XpCommunicationDto()
                .setFtpProxyConfigDto(ftpProxy)
                .setHttpProxyConfigDto(httpProxy)
                .setMessageIdDomain(config.getMessageIdDomain())
                .setRetransmissionDto(new XpRetransmissionDto()
                        .setRetryInterval(config.getDefaultRetransmissionRetryInterval())
                        .setNumberOfRetries(config.getDefaultRetransmissionRetries()))
                .setCheckSslServerCert(config.isSSLCertificateCheck())
                .setRequeueFailedMessages(config.isRequeueFailedMessages())
                .setAllowLoopback(config.isLoopback())
                .setPingAllDto(new XpPingAllDto().setPingAll(config.isPingAllEnabled()).setPingAllInterval(config.getPingAllInterval()));
    }

    private XpEmailDto readEmail() throws JAXBException {
        // Each mail direction is present only when its server host is set. URI.create throws
        // IllegalArgumentException if a stored host is not a valid URI, which ends the whole read.
        XpEmailInboundDto inbound = isBlank(config.getMailServerHost()) ? null : new XpEmailInboundDto()
                .setProtocol(XpEmailInboundProtocol.ofXmlName(config.getMailServerProtocol()))
                .setHost(URI.create(config.getMailServerHost()))
                .setInterval(config.getMailPollInterval())
                .setAuthenticationDto(authentication(config.getMailServerUser(), config.getMailServerPassword()))
                .setInboxFolderName(config.getMailInboxFolder());
        XpEmailOutboundDto outbound = isBlank(config.getSmtpServerHost()) ? null : new XpEmailOutboundDto()
                .setFrom(config.getSmtpFromAddress())
                .setProtocol(XpEmailOutboundProtocol.ofXmlName(config.getSmtpServerProtocol()))
                .setHost(URI.create(config.getSmtpServerHost()))
                .setAuthenticationDto(authentication(config.getSmtpUser(), config.getSmtpPassword()));
        // With neither host set, the email section still exists and holds two nulls.
        return new XpEmailDto().setInboundDto(inbound).setOutboundDto(outbound);
    }

    private XpEmailNotificationDto readEmailNotification() throws JAXBException {
        // Each receiver's event ids are copied into a new list, and its subject elements go
        // through subjectElement in their stored order.
        List<XpMessageEventReceiverDto> messageReceivers = new ArrayList<>();
        for (NotificationReceiver receiver : config.getNotificationReceivers()) {
            messageReceivers.add(new XpMessageEventReceiverDto()
                    .setEmail(receiver.getEmail())
                    .setWithHtmlAttachment(receiver.isWithHtmlAttachment())
                    .setMessageEventIds(new ArrayList<>(receiver.getEventIds()))
                    .setSubjectElements(receiver.getSubjectElements().stream().map(this::subjectElement).collect(Collectors.toList())));
        }
        // System-event receivers carry only event ids, taken from each SystemEvent. Each send
        // setting becomes one cron expression with its maximum number of notifications per mail.
        return new XpEmailNotificationDto()
                .setMessageEventReceiverDtos(messageReceivers)
                .setSystemEventReceiverDtos(config.getSystemEventReceivers().stream()
                        .map(r -> new XpSystemEventReceiverDto()
                                .setEmail(r.getEmail())
                                .setSubject(r.getSubject())
                                .setMessageEventIds(r.getEvents().stream().map(SystemEvent::getId).collect(Collectors.toList())))
                        .collect(Collectors.toList()))
                .setCronExpressionDtos(config.getEMailSendSettings().stream()
                        .map(s -> new XpCronExpressionDto()
                                .setCronExpression(s.getCronExpression())
                                .setMaxNotificationPerMail(s.getMaxNotificationPerMail()))
                        .collect(Collectors.toList()));
    }

    /** The reverse of MessengerConfigUpdateManager.mapToSubjectElement. */
    private IXpSubjectElement subjectElement(SubjectElement element) {
        // Variable elements are converted to their enum by name, and XPath elements keep the
        // expression as text. Every other type, including an unrecognised one, becomes plain text
        // holding the stored value.
        switch (element.getType()) {
            case SubjectElement.TYPE_VARIABLE:
                return new XpSubjectElementVariableDto().setValue(XpSubjectVariable.ofXmlName(element.getValue()));
            case SubjectElement.TYPE_XPATH:
                return new XpSubjectElementXPathDto().setValue(element.getValue());
            default:
                return new XpSubjectElementTextDto().setValue(element.getValue());
        }
    }

    private XpMaintenanceDto readMaintenance() throws JAXBException {
        // Each maintenance period becomes one entry in stored order, with its start and end
        // converted from epoch milliseconds through localDateTime.
        return new XpMaintenanceDto().setMaintenancePeriodDtos(config.getMaintenanceServices().stream()
                .map(s -> new XpMaintenancePeriodDto()
                        .setStartDate(localDateTime(s.getStart()))
                        .setEndDate(localDateTime(s.getEnd()))
                        .setStopDeliveryToAdapters(s.isStopDeliveryToAdapters())
                        .setStopDeliveryToPartners(s.isStopDeliveryToPartners())
                        .setRejectIncomingMessages(s.isRejectIncomingMessages())
                        .setRejectOutgoingMessages(s.isRejectOutgoingMessages()))
                .collect(Collectors.toList()));
    }

    private XpPartnerRegistryDto readPartnerRegistry() throws JAXBException {
        // The registry URL is read independently of the update settings, so a URL may appear
        // without an update section and an update section without a URL.
        String url = config.getRegistryURL();
        // The update block depends only on the download flag. When downloads are off it is null,
        // and its interval and credentials are not shown.
        XpPartnerRegistryUpdateDto update = !config.isRegistryDownloadEnabled() ? null : new XpPartnerRegistryUpdateDto()
                .setAutomaticAgreementUpdates(config.isAutomaticAgreementUpdateEnabled())
                .setAutomaticPartnerCleanup(config.isRegistryCleanUpEnabled())
                .setAutomaticPartnerCreation(config.isRegistryPartnerCreationEnabled())
                .setDownloadInterval(config.getRegistryDownloadInterval())
                .setAuthenticationDto(authentication(config.getRegistryUsername(), config.getRegistryPassword()));
        return new XpPartnerRegistryDto()
                .setRegistryUrl(isBlank(url) ? null : URI.create(url))
                .setPartnerRegistryUpdateDto(update);
    }

    /** Connectors in the order of their ids, which MessengerConfigUpdateManager numbers from 1. */
    private XpServerDto readServer() {
        // Ids are sorted by length first and then alphabetically, so numeric ids order by value:
        // 1, 10, 2 become 1, 2, 10. Connectors without an id go last. Each service name must match
        // an XpService constant exactly, because valueOf throws IllegalArgumentException
        // otherwise.
        List<XpConnectorDto> connectors = serverConfig.getConnectors().values().stream()
                .sorted(Comparator.comparing(ServerSettings::getId, Comparator.nullsLast(
                        Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()))))
                .map(s -> new XpConnectorDto()
                        .setPort(s.getPort())
                        .setProtocol(s.isSsl() ? XpServerProtocol.HTTPS : XpServerProtocol.HTTP)
                        .setServices(s.getServices().stream().map(XpService::valueOf).collect(Collectors.toList())))
                .collect(Collectors.toList());
        return new XpServerDto().setConnectorDtos(connectors);
    }

    /**
     * Returns null when no user is stored, so the section carries no credentials at all even if a
     * password is stored.
     */
    private static XpAuthenticationDto authentication(String user, String password) {
        if (isBlank(user)) {
            return null;
        }
        // A blank password is returned as stored, null or whitespace, so an unset password stays
        // distinguishable. Any other password becomes the mask, so secret reads as ***.
        return new XpAuthenticationDto().setUsername(user).setPassword(isBlank(password) ? password : KEEP_PASSWORD);
    }

    /** The enum name of a known dialect (the reverse of MessengerConfigUpdateManager.getDatabaseDialectBackendValue). */
    private static String dialectName(String storedDialect) {
        // When ofXmlName gives null, the stored string passes through unchanged, so an
        // unrecognised dialect still shows.
        XpDBDialect dialect = XpDBDialect.ofXmlName(storedDialect);
        return dialect == null ? storedDialect : dialect.name();
    }

    private static XpLogLevel logLevel(String level) {
        // Trims and upper-cases before the lookup, so a stored " info " becomes INFO. A name with
        // no matching constant makes valueOf throw IllegalArgumentException.
        return XpLogLevel.valueOf(level.trim().toUpperCase());
    }

    private static LocalDateTime localDateTime(long epochMillis) {
        // Uses the JVM's default time zone, so the same instant shows differently on differently
        // configured hosts. Epoch millisecond 3600000 reads as 01:00 in UTC and as 02:00 in a zone
        // one hour ahead.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault());
    }

    /**
     * Adds the value only when the condition holds, which keeps the archive-flag mapping to one
     * line per part.
     */
    private static <T> void addIf(Set<T> set, boolean condition, T value) {
        if (condition) {
            set.add(value);
        }
    }

    private static boolean isBlank(String value) {
        // Null, empty and whitespace-only strings all count as blank, because String.isBlank
        // treats any Unicode whitespace that way.
        return value == null || value.isBlank();
    }
}
