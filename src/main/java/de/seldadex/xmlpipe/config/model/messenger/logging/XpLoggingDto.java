/*
 * A chainable bean holding the logging section. Both levels are XpLogLevel constants, and
 * okEventAge is boxed, so it may be null.
 */
package de.seldadex.xmlpipe.config.model.messenger.logging;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Log levels and what the message log keeps.
 */
@Data
@Accessors(chain = true)
public class XpLoggingDto {

    private XpLogLevel jdbcLogLevel;
    private XpLogLevel messengerLogLevel;
    private boolean logOnlyErrorsInDb;
    /** Days successful events are kept. */
    private Integer okEventAge;
}
