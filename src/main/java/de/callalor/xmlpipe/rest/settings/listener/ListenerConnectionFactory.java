/*
 * Copies the five listener connection settings between ListenerConnectionDto and
 * XpListenerConnectionDto, one to one in each direction, with no defaults or checks of its own.
 */
package de.callalor.xmlpipe.rest.settings.listener;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.listener.XpListenerConnectionDto;

/**
 * Converts the listener connection section.
 */
@Component
public class ListenerConnectionFactory implements IDtoFactory<ListenerConnectionDto, XpListenerConnectionDto> {

    @Override
    public ListenerConnectionDto create(XpListenerConnectionDto v) {
        // Every value is copied as it is. A new setting must be added to both create and parse, or
        // it is lost on a round trip.
        return new ListenerConnectionDto()
                .setEnabled(v.isEnabled())
                .setHost(v.getHost())
                .setPort(v.getPort())
                .setUseSsl(v.isUseSsl())
                .setNumberOfDataConnections(v.getNumberOfDataConnections());
    }

    @Override
    public XpListenerConnectionDto parse(ListenerConnectionDto d) {
        return new XpListenerConnectionDto()
                .setEnabled(d.isEnabled())
                .setHost(d.getHost())
                .setPort(d.getPort())
                .setUseSsl(d.isUseSsl())
                .setNumberOfDataConnections(d.getNumberOfDataConnections());
    }
}
