/*
 * A chainable bean for one connector. The port is boxed, the protocol is HTTP or HTTPS, and the
 * services list starts empty.
 */
package de.seldadex.xmlpipe.config.model.messenger.server;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One server connector: port, protocol and the services it offers.
 */
@Data
@Accessors(chain = true)
public class XpConnectorDto {

    private Integer port;
    private XpServerProtocol protocol;
    private List<XpService> services = new ArrayList<>();
}
