/*
 * Declares every messenger setting as getter and setter pairs grouped by area, plus remove methods
 * for credentials and the FTP proxy setup. Setters declare no checked exception and return
 * nothing, while most getters declare JAXBException; the JWT and cluster getters and a few lookups
 * declare none. Folders and PingAllThread call these getters on every use rather than keeping the
 * values, so a changed setting reaches them without a restart.
 */
package de.seldadex.xmlpipe.config;

import java.util.Collection;
import java.util.List;

import javax.xml.bind.JAXBException;

import de.seldadex.xmlpipe.messenger.MaintenanceService;

/**
 * The messenger's settings. Getters may throw {@link JAXBException} when the settings cannot be
 * read; {@link #update()} writes them.
 */
public interface IMessengerConfig {

    // JWT
    String getJwtSecret();

    /** Minutes a token is valid. */
    long getJwtExpiration();

    /**
     * Like getJwtSecret and getJwtExpiration, declares no JAXBException, so JWT values can be read
     * without handling a read failure; isRandomSecret is the only JWT getter that declares it.
     */
    boolean isJwtIgnoreIpAddress();

    boolean isRandomSecret() throws JAXBException;

    void setRandomSecret(boolean randomSecret);

    /**
     * Takes minutes, the unit getJwtExpiration documents, and is a long like that getter.
     */
    void setJwtExpiration(long minutes);

    void setJwtIgnoreIpAddress(boolean ignoreIpAddress);

    // partner registry
    String getRegistryURL() throws JAXBException;

    /**
     * Like every setter here, declares no checked exception; update() is the method that declares
     * the JAXBException of writing.
     */
    void setRegistryURL(String url);

    String getRegistryUsername() throws JAXBException;

    void setRegistryUsername(String username);

    String getRegistryPassword() throws JAXBException;

    void setRegistryPassword(String password);

    /**
     * Read-only here: unlike the other registry flags, no setter is declared for it.
     */
    boolean isRegistryConfigured() throws JAXBException;

    boolean isRegistryDownloadEnabled() throws JAXBException;

    void setRegistryDownloadEnabled(boolean enabled);

    boolean isAutomaticAgreementUpdateEnabled() throws JAXBException;

    void setAutomaticAgreementUpdateEnabled(boolean enabled);

    boolean isRegistryCleanUpEnabled() throws JAXBException;

    void setRegistryCleanUpEnabled(boolean enabled);

    boolean isRegistryPartnerCreationEnabled() throws JAXBException;

    void setRegistryPartnerCreationEnabled(boolean enabled);

    int getRegistryDownloadInterval() throws JAXBException;

    void setRegistryDownloadInterval(int interval);

    // HTTP proxy
    String getProxyHost() throws JAXBException;

    void setProxyHost(String host);

    int getProxyPort() throws JAXBException;

    void setProxyPort(int port);

    String getProxyDomain() throws JAXBException;

    void setProxyDomain(String domain);

    String getProxyUser() throws JAXBException;

    void setProxyUser(String user);

    String getProxyPassword() throws JAXBException;

    void setProxyPassword(String password);

    /**
     * The bypass list is read and replaced as a whole; no method adds or removes single entries.
     */
    List<String> getProxyBypassList() throws JAXBException;

    void setProxyBypassList(List<String> bypassList);

    void removeHttpProxyAuthentication();

    // FTP proxy
    String getFtpProxyHost() throws JAXBException;

    void setFtpProxyHost(String host);

    int getFtpProxyPort() throws JAXBException;

    void setFtpProxyPort(int port);

    String getFtpProxyUser() throws JAXBException;

    void setFtpProxyUser(String user);

    String getFtpProxyPassword() throws JAXBException;

    void setFtpProxyPassword(String password);

    void removeFtpProxyAuthentication();

    void removeFtpProxyConfig();

    // communication
    boolean isSSLCertificateCheck() throws JAXBException;

    void setSSLCertificateCheck(boolean check);

    String getMessageIdDomain() throws JAXBException;

    void setMessageIdDomain(String domain);

    int getDefaultRetransmissionRetryInterval() throws JAXBException;

