/*
 * Copies the clock synchronisation settings between TimeServerDto and XpTimeServerDto in each
 * direction.
 */
package de.callalor.xmlpipe.rest.settings.timeserver;

import java.util.ArrayList;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.timeserver.XpTimeServerDto;

/**
 * Converts the time server section.
 */
@Component
public class MessengerConfigurationTimeServerFactory implements IDtoFactory<TimeServerDto, XpTimeServerDto> {

    @Override
    public TimeServerDto create(XpTimeServerDto v) {
        // The server list is copied into a new ArrayList, so the two objects never share one list.
        // A null list throws NullPointerException in the ArrayList copy constructor.
        return new TimeServerDto()
                .setEnabled(v.isEnabled())
                .setSyncInterval(v.getSyncInterval())
                .setNtpServers(new ArrayList<>(v.getNtpServers()));
    }

    @Override
    public XpTimeServerDto parse(TimeServerDto d) {
        return new XpTimeServerDto()
                .setEnabled(d.isEnabled())
                .setSyncInterval(d.getSyncInterval())
                .setNtpServers(new ArrayList<>(d.getNtpServers()));
    }
}
