/*
 * Holds all messenger settings in one JAXB-bound object with field access, so every non-transient
 * field becomes an XML element. Lombok supplies the accessors, except for fields that opt out in
 * favour of hand-written ones. load reads the file or builds defaults, records the file, and
 * writes it back when it is new or lacks a JWT secret; update writes the whole object again. The
 * receiver methods and update share the instance lock, so a write never catches a receiver
 * half-changed by those methods.
 */
package de.seldadex.xmlpipe.config;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import de.seldadex.xmlpipe.messenger.MaintenanceService;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * The messenger's settings, kept in the XML file {@value #FILE_NAME} in the messenger home. The
 * file is written with the defaults when missing; {@link #update()} writes the current settings.
 */
@XmlRootElement(name = "messengerConfig")
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class MessengerConfig implements IMessengerConfig {

    public static final String FILE_NAME = "messenger-config.xml";

    /**
     * Left out of the XML and set only by load; update writes to this file, so an instance must
     * come from load before update is called.
     */
    @XmlTransient
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private File file;

    /** The secret used for this start when {@link #randomSecret} is set. */
    @XmlTransient
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private final String startSecret = newSecret();

    // JWT
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private String jwtSecret;
    /**
     * When true, getJwtSecret returns startSecret, a random value made anew for every instance and
     * never stored. Each load therefore brings a different secret. When false, the persisted
     * jwtSecret is used.
     */
    private boolean randomSecret;
    private long jwtExpiration;
    private boolean jwtIgnoreIpAddress;

    // partner registry
    private String registryURL;
    private String registryUsername;
    private String registryPassword;
    private boolean registryDownloadEnabled;
    private boolean automaticAgreementUpdateEnabled;
    private boolean registryCleanUpEnabled;
    private boolean registryPartnerCreationEnabled;
    private int registryDownloadInterval;

    // proxies
    private String proxyHost;
    private int proxyPort;
    private String proxyDomain;
    private String proxyUser;
    private String proxyPassword;
    /**
     * Starts empty rather than null, so a fresh instance can be added to directly.
     */
    private List<String> proxyBypassList = new ArrayList<>();
    private String ftpProxyHost;
    private int ftpProxyPort;
    private String ftpProxyUser;
    private String ftpProxyPassword;

    // communication
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private boolean sslCertificateCheck;
    private String messageIdDomain;
    private int defaultRetransmissionRetryInterval;
    private int defaultRetransmissionRetries;
    private boolean requeueFailedMessages;
    private boolean loopback;
    private boolean pingAllEnabled;
    private int pingAllInterval;

    // queues (delivery timeout and retry delay in milliseconds, scan times as the settings give them)
    private int inboundQueueDeliveryTimeout;
    private int inboundQueueNotificationRetry;
    private int inboundQueueRetryDelay;
    private int inboundQueueScanTime;
    private int outboundQueueScanTime;

    // cluster
    private boolean clusterEnabled;
    private int clusterId;

    // cleanup (ages in days)
    private int okEventAge;
    private int databaseMaxAge;
    private boolean deleteDatabase;
    private boolean deleteFiles;
    private int fileMaxAge;
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private String databaseCleanupTime;

    // archive (folders relative to the messenger home or absolute)
    private String archiveFolder;
    private String archiveFailedFolder;
    private boolean archiveBackendEnvelope;
    private boolean archiveCompression;
    private boolean archiveCertificate;
    private boolean archiveEbXml;
    private boolean archivePayload;
    private boolean archiveSignature;
    private boolean archiveAttachments;

    // logging
    private boolean detailLogOnlyErrors;

    // e-mail
    private String mailServerHost;
    private String mailServerProtocol;
    private String mailServerUser;
    private String mailServerPassword;
    private int mailPollInterval;
    private String mailInboxFolder;
    private String smtpServerHost;
    private String smtpServerProtocol;
    private String smtpFromAddress;
    private String smtpUser;
    private String smtpPassword;

    // e-mail notification
    private List<EMailSendSetting> eMailSendSettings = new ArrayList<>();
    private List<SystemEventReceiver> systemEventReceivers = new ArrayList<>();
    /**
     * No generated accessors: apart from JAXB reading, the list is only reached through the
     * synchronized methods below.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private List<NotificationReceiver> notificationReceivers = new ArrayList<>();

    // database
    private String databaseDialect;
    private String databaseDriver;
    private String databaseURL;
    private String databaseUser;
    private String databasePassword;
    /** Seconds. */
    private int databaseConnectionTimeout;
    private int databaseMinConnections;
    private int databaseMaxConnections;

    // time servers
    private boolean ntpEnabled;
    private int ntpServerSynchronizeIntervalHours;
    private List<NtpServer> ntpServers = new ArrayList<>();

    // listener
    private boolean listenerEnabled;
    private String listenerHost;
    private int listenerPort;
    private boolean listenerSSL;
    private int listenerDataConnectionCount;

    // maintenance
    private List<MaintenanceService> maintenanceServices = new ArrayList<>();

    /**
     * Reads the settings of the given messenger home, or writes the defaults when it has none yet.
     */
    public static MessengerConfig load(File home) throws JAXBException {
        File file = new File(home, FILE_NAME);
        // A missing file gives defaults resolved against this home, such as a database URL under
        // database/messenger in it.
        MessengerConfig config = file.isFile() ? XmlStore.read(file, MessengerConfig.class) : defaults(home);
        // Set after reading because the field is transient, so update has a target.
        config.file = file;
        // Writes when the file is new, or when an existing file lacks a jwtSecret element. A file
        // that already has one is left as read, so its secret stays the same across restarts.
        if (!file.isFile() || config.jwtSecret == null) {
            if (config.jwtSecret == null) {
                config.jwtSecret = newSecret();
            }
            config.update();
        }
        return config;
    }

    /**
     * The defaults: an embedded HSQLDB database in the home, registry, proxies, listener and time
     * servers off, daily cleanup at 02:00.
     */
    static MessengerConfig defaults(File home) {
        // Fields not set here keep Java's zero values, so for example clusterEnabled and
        // archiveCompression are false and proxyPort is 0.
        MessengerConfig config = new MessengerConfig();
        config.jwtExpiration = 30;
        config.registryDownloadInterval = 60;
        config.sslCertificateCheck = true;
        config.messageIdDomain = "localhost";
        config.defaultRetransmissionRetryInterval = 5;
        config.defaultRetransmissionRetries = 3;
        config.pingAllInterval = 60;
        config.inboundQueueDeliveryTimeout = 3_600_000;
        config.inboundQueueNotificationRetry = 3;
        config.inboundQueueRetryDelay = 60_000;
        config.inboundQueueScanTime = 10;
        config.outboundQueueScanTime = 10;
        config.okEventAge = 30;
        config.databaseMaxAge = 90;
        config.deleteDatabase = true;
        config.deleteFiles = true;
        config.fileMaxAge = 90;
        config.databaseCleanupTime = "02:00:00";
        config.archiveFolder = "archive";
        config.archiveFailedFolder = "archive/failed";
        config.archiveBackendEnvelope = true;
        config.archiveCertificate = true;
        config.archiveEbXml = true;
        config.archivePayload = true;
        config.archiveSignature = true;
        config.archiveAttachments = true;
        config.mailPollInterval = 0;
        config.databaseDialect = "hsqldb";
        config.databaseDriver = "org.hsqldb.jdbc.JDBCDriver";
        // Built from the home path: a home of /opt/m gives
        // jdbc:hsqldb:file:/opt/m/database/messenger on Unix.
        config.databaseURL = "jdbc:hsqldb:file:" + new File(home, "database/messenger").getPath();
        config.databaseUser = "SA";
        config.databasePassword = "";
        config.databaseConnectionTimeout = 60;
        config.databaseMinConnections = 2;
        config.databaseMaxConnections = 10;
        config.ntpServerSynchronizeIntervalHours = 24;
        config.listenerDataConnectionCount = 1;
        return config;
    }

    /**
     * 64 random bytes encode to 88 Base64 characters: 21 full groups of three bytes, plus one
     * leftover byte padded out to four characters, make 22 groups of four.
     */
    private static String newSecret() {
        byte[] bytes = new byte[64];
        new SecureRandom().nextBytes(bytes);
        // jjwt takes a string key as Base64
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Override
    public String getJwtSecret() {
        // The choice is made on every call, so changing randomSecret switches secrets at once.
        return randomSecret ? startSecret : jwtSecret;
    }

    @Override
    public boolean isRegistryConfigured() {
        // A URL made only of whitespace counts as not configured.
        return registryURL != null && !registryURL.isBlank();
    }

    @Override
    public void removeHttpProxyAuthentication() {
        // Only the credentials are cleared; proxyHost and proxyPort stay set.
        proxyDomain = null;
        proxyUser = null;
        proxyPassword = null;
    }

    @Override
    public void removeFtpProxyAuthentication() {
        ftpProxyUser = null;
        ftpProxyPassword = null;
    }

    @Override
    public void removeFtpProxyConfig() {
        // Clears the FTP credentials, then the host and port, and leaves the HTTP proxy settings
        // untouched.
        removeFtpProxyAuthentication();
        ftpProxyHost = null;
        ftpProxyPort = 0;
    }

    /**
     * Hand-written because Lombok would name these isSslCertificateCheck and
     * setSslCertificateCheck, not the SSL-cased names the interface declares.
     */
    @Override
    public boolean isSSLCertificateCheck() {
        return sslCertificateCheck;
    }

    @Override
    public void setSSLCertificateCheck(boolean check) {
        sslCertificateCheck = check;
    }

    /**
     * Hand-written to match the interface's names. The value is a plain string, "02:00:00" by
     * default, and no format check is made here.
     */
    @Override
    public String getDatabaseCleanupTimeAsString() {
        return databaseCleanupTime;
    }

    @Override
    public void setDatabaseCleanUpTime(String time) {
        databaseCleanupTime = time;
    }

    @Override
    public void removeMailAuthentication() {
        mailServerUser = null;
        mailServerPassword = null;
    }

    @Override
    public void removeSmtpAuthentication() {
        smtpUser = null;
        smtpPassword = null;
    }

    @Override
    public void removeDatabaseAuthentication() {
        databaseUser = null;
        databasePassword = null;
    }

    /** A copy, so receivers can be removed while it is walked. */
    @Override
    public synchronized Collection<NotificationReceiver> getNotificationReceivers() {
        return new ArrayList<>(notificationReceivers);
    }

    @Override
    public synchronized NotificationReceiver getNotificationReceiverForEmail(String email) {
        // Exact, case-sensitive match on the address. If the list holds the same address twice,
        // only the first is found.
        return notificationReceivers.stream().filter(r -> r.getEmail().equals(email)).findFirst().orElse(null);
    }

    @Override
    public synchronized void removeNotificationReceiver(String email) {
        // Removes every receiver with that address, not just the first; an unknown address changes
        // nothing.
        notificationReceivers.removeIf(r -> r.getEmail().equals(email));
    }

    /** Sets the receiver of the given address, added when new. */
    @Override
    public synchronized void setNotificationCodesForReceiver(String email, List<Integer> eventIds,
            boolean withHtmlAttachment, List<SubjectElement> subjects) {
        // The lookup and the add run under one lock, since Java locks are reentrant. Two calls for
        // the same new address therefore never add it twice.
        NotificationReceiver receiver = getNotificationReceiverForEmail(email);
        if (receiver == null) {
            receiver = new NotificationReceiver();
            receiver.setEmail(email);
            notificationReceivers.add(receiver);
        }
        // The lists are copied, so later changes to the caller's lists do not reach the stored
        // receiver.
        receiver.setEventIds(new ArrayList<>(eventIds));
        receiver.setWithHtmlAttachment(withHtmlAttachment);
        receiver.setSubjectElements(new ArrayList<>(subjects));
    }

    @Override
    public synchronized void update() throws JAXBException {
        // jwtSecret is written even while randomSecret is set, since startSecret is transient and
        // never stored.
        XmlStore.write(file, this);
    }
}
