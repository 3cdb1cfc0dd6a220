/*
 * Gives read access to named string settings, with a default supplied by the caller when a key is
 * absent.
 */
package de.seldadex.xmlpipe.config;

/**
 * The messenger's plain properties, kept in a properties file in the messenger home.
 */
public interface IMessengerProperties {

    String getProperty(String key, String defaultValue);
}
