/*
 * A mutable bean tying one e-mail address and subject to the system events that address is
 * notified of.
 */
package de.seldadex.xmlpipe.config;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An e-mail address notified of system events.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SystemEventReceiver {

    private String email;
    private String subject;
    /**
     * Starts empty rather than null, and the all-arguments constructor replaces it with whatever
     * is passed.
     */
    private List<SystemEvent> events = new ArrayList<>();
}
