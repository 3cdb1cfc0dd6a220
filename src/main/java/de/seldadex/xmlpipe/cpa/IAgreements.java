package de.seldadex.xmlpipe.cpa;

import java.util.List;

/**
 * The agreements between own and communication partners.
 */
public interface IAgreements {

    /** The agreement of the own partner with the other partner; never null. */
    Agreement getAgreement(String ownPartnerId, String otherPartnerId) throws AgreementNotFoundException;

    /** All agreements. */
    List<Agreement> getAgreements();
}
