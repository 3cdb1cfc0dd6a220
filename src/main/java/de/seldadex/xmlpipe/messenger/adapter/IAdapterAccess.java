package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.message.XpMessage;

import java.io.File;

/**
 * The connection to one adapter.
 */
public interface IAdapterAccess {

    /** The adapter's status text; it may contain HTML. */
    String getStatusMessage() throws AdapterAccessException;

    /**
     * Delivers an inbound message with its back-end envelope to the adapter.
     * @param workInboundFolder the folder of the inbound message folders
     * @return the adapter's answer when it took the message
     */
    MessageResult sendInboundDocument(XpMessage message, File workInboundFolder) throws BackEndMessageException,
            AdapterRejectedMessageException, AdapterCustomException, AdapterAccessException;
}
