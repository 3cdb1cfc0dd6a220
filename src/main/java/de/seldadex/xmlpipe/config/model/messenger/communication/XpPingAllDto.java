/*
 * A chainable bean pairing the ping-all switch with its interval, which is boxed and may be null.
 */
package de.seldadex.xmlpipe.config.model.messenger.communication;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Whether all partners are pinged, and how often (minutes).
 */
@Data
@Accessors(chain = true)
public class XpPingAllDto {

    private boolean pingAll;
    private Integer pingAllInterval;
}
