/*
 * A chainable bean with the sync switch, the interval, and the list of time server names, which
 * starts empty.
 */
package de.seldadex.xmlpipe.config.model.messenger.timeserver;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The time servers the reference clock synchronises with.
 */
@Data
@Accessors(chain = true)
public class XpTimeServerDto {

    private boolean enabled;
    /** Hours between synchronisations. */
    private Integer syncInterval;
    /**
     * Server names kept as plain strings, in list order.
     */
    private List<String> ntpServers = new ArrayList<>();
}