    void setDefaultRetransmissionRetryInterval(int interval);

    int getDefaultRetransmissionRetries() throws JAXBException;

    void setDefaultRetransmissionRetries(int retries);

    boolean isRequeueFailedMessages() throws JAXBException;

    void setRequeueFailedMessages(boolean requeue);

    boolean isLoopback() throws JAXBException;

    void setLoopback(boolean loopback);

    /**
     * PingAllThread reads this before each round and, while it is false, waits until wakeUpPingAll
     * is called.
     */
    boolean isPingAllEnabled() throws JAXBException;

    void setPingAllEnabled(boolean enabled);

    /**
     * Read by PingAllThread as minutes; values below 1 count as 1, so 0 gives a one-minute
     * interval.
     */
    int getPingAllInterval() throws JAXBException;

    /**
     * A new value reaches PingAllThread only after its current wait ends or wakeUpPingAll is
     * called.
     */
    void setPingAllInterval(int interval);

    // queues
    int getInboundQueueDeliveryTimeout() throws JAXBException;

    void setInboundQueueDeliveryTimeout(int timeout);

    int getInboundQueueNotificationRetry() throws JAXBException;

    void setInboundQueueNotificationRetry(int retry);

    int getInboundQueueRetryDelay() throws JAXBException;

    void setInboundQueueRetryDelay(int delay);

    int getInboundQueueScanTime() throws JAXBException;

    void setInboundQueueScanTime(int scanTime);

    int getOutboundQueueScanTime() throws JAXBException;

    void setOutboundQueueScanTime(int scanTime);

    // cluster
    boolean isClusterEnabled();

    /**
     * Cluster values are read-only here: no setters are declared, and neither getter declares
     * JAXBException.
     */
    int getClusterId();

    // cleanup
    int getOkEventAge() throws JAXBException;

    void setOkEventAge(int days);

    int getDatabaseMaxAge() throws JAXBException;

    void setDatabaseMaxAge(int days);

    boolean isDeleteDatabase() throws JAXBException;

    void setDeleteDatabase(boolean delete);

    boolean isDeleteFiles() throws JAXBException;

    void setDeleteFiles(boolean delete);

    int getFileMaxAge() throws JAXBException;

    void setFileMaxAge(int days);

    /** The daily cleanup time as HH:mm:ss. */
    String getDatabaseCleanupTimeAsString() throws JAXBException;

    void setDatabaseCleanUpTime(String time);

    // archive
    String getArchiveFolder() throws JAXBException;

    /**
     * Folders resolves this string against the messenger home when it is relative and creates the
     * folder on each getArchiveFolder call.
     */
    void setArchiveFolder(String folder);

    /**
     * Resolved the same way by Folders.getArchiveFailedFolder, where a read failure becomes an
     * IllegalStateException.
     */
    String getArchiveFailedFolder() throws JAXBException;

    void setArchiveFailedFolder(String folder);

    boolean isArchiveBackendEnvelope() throws JAXBException;

    void setArchiveBackendEnvelope(boolean archive);

    boolean isArchiveCompression() throws JAXBException;

    void setArchiveCompression(boolean archive);

    boolean isArchiveCertificate() throws JAXBException;

    void setArchiveCertificate(boolean archive);

    /** Whether the packaging envelope is archived. */
    boolean isArchiveEbXml() throws JAXBException;

    void setArchiveEbXml(boolean archive);

    boolean isArchivePayload() throws JAXBException;

    void setArchivePayload(boolean archive);

    boolean isArchiveSignature() throws JAXBException;

    void setArchiveSignature(boolean archive);

    boolean isArchiveAttachments() throws JAXBException;

    void setArchiveAttachments(boolean archive);

    // logging
    boolean isDetailLogOnlyErrors() throws JAXBException;

    void setDetailLogOnlyErrors(boolean onlyErrors);

    // e-mail inbound
    String getMailServerHost() throws JAXBException;

    void setMailServerHost(String host);

    String getMailServerProtocol() throws JAXBException;

    void setMailServerProtocol(String protocol);

    String getMailServerUser() throws JAXBException;

    void setMailServerUser(String user);

    String getMailServerPassword() throws JAXBException;

