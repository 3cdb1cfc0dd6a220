/*
 * Builds message IDs from a random UUID and the domain from the settings.
 */
package de.seldadex.xmlpipe.messenger;

import java.util.UUID;

import org.springframework.stereotype.Component;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.util.ThrowingSupplier;

/**
 * Message IDs of the form {@code MID-<random UUID>@<message ID domain of the settings>}.
 */
@Component
public class IdGenerator implements IIdGenerator {

    private final IMessengerConfig messengerConfig;

    public IdGenerator(IMessengerConfig messengerConfig) {
        this.messengerConfig = messengerConfig;
    }

    @Override
    public String generateMessageId() {
        // The domain is read from the settings on every call, so a changed domain applies to the
        // next ID generated.
        return "MID-" + UUID.randomUUID() + "@" + ThrowingSupplier.unchecked(messengerConfig::getMessageIdDomain).get();
    }
}
