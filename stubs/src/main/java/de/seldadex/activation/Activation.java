/*
 * Stand-in for the maker's licensing library (de.seldadex.activation), which cannot be had here.
 */
package de.seldadex.activation;

import java.security.PrivateKey;

/**
 * An activation as it came from the licence server: its data and the installation's private key
 * that opens it. Holding one says nothing about its validity; only {@link ActivationVerifier}
 * decides that.
 */
public class Activation {

    private final byte[] data;
    private final PrivateKey privateKey;

    public Activation(byte[] data, PrivateKey privateKey) {
        this.data = data.clone();
        this.privateKey = privateKey;
    }

    public byte[] getData() {
        return data.clone();
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
