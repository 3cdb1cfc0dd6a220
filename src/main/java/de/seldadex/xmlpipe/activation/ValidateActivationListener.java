/*
 * Refreshes the activation when a ValidateActivationEvent is published. The activation request is
 * built from this installation's identification, encrypted and sent to the licence server. The
 * answer is wrapped with the private key and handed to MessengerActivation.importActivation, which
 * verifies it before storing it.
 */
package de.seldadex.xmlpipe.activation;

import de.seldadex.activation.Activation;
import de.seldadex.activation.ActivationException;
import de.seldadex.activation.IProductStateChecker;
import de.seldadex.activation.IRequestExtensionBuilder;
import de.seldadex.activation.server.LicenseServerClient;
import de.seldadex.activation.util.ActivationRequestUtil;
import de.seldadex.xmlpipe.events.activation.ValidateActivationEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * On a {@link ValidateActivationEvent} asks the licence server for an updated activation and
 * installs what it answers with, if the licensing library accepts it. A refusal or an unreachable
 * server is logged and leaves the activation as it was.
 */
@Component
public class ValidateActivationListener {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.ValidateActivationListener");

    private final MessengerActivation messengerActivation;
    private final IProductStateChecker productStateChecker;
    private final IRequestExtensionBuilder requestExtensionBuilder;
    /**
     * Created here rather than injected, one per listener bean.
     */
    private final LicenseServerClient licenseServerClient = new LicenseServerClient();

    public ValidateActivationListener(MessengerActivation messengerActivation, IProductStateChecker productStateChecker,
            IRequestExtensionBuilder requestExtensionBuilder) {
        this.messengerActivation = messengerActivation;
        this.productStateChecker = productStateChecker;
        this.requestExtensionBuilder = requestExtensionBuilder;
    }

    @EventListener
    public void onValidateActivation(ValidateActivationEvent event) {
        try {
            // The request carries the installation id, the public key, the messenger name and the
            // Java and OS extensions.
            byte[] request = ActivationRequestUtil.encryptActivationRequest(
                    messengerActivation.generateActivationRequest(requestExtensionBuilder));
            // The event's force flag is passed on to the server unchanged.
            byte[] answer = licenseServerClient.requestActivation(request, event.isForceActivation());
            // Importing replaces the stored activation and deletes any licence certificate.
            messengerActivation.importActivation(productStateChecker, new Activation(answer,
                    messengerActivation.getProductIdentification().getPrivateKey()));
            LOG.info("The activation was updated from the licence server");
        } catch (ActivationException e) {
            // Only ActivationException is caught; a runtime exception from any step reaches the
            // code that published the event.
            LOG.warn("No updated activation from the licence server, the activation stays as it was: {}",
                    e.getMessage());
        }
    }
}
