/*
 * Checked exception whose message names the agreement id and the sender and receiver local ids,
 * each in single quotes.
 */
package de.seldadex.xmlpipe.cpa;

/**
 * An agreement has no communication from the sender to the receiver.
 */
public class CommunicationNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommunicationNotFoundException(String agreementId, String senderLocalId, String receiverLocalId) {
        super("Agreement '" + agreementId + "' has no communication from '" + senderLocalId + "' to '" + receiverLocalId + "'");
    }
}
