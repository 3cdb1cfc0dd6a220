/*
 * Fills a CertificateDto from an X.509 certificate's subject, issuer, serial number and validity.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.callalor.xmlpipe.rest.IDtoCreateFactory;

import java.security.cert.X509Certificate;

import org.springframework.stereotype.Component;

/**
 * Creates the {@link CertificateDto} of an X.509 certificate; the id is left for the caller.
 */
@Component
public class CertificateDtoFactory implements IDtoCreateFactory<CertificateDto, X509Certificate> {

    @Override
    public CertificateDto create(X509Certificate certificate) {
        return new CertificateDto()
                .setSubject(certificate.getSubjectX500Principal().getName())
                .setIssuer(certificate.getIssuerX500Principal().getName())
                .setSerialNumber(certificate.getSerialNumber().toString(16))
                .setValidFrom(certificate.getNotBefore())
                .setValidUntil(certificate.getNotAfter());
    }
}
