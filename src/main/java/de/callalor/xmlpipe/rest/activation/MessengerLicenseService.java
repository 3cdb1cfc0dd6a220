/*
 * Recognises a PEM certificate text and passes the parsed certificate to MessengerActivation for
 * installation. Both public methods use the same private parse, so isValidLicense accepts a text
 * only if installLicense can also parse it. installLicense adds only the library's verification,
 * which can still refuse the certificate. The service keeps no state beyond the injected
 * activation.
 */
package de.callalor.xmlpipe.rest.activation;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.activation.MessengerActivation;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Recognises and installs a messenger licence, which comes as an X.509 certificate in PEM form.
 * It is installed only if the licensing library verifies it.
 */
@Component
public class MessengerLicenseService {

    /**
     * These markers are checked before parsing, so text that is plainly no certificate never
     * reaches the certificate factory.
     */
    private static final String BEGIN = "-----BEGIN CERTIFICATE-----";
    private static final String END = "-----END CERTIFICATE-----";

    private final MessengerActivation messengerActivation;

    public MessengerLicenseService(MessengerActivation messengerActivation) {
        this.messengerActivation = messengerActivation;
    }

    /**
     * @return whether the text has the format of a licence: one PEM certificate
     */
    public boolean isValidLicense(String license) {
        // A null or blank text is refused at once. Trimming first lets leading or trailing
        // whitespace, such as a final newline, still pass the marker check.
        if (StringUtils.isBlank(license) || !license.trim().startsWith(BEGIN) || !license.trim().endsWith(END)) {
            return false;
        }
        try {
            // A text with the right markers but a broken body fails here with CertificateException
            // and is reported as false rather than thrown.
            parse(license);
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }

    /**
     * Installs the licence if the licensing library verifies it; it replaces what was installed.
     *
     * @throws ActivationException if the text is no certificate or the library refuses it
     */
    public void installLicense(String license) throws ActivationException {
        X509Certificate certificate;
        try {
            certificate = parse(license);
        } catch (CertificateException e) {
            // The parse error is wrapped, keeping its cause, so callers only have to handle
            // ActivationException.
            throw new ActivationException("The licence is not a certificate: " + e.getMessage(), e);
        }
        messengerActivation.importLicense(certificate);
    }

    private static X509Certificate parse(String license) throws CertificateException {
        // The text is trimmed the same way as in the marker check and encoded as US-ASCII, the
        // character set of PEM. The cast holds because an X.509 factory produces X509Certificate
        // instances.
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(license.trim().getBytes(StandardCharsets.US_ASCII)));
    }
}
