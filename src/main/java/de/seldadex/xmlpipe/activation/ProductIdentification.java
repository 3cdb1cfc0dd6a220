/*
 * Pairs the installation id with the RSA key pair it was derived from; both are fixed at
 * construction.
 */
package de.seldadex.xmlpipe.activation;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * This installation's own identification: an identifier and the key pair made at the first start.
 * It identifies the installation towards the licence server; it is no licence key.
 */
public class ProductIdentification {

    /**
     * Set by MessengerActivation to the hex SHA-256 fingerprint of the public key.
     */
    private final String installationId;
    private final KeyPair keyPair;

    public ProductIdentification(String installationId, KeyPair keyPair) {
        this.installationId = installationId;
        this.keyPair = keyPair;
    }

    public String getInstallationId() {
        return installationId;
    }

    public PublicKey getPublicKey() {
        return keyPair.getPublic();
    }

    /**
     * Used to build an Activation from the activation bytes.
     */
    public PrivateKey getPrivateKey() {
        return keyPair.getPrivate();
    }
}
