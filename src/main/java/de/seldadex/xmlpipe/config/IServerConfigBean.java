/*
 * Declares read and write access to server-wide settings: connectors, two log levels and the
 * login-lockout rules, plus a save step. The log-level getters and save can throw JAXBException.
 */
package de.seldadex.xmlpipe.config;

import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

/**
 * The server settings: connectors, log levels and the user security settings.
 */
public interface IServerConfigBean {

    /** The connectors by their id. */
    Map<String, ServerSettings> getConnectors();

    /**
     * Takes a plain list, while getConnectors hands them back keyed by id.
     */
    void setConnectors(List<ServerSettings> connectors);

    String getMessengerLogLevel() throws JAXBException;

    void setMessengerLogLevel(String logLevel);

    String getJDBCLogLevel() throws JAXBException;

    void setJDBCLogLevel(String logLevel);

    /** Days a password stays valid; 0 = forever. */
    int getUserPasswordValidity();

    void setUserPasswordValidity(int days);

    /** Failed logins after which an account is locked; 0 = never locked. */
    int getMaxFailedLoginAttempts();

    void setMaxFailedLoginAttempts(int attempts);

    /** Minutes an account stays locked. */
    int getUserAccountLockDuration();

    void setUserAccountLockDuration(int minutes);

    void save() throws JAXBException;
}
