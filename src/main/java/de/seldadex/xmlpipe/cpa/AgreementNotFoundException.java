/*
 * A checked exception built only from the two partner ids, which are quoted in its message.
 */
package de.seldadex.xmlpipe.cpa;

/**
 * There is no agreement between the two partners.
 */
public class AgreementNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public AgreementNotFoundException(String ownPartnerId, String otherPartnerId) {
        super("No agreement between '" + ownPartnerId + "' and '" + otherPartnerId + "'");
    }
}
