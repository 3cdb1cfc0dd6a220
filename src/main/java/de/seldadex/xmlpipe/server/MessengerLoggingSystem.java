/*
 * Reads the messenger and JDBC level names from the server configuration and turns them into Boot
 * LogLevel values. It sets the first on the Messenger logger and the second on each database
 * logger. It runs once after the bean is built and again whenever a caller asks after a settings
 * change.
 */
package de.seldadex.xmlpipe.server;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.logging.LogLevel;
import org.springframework.boot.logging.LoggingSystem;
import org.springframework.stereotype.Component;

import de.seldadex.xmlpipe.config.IServerConfigBean;

/**
 * Sets the levels of the running loggers from the server settings through Boot's logging system: the
 * messenger level on the loggers under {@value #MESSENGER_LOGGER}, the JDBC level on the database access
 * loggers. Applied at the start and after each change.
 */
@Component
public class MessengerLoggingSystem implements ILoggingSystem {

    /** The parent of the messenger's loggers, which are named "Messenger." + class name. */
    public static final String MESSENGER_LOGGER = "Messenger";
    /** The loggers of the database access: SQL statements, bound values and the connection pool. */
    public static final List<String> JDBC_LOGGERS = List.of("org.hibernate.SQL", "org.hibernate.type.descriptor.sql", "com.mchange", "JDBC");

    private static final Logger LOG = LoggerFactory.getLogger(MessengerLoggingSystem.class);

    private final IServerConfigBean serverConfig;
    private final LoggingSystem loggingSystem;

    public MessengerLoggingSystem(IServerConfigBean serverConfig, LoggingSystem loggingSystem) {
        this.serverConfig = serverConfig;
        this.loggingSystem = loggingSystem;
    }

    @PostConstruct
    @Override
    public void updateLogConfig() {
        try {
            // Both levels are parsed before any is set, so a bad value in either one leaves every
            // logger as it was.
            LogLevel messengerLevel = level(serverConfig.getMessengerLogLevel());
            LogLevel jdbcLevel = level(serverConfig.getJDBCLogLevel());
            loggingSystem.setLogLevel(MESSENGER_LOGGER, messengerLevel);
            JDBC_LOGGERS.forEach(name -> loggingSystem.setLogLevel(name, jdbcLevel));
            LOG.info("Log levels: messenger {}, JDBC {}", messengerLevel, jdbcLevel);
        } catch (JAXBException | IllegalArgumentException e) {
            LOG.warn("Could not apply the log levels: {}", e.toString());
        }
    }

    private static LogLevel level(String level) {
        // Accepts any case and surrounding spaces, so " debug " gives DEBUG. A name that is not a
        // LogLevel throws IllegalArgumentException.
        return LogLevel.valueOf(level.trim().toUpperCase());
    }
}
