/*
 * Stand-in for the maker's licence server, which cannot be reached here. It contacts no server and
 * refuses every activation request with an ActivationException that says so.
 */
package de.seldadex.activation.server;

import de.seldadex.activation.ActivationException;

/**
 * Sends an activation request to the licence server and returns the activation it answers with.
 */
public class LicenseServerClient {

    /**
     * @param request the (encrypted) activation request
     * @param forceActivation whether the server is asked for a new activation even if the current one is still valid
     * @return the activation data from the server
     * @throws ActivationException always in this stand-in
     */
    public byte[] requestActivation(byte[] request, boolean forceActivation) throws ActivationException {
        throw new ActivationException(
                "The activation request is refused: this stand-in of the licence server answers no request.");
    }
}
