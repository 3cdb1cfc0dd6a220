/*
 * Lets the licensing library refuse an activation when the activation folder of the messenger home
 * cannot be written.
 */
package de.seldadex.xmlpipe.activation;

import de.seldadex.activation.ActivationException;
import de.seldadex.activation.IProductStateChecker;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.stereotype.Component;

/**
 * Tells the licensing library whether the messenger can take an activation: only when the
 * activation folder of the messenger home can be written, so that an accepted activation is kept.
 */
@Component
public class MessengerProductStateChecker implements IProductStateChecker {

    private final Path activationFolder;

    public MessengerProductStateChecker(File messengerHome) {
        // The same folder that MessengerActivation creates and writes; a missing folder counts as
        // not writable.
        this.activationFolder = messengerHome.toPath().resolve("activation");
    }

    @Override
    public void checkProductState() throws ActivationException {
        if (!Files.isWritable(activationFolder)) {
            // Throwing is how a refusal is reported; returning normally means the state is
            // acceptable.
            throw new ActivationException("The activation folder " + activationFolder + " cannot be written");
        }
    }
}
