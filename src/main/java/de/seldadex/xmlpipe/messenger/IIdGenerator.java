package de.seldadex.xmlpipe.messenger;

/**
 * Makes the IDs of new messages.
 */
public interface IIdGenerator {

    /**
     * A new, unique message ID.
     */
    String generateMessageId();
}
