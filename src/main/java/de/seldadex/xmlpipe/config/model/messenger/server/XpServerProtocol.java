/*
 * The two connector protocols, HTTP and HTTPS, chosen per connector.
 */
package de.seldadex.xmlpipe.config.model.messenger.server;

/**
 * The protocol of a server connector.
 */
public enum XpServerProtocol {
    HTTP,
    HTTPS
}
