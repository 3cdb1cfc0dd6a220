/*
 * Stand-in for the maker's licensing library (de.seldadex.activation), which cannot be had here.
 * It verifies nothing as valid: every activation and every licence it is asked to accept is
 * refused with an ActivationException that says so.
 */
package de.seldadex.activation;

import java.security.cert.X509Certificate;

/**
 * Verifies activations and licences and reads what they grant.
 */
public final class ActivationVerifier {

    private ActivationVerifier() {
    }

    /**
     * @return what the activation grants, if the library accepts it
     * @throws ActivationException always in this stand-in
     */
    public static ProductLicense verifyActivation(IProductStateChecker productStateChecker, Activation activation)
            throws ActivationException {
        throw new ActivationException(
                "The activation is refused: this stand-in of the licensing library accepts no activation.");
    }

    /**
     * @return what the licence grants, if the library accepts it
     * @throws ActivationException always in this stand-in
     */
    public static ProductLicense verifyLicense(X509Certificate licenseCert) throws ActivationException {
        throw new ActivationException(
                "The licence is refused: this stand-in of the licensing library accepts no licence.");
    }
}
