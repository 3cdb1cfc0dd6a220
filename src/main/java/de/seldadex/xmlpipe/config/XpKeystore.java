/*
 * Wraps a KeyStore whose entries are all treated as trusted CA certificates and checks a given
 * certificate against them. checkCertificate checks the validity period first, then tries each
 * alias's public key in turn and accepts on the first signature that verifies. If no key verifies,
 * it throws.
 */
package de.seldadex.xmlpipe.config;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The messenger's keystore: the CA certificates it trusts.
 */
public class XpKeystore {

    /**
     * Supplied by the caller and not copied, so changes to it affect later checks.
     */
    private final KeyStore keyStore;

    public XpKeystore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * Accepts a certificate that is valid now and signed by one of the CA certificates.
     */
    public void checkCertificate(X509Certificate certificate) throws CertificateException {
        // Runs first, so an expired or not-yet-valid certificate fails with its own
        // CertificateException before any signature is tried.
        certificate.checkValidity();
        // Collections.list takes a snapshot of the aliases. An unreadable keystore yields no ids
        // and so always ends in the exception below.
        for (String id : Collections.list(caCertificateIds())) {
            try {
                // Any GeneralSecurityException, including a KeyStoreException from getCA, moves on
                // to the next alias.
                certificate.verify(getCA(id).getPublicKey());
                return;
            } catch (GeneralSecurityException e) {
                // not signed by this CA
            }
        }
        throw new CertificateException("The certificate " + certificate.getSubjectX500Principal() + " is not signed by a trusted CA.");
    }

    public Enumeration<String> caCertificateIds() {
        try {
            return keyStore.aliases();
        } catch (KeyStoreException e) {
            // Returns no aliases instead of throwing, for example when the keystore has not been
            // loaded.
            return Collections.emptyEnumeration();
        }
    }

    public X509Certificate getCA(String id) throws KeyStoreException {
        return (X509Certificate) keyStore.getCertificate(id);
    }
}
