/*
 * Extends a message only by the error-notification flag; serialization and Lombok accessors work
 * as for the parent.
 */
package de.seldadex.xmlpipe.message.signals;

import de.seldadex.xmlpipe.message.XpMessage;
import lombok.Getter;
import lombok.Setter;

/**
 * A signal message: an acknowledgement, a status response or an error notification.
 */
@Getter
@Setter
public class XpSignal extends XpMessage {

    private static final long serialVersionUID = 1L;

    private boolean errorNotification;
}
