/*
 * A chainable bean for the listener link: an on/off switch, host, port, TLS flag and data
 * connection count. The numbers are primitives and default to zero.
 */
package de.seldadex.xmlpipe.config.model.messenger.listener;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The connection to the separate listener program.
 */
@Data
@Accessors(chain = true)
public class XpListenerConnectionDto {

    private boolean enabled;
    private String host;
    private int port;
    private boolean useSsl;
    private int numberOfDataConnections;
}
