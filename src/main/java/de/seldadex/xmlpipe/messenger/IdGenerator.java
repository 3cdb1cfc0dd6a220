package de.seldadex.xmlpipe.messenger;

import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * Message IDs of the form {@code MID-<random UUID>@xmlpipe}.
 */
@Component
public class IdGenerator implements IIdGenerator {

    @Override
    public String generateMessageId() {
        return "MID-" + UUID.randomUUID() + "@xmlpipe";
    }
}