    void setMailServerPassword(String password);

    void removeMailAuthentication();

    int getMailPollInterval() throws JAXBException;

    void setMailPollInterval(int interval);

    String getMailInboxFolder() throws JAXBException;

    void setMailInboxFolder(String folder);

    // e-mail outbound
    String getSmtpServerHost() throws JAXBException;

    void setSmtpServerHost(String host);

    String getSmtpServerProtocol() throws JAXBException;

    void setSmtpServerProtocol(String protocol);

    String getSmtpFromAddress() throws JAXBException;

    void setSmtpFromAddress(String address);

    String getSmtpUser() throws JAXBException;

    void setSmtpUser(String user);

    String getSmtpPassword() throws JAXBException;

    void setSmtpPassword(String password);

    void removeSmtpAuthentication();

    // e-mail notification
    List<EMailSendSetting> getEMailSendSettings() throws JAXBException;

    /**
     * The list is replaced as a whole; each entry pairs a cron expression with the number of
     * notifications per mail.
     */
    void setEMailSendSettings(List<EMailSendSetting> settings);

    List<SystemEventReceiver> getSystemEventReceivers() throws JAXBException;

    void setSystemEventReceivers(List<SystemEventReceiver> receivers);

    Collection<NotificationReceiver> getNotificationReceivers() throws JAXBException;

    /**
     * Unlike getNotificationReceivers, declares no JAXBException; receivers are looked up, removed
     * and given codes by their e-mail address.
     */
    NotificationReceiver getNotificationReceiverForEmail(String email);

    void removeNotificationReceiver(String email);

    /**
     * Sets the event ids, the HTML-attachment flag and the subject elements of the receiver with
     * this address in one call.
     */
    void setNotificationCodesForReceiver(String email, List<Integer> eventIds, boolean withHtmlAttachment,
            List<SubjectElement> subjects);

    // database
    String getDatabaseDialect() throws JAXBException;

    void setDatabaseDialect(String dialect);

    String getDatabaseDriver() throws JAXBException;

    void setDatabaseDriver(String driver);

    String getDatabaseURL() throws JAXBException;

    void setDatabaseURL(String url);

    String getDatabaseUser() throws JAXBException;

    void setDatabaseUser(String user);

    String getDatabasePassword() throws JAXBException;

    void setDatabasePassword(String password);

    void removeDatabaseAuthentication();

    int getDatabaseConnectionTimeout() throws JAXBException;

    void setDatabaseConnectionTimeout(int timeout);

    /**
     * The minimum and maximum connection counts are set separately; nothing in this interface ties
     * one to the other.
     */
    int getDatabaseMinConnections() throws JAXBException;

    void setDatabaseMinConnections(int connections);

    int getDatabaseMaxConnections() throws JAXBException;

    void setDatabaseMaxConnections(int connections);

    // time servers
    boolean isNtpEnabled() throws JAXBException;

    void setNtpEnabled(boolean enabled);

    /**
     * Named in hours, unlike the minute-based ping-all interval.
     */
    int getNtpServerSynchronizeIntervalHours() throws JAXBException;

    void setNtpServerSynchronizeIntervalHours(int hours);

    List<NtpServer> getNtpServers() throws JAXBException;

    /**
     * Like the bypass list, the server list is only replaced as a whole.
     */
    void setNtpServers(List<NtpServer> servers);

    // listener
    boolean isListenerEnabled() throws JAXBException;

    void setListenerEnabled(boolean enabled);

    String getListenerHost() throws JAXBException;

    void setListenerHost(String host);

    int getListenerPort() throws JAXBException;

    void setListenerPort(int port);

    boolean isListenerSSL() throws JAXBException;

    void setListenerSSL(boolean ssl);

    int getListenerDataConnectionCount() throws JAXBException;

    void setListenerDataConnectionCount(int count);

    // maintenance
    List<MaintenanceService> getMaintenanceServices() throws JAXBException;

    /**
     * Replaced as a whole list of MaintenanceService objects, with no method for single entries.
     */
    void setMaintenanceServices(List<MaintenanceService> services);

    /** Writes the settings. */
    void update() throws JAXBException;
}
