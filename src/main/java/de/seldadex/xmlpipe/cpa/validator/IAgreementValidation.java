package de.seldadex.xmlpipe.cpa.validator;

/**
 * Validation of the agreements against the messenger's settings.
 */
public interface IAgreementValidation {

    /**
     * Revalidates every agreement against the loopback setting: an agreement between two local partners is
     * valid only while loopback is allowed.
     */
    void validateAllAgreementsForLoopback();
}
