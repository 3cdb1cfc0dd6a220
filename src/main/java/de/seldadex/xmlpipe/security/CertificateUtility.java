/*
 * Turns certificate text or bytes into an X509Certificate through the JDK's SUN X.509 factory. The
 * text form trims and encodes to UTF-8, then hands over to the byte form, and both reject empty
 * input with InstallCertException. The CA alias joins a cleaned common name with a short SHA-256
 * digest of the encoded subject.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.admintool.InstallCertException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import java.util.Locale;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.springframework.stereotype.Component;

/**
 * Reads X.509 certificates from text or bytes and names keystore entries for them.
 */
@Component
public class CertificateUtility {

    private static final String CA_ALIAS_PREFIX = "clientca_";

    /**
     * Reads the certificate from its text (PEM).
     */
    public X509Certificate getX509Certificate(String certificate) throws CertificateException, NoSuchProviderException, InstallCertException {
        if (certificate == null || certificate.isBlank()) {
            throw new InstallCertException("No certificate given.");
        }
        // Trimming drops spaces and blank lines around the PEM block before it is parsed.
        return getX509Certificate(certificate.trim().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the certificate from its bytes (PEM text or DER).
     */
    public X509Certificate getX509Certificate(byte[] certificate) throws CertificateException, NoSuchProviderException, InstallCertException {
        if (certificate == null || certificate.length == 0) {
            throw new InstallCertException("No certificate given.");
        }
        // Naming the SUN provider means a runtime without it fails with NoSuchProviderException
        // instead of using another provider.
        CertificateFactory factory = CertificateFactory.getInstance("X.509", "SUN");
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certificate));
    }

    /**
     * The keystore alias of a CA certificate. It depends on the subject alone, so a CA certificate
     * with the same subject gets the same alias and replaces the one stored before. The alias is
     * lower case (PKCS#12 stores aliases so) and holds only letters, digits and underscores.
     */
    public String buildAliasForCA(X509Certificate certificate) {
        X500Principal subject = certificate.getSubjectX500Principal();
        // Lower-cases the common name, turns each run of other characters into one underscore and
        // trims underscores at both ends. For example, Ünïcode CA becomes n_code_ca, and a subject
        // without a CN gives an empty string.
        String name = commonName(subject).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        // The eight hex digits are the first four bytes of the digest of the DER subject, so two
        // subjects with the same cleaned name still get different aliases.
        String hash = HexFormat.of().formatHex(sha256(subject.getEncoded())).substring(0, 8);
        return CA_ALIAS_PREFIX + (name.isEmpty() ? "" : name + "_") + hash;
    }

    private static String commonName(X500Principal subject) {
        try {
            // LdapName lists RDNs from the right end of the RFC 2253 string, so with several CN
            // attributes the rightmost one is used.
            for (Rdn rdn : new LdapName(subject.getName(X500Principal.RFC2253)).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return rdn.getValue().toString();
                }
            }
        } catch (InvalidNameException e) {
            // no readable name; the hash alone names the entry
        }
        return "";
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen;
            // wrapping it lets the alias method do without a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
