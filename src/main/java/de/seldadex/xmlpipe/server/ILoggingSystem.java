package de.seldadex.xmlpipe.server;

/**
 * The messenger's logging.
 */
public interface ILoggingSystem {

    /** Applies the stored messenger and JDBC log levels to the running loggers. */
    void updateLogConfig();
}
