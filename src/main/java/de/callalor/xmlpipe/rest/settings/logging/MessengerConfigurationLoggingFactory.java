/*
 * Copies the four logging settings between LoggingDto and XpLoggingDto in each direction, without
 * conversion, since both sides use XpLogLevel.
 */
package de.callalor.xmlpipe.rest.settings.logging;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.logging.XpLoggingDto;

/**
 * Converts the logging section.
 */
@Component
public class MessengerConfigurationLoggingFactory implements IDtoFactory<LoggingDto, XpLoggingDto> {

    @Override
    public LoggingDto create(XpLoggingDto v) {
        // Each getter's value goes straight into the matching setter, and a field added here must
        // also be added to parse.
        return new LoggingDto()
                .setJdbcLogLevel(v.getJdbcLogLevel())
                .setMessengerLogLevel(v.getMessengerLogLevel())
                .setLogOnlyErrorsInDb(v.isLogOnlyErrorsInDb())
                .setOkEventAge(v.getOkEventAge());
    }

    @Override
    public XpLoggingDto parse(LoggingDto d) {
        return new XpLoggingDto()
                .setJdbcLogLevel(d.getJdbcLogLevel())
                .setMessengerLogLevel(d.getMessengerLogLevel())
                .setLogOnlyErrorsInDb(d.isLogOnlyErrorsInDb())
                .setOkEventAge(d.getOkEventAge());
    }
}
