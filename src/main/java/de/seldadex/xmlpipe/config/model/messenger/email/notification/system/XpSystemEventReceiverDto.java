/*
 * A chainable bean with one address, a fixed subject, and the numeric ids of the events that
 * address is notified of.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification.system;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * An e-mail address notified of system events (ids of SystemEvent).
 */
@Data
@Accessors(chain = true)
public class XpSystemEventReceiverDto {

    private String email;
    private String subject;
    /**
     * Starts empty rather than null. Each id can be turned into a constant with
     * SystemEvent.getSystemEvent.
     */
    private List<Integer> messageEventIds = new ArrayList<>();
}
