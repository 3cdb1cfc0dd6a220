/*
 * Builds InboundQueueMessage wrappers and gives each the shared adapter registry, clock and schema
 * settings, plus a supplier for the retry delay that falls back to a default when the settings
 * cannot be read.
 */
package de.callalor.xmlpipe.queue;

import javax.xml.bind.JAXBException;

import org.springframework.stereotype.Component;

import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

/**
 * Wraps an inbound message for the queue; its retry interval is the inbound queue retry delay of
 * the settings, read on every check.
 */
@Component
public class InboundQueueMessageFactory {

    /**
     * Returned when the setting cannot be read.
     */
    private static final long DEFAULT_RETRY_DELAY = 60_000L;

    private final AdapterRegistry adapterRegistry;
    private final ReferenceDateTask referenceDateTask;
    private final SchemataConfig schemataConfig;
    private final IMessengerConfig messengerConfig;

    public InboundQueueMessageFactory(AdapterRegistry adapterRegistry, ReferenceDateTask referenceDateTask,
            SchemataConfig schemataConfig, IMessengerConfig messengerConfig) {
        this.adapterRegistry = adapterRegistry;
        this.referenceDateTask = referenceDateTask;
        this.schemataConfig = schemataConfig;
        this.messengerConfig = messengerConfig;
    }

    /**
     * The queue wrapper of the message, or null for no message.
     */
    public InboundQueueMessage create(XpMessage xpMessage) {
        // A null message gives a null wrapper, which callers must handle.
        if (xpMessage == null) {
            return null;
        }
        // The method reference, not a fixed value, is handed over, so each wrapper asks for the
        // delay itself.
        return new InboundQueueMessage(adapterRegistry, referenceDateTask, schemataConfig, this::retryDelay, xpMessage);
    }

    private Long retryDelay() {
        try {
            // The int setting is widened to long.
            return (long) messengerConfig.getInboundQueueRetryDelay();
        } catch (JAXBException e) {
            return DEFAULT_RETRY_DELAY;
        }
    }
}
