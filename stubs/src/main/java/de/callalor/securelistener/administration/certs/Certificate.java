// Stand-in for the certificate holder class of the secure listener's administration library
// (de.callalor.securelistener, the separate listener server, not part of this build). It keeps
// only what the messenger uses: a certificate as raw bytes (PEM text or DER).
package de.callalor.securelistener.administration.certs;

/**
 * A certificate as the listener's administration exchanges it: its raw bytes (PEM text or DER).
 */
public class Certificate {

    private final byte[] certificate;

    public Certificate(byte[] certificate) {
        this.certificate = certificate;
    }

    public byte[] getCertificate() {
        return certificate;
    }
}
