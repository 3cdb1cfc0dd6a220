/*
 * Turns the armoured activation text into an Activation built from the decoded bytes and the given
 * private key. It rejects text without the markers or with data that is not Base64.
 */
package de.callalor.xmlpipe.rest.activation;

import de.seldadex.activation.Activation;
import de.seldadex.activation.ActivationException;

import java.security.PrivateKey;
import java.util.Base64;

import org.springframework.stereotype.Component;

/**
 * Reads an activation from its text: the Base64 data between {@code -----BEGIN ACTIVATION-----}
 * and {@code -----END ACTIVATION-----}. Whether the activation is valid is for the licensing
 * library to decide when it is imported.
 */
@Component
public class ActivationFactory {

    private static final String BEGIN = "-----BEGIN ACTIVATION-----";
    private static final String END = "-----END ACTIVATION-----";

    public Activation createActivation(String activationCertificateString, PrivateKey key) throws ActivationException {
        // Null counts as empty text, which fails the marker check below.
        String text = activationCertificateString == null ? "" : activationCertificateString.trim();
        // The markers are 26 and 24 characters long. The length check rejects text where they
        // overlap, such as the BEGIN marker directly followed by END ACTIVATION (45 characters),
        // which would otherwise give an invalid substring range.
        if (!text.startsWith(BEGIN) || !text.endsWith(END) || text.length() < BEGIN.length() + END.length()) {
            throw new ActivationException("The text is not an activation");
        }
        try {
            byte[] data = Base64.getDecoder()
                    .decode(text.substring(BEGIN.length(), text.length() - END.length()).replaceAll("\\s", ""));
            return new Activation(data, key);
        } catch (IllegalArgumentException e) {
            throw new ActivationException("The activation data is not Base64: " + e.getMessage(), e);
        }
    }
}
