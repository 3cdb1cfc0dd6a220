package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.message.XpMessage;

import java.io.IOException;

/**
 * Hands an outbound message to the partner's listener.
 */
public interface ISendToListener {

    /**
     * Sends the message to the address of its receiver and reports how that went.
     */
    SendToListenerResult handleMessage(XpMessage message) throws IOException;
}
