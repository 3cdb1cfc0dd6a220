/*
 * A ProfileException whose message quotes the partner id and the certificate id that was asked
 * for; CppPartner.getX509Certificate throws it.
 */
package de.seldadex.xmlpipe.cpp;

/**
 * A partner has no certificate with the requested id.
 */
public class CertificateIdNotFoundException extends ProfileException {

    private static final long serialVersionUID = 1L;

    public CertificateIdNotFoundException(String partnerId, String certificateId) {
        super("Partner '" + partnerId + "' has no certificate with id '" + certificateId + "'");
    }
}
