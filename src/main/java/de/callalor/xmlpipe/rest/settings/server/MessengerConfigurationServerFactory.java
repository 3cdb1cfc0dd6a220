/*
 * Converts the server connector list in both directions, building a fresh connector for each entry
 * and a new list for the connectors.
 */
package de.callalor.xmlpipe.rest.settings.server;

import java.util.ArrayList;
import java.util.stream.Collectors;

import de.seldadex.xmlpipe.config.model.messenger.server.XpConnectorDto;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.server.XpServerDto;

/**
 * Converts the server section.
 */
@Component
public class MessengerConfigurationServerFactory implements IDtoFactory<ServerDto, XpServerDto> {

    @Override
    public ServerDto create(XpServerDto v) {
        // Each service list is copied into a new ArrayList, so later edits to the source's
        // services do not reach the result; parse does the same the other way. Port and protocol
        // are copied as they are. A null connector list or service list throws
        // NullPointerException.
        return new ServerDto()
                .setConnectorDtos(v.getConnectorDtos().stream().map(c -> new ConnectorDto()
                        .setPort(c.getPort())
                        .setProtocol(c.getProtocol())
                        .setServices(new ArrayList<>(c.getServices()))).collect(Collectors.toList()));
    }

    @Override
    public XpServerDto parse(ServerDto d) {
        return new XpServerDto()
                .setConnectorDtos(d.getConnectorDtos().stream().map(c -> new XpConnectorDto()
                        .setPort(c.getPort())
                        .setProtocol(c.getProtocol())
                        .setServices(new ArrayList<>(c.getServices()))).collect(Collectors.toList()));
    }
}
