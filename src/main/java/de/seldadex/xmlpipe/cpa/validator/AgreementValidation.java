/*
 * Keeps the set of agreement ids that are invalid because their other partner resolves to a local
 * profile while the configuration has loopback switched off. validateAllAgreementsForLoopback
 * rebuilds the set. Spring runs it once after construction, and callers can run it again through
 * the interface. isValidForLoopback only reads the set. Agreements come from IAgreements, the
 * local flag from IProfiles and the setting from IMessengerConfig.
 */
package de.seldadex.xmlpipe.cpa.validator;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;

/**
 * Validates the agreements against the loopback setting at the start and after each change of it: an
 * agreement whose other partner is a local partner too (loopback) is invalid while loopback is off.
 */
@Component
public class AgreementValidation implements IAgreementValidation {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger." + AgreementValidation.class.getName());

    private final IAgreements agreements;
    private final IProfiles profiles;
    private final IMessengerConfig messengerConfig;
    /**
     * A concurrent set, so isValidForLoopback can read it from other threads while a revalidation
     * clears and refills it.
     */
    private final Set<String> invalidForLoopback = ConcurrentHashMap.newKeySet();

    public AgreementValidation(IAgreements agreements, IProfiles profiles, IMessengerConfig messengerConfig) {
        this.agreements = agreements;
        this.profiles = profiles;
        this.messengerConfig = messengerConfig;
    }

    @PostConstruct
    @Override
    public void validateAllAgreementsForLoopback() {
        boolean loopbackAllowed;
        try {
            loopbackAllowed = messengerConfig.isLoopback();
        } catch (JAXBException e) {
            LOG.warn("Agreements not validated, the loopback setting cannot be read: {}", e.toString());
            // Returns before clearing, so the previous result stays in force; on the first run the
            // set is still empty and every agreement counts as valid.
            return;
        }
        invalidForLoopback.clear();
        for (Agreement agreement : agreements.getAgreements()) {
            // With loopback allowed nothing is added, so after the clear every agreement is valid.
            if (!loopbackAllowed && isLoopback(agreement)) {
                invalidForLoopback.add(agreement.getId());
                LOG.warn("Agreement {} is invalid: its partner {} is a local partner and loopback is off", agreement.getId(),
                        agreement.getOtherPartnerId());
            }
        }
    }

    /** Whether the agreement is valid under the current loopback setting. */
    public boolean isValidForLoopback(Agreement agreement) {
        // Agreements are matched by id only.
        return !invalidForLoopback.contains(agreement.getId());
    }

    private boolean isLoopback(Agreement agreement) {
        try {
            return profiles.getProfileForLocalId(agreement.getOtherPartnerId()).isLocal();
        } catch (ProfileException e) {
            // An other partner without a profile is not treated as local, so its agreement is
            // never marked invalid here.
            return false;
        }
    }
}
