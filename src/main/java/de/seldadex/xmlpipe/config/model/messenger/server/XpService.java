package de.seldadex.xmlpipe.config.model.messenger.server;

/**
 * The services a server connector offers; stored by their names.
 */
public enum XpService {
    /** Messages from partners. */
    PARTNER,
    /** Access of the adapters. */
    ADAPTER,
    /** The administration REST API. */
    ADMINISTRATION
}
