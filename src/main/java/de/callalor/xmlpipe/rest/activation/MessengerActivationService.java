/*
 * Connects the REST layer to the messenger activation manager. It reads the manager's state into a
 * MessengerActivationDto and imports activation certificates that pass a text-format check. It
 * also produces a fresh activation request as Base64 text wrapped in an ActivationOrLicenseDto.
 * isValidActivation is used both by installActivation and by ActivationOrLicenseValidator, so both
 * apply the same marker rule. Apart from its injected collaborators the class holds no state; all
 * activation state lives in the manager.
 */
package de.callalor.xmlpipe.rest.activation;

import de.seldadex.activation.ActivationException;
import de.seldadex.activation.IProductStateChecker;
import de.seldadex.activation.IRequestExtensionBuilder;
import de.seldadex.activation.util.ActivationRequestUtil;
import de.seldadex.xmlpipe.activation.MessengerActivation;

import java.security.PrivateKey;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Responsible for storing the messenger activation.
 */
@Component
public class MessengerActivationService {

    private final MessengerActivation messengerActivationManager;
    private final IProductStateChecker productStateChecker;
    private final IRequestExtensionBuilder requestExtensionBuilder;
    private final ActivationFactory activationFactory;

    public MessengerActivationService(MessengerActivation messengerActivationManager,
            IProductStateChecker productStateChecker,
            IRequestExtensionBuilder requestExtensionBuilder,
            ActivationFactory activationFactory) {
        this.messengerActivationManager = messengerActivationManager;
        this.productStateChecker = productStateChecker;
        this.requestExtensionBuilder = requestExtensionBuilder;
        this.activationFactory = activationFactory;
    }

    /**
     * Retrieves the information for the current Messenger Activation
     *
     * @return the information
     */
    public MessengerActivationDto getMessengerActivation() throws ActivationException {
        // The messenger name comes from the JVM system property messenger.name and is null when
        // that property is unset. Every other value is read from the manager at call time, so each
        // call reflects the current activation.
        return new MessengerActivationDto()
                .setMessengerName(System.getProperty("messenger.name"))
                .setLicenseName(messengerActivationManager.getCompanyName())
                .setDaysLeft(messengerActivationManager.getDaysLeft())
                .setGracePeriod(messengerActivationManager.calculateGracePeriod())
                .setCluster(messengerActivationManager.isClusterModeEnabled())
                .setEbxml2(messengerActivationManager.isEbXML2MessagingEnabled())
                .setAs123(messengerActivationManager.isASxMessagingEnabled())
                .setAs4(messengerActivationManager.isAS4MessagingEnabled())
                .setPlain(messengerActivationManager.isPlainMessagingEnabled())
                .setMaximumLocalPartners(messengerActivationManager.getLocalProfilesMaxSize())
                .setMaximumRemotePartners(messengerActivationManager.getRemoteProfilesMaxSize())
                .setLicenseSerialNumber(messengerActivationManager.getLicenseCert() != null ? messengerActivationManager.getLicenseCert()
                        .getSerialNumber()
                        .longValue() : null);
    }

    /**
     * Imports the passed activation if it is a valid activation.
     *
     * @param activationCertificateString the certificate string
     * @throws ActivationException if the activation could not be imported
     */
    public void installActivation(String activationCertificateString) throws ActivationException {
        // Text without the BEGIN/END markers returns here without importing anything and without
        // throwing.
        if (isValidActivation(activationCertificateString)) {
            // The product's own private key is passed to createActivation along with the
            // certificate text.
            PrivateKey key = this.messengerActivationManager.getProductIdentification().getPrivateKey();
            this.messengerActivationManager.importActivation(productStateChecker,
                    activationFactory.createActivation(activationCertificateString, key));
        }
    }

    /**
     * Check if the passed String is a valid activation.
     *
     * @param activation the String to check
     * @return true if the passed String is a valid activation
     */
    public boolean isValidActivation(String activation) {
        // Null or blank input is rejected first. Trimming the literals drops their newlines, so
        // the trimmed input only needs to start with -----BEGIN ACTIVATION----- and end with
        // -----END ACTIVATION-----. For example, "  -----BEGIN ACTIVATION-----\nabc\n-----END
        // ACTIVATION-----\r\n" passes. Only the markers are checked, not the content between them.
        if (StringUtils.isNotBlank(activation)) {
            return activation.trim()
                    .startsWith("-----BEGIN ACTIVATION-----\n".trim())
                    && activation.trim()
                    .endsWith("\n-----END ACTIVATION-----\n".trim());
        }
        return false;
    }

    /**
     * Generates a new, encrypted and Base64 encoded activation request.
     *
     * @return the activation request
     */
    public ActivationOrLicenseDto updateActivationRequest() throws ActivationException {
        // The manager builds the request using the extension builder. The result is encrypted,
        // then Base64-encoded, and the encoded text becomes the DTO's data; the DTO's validation
        // annotations are not run here.
        return new ActivationOrLicenseDto().setData(ActivationRequestUtil.encodeBase64(ActivationRequestUtil.encryptActivationRequest(
                messengerActivationManager.generateActivationRequest(requestExtensionBuilder))));
    }

}
