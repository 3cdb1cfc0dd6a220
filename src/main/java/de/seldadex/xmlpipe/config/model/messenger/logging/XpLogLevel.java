/*
 * Seven levels declared from OFF to TRACE. Renaming a constant changes the value that is read and
 * written.
 */
package de.seldadex.xmlpipe.config.model.messenger.logging;

/**
 * Log levels; the name is the stored value.
 */
public enum XpLogLevel {
    OFF,
    FATAL,
    ERROR,
    WARN,
    INFO,
    DEBUG,
    TRACE
}
