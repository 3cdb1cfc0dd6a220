/*
 * Cross-parameter check that a supplied password matches the stored private key password for a
 * partner's certificate. The arguments are read by position: partner id, certificate id, password.
 */
package de.callalor.xmlpipe.rest.cpp.certificate.validation;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;

import java.security.cert.X509Certificate;
import java.util.Objects;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraintvalidation.SupportedValidationTarget;
import javax.validation.constraintvalidation.ValidationTarget;

/**
 * Validates the key password of private keys.
 */
@SupportedValidationTarget(ValidationTarget.PARAMETERS)
public class KeyPairPasswordValidator implements ConstraintValidator<KeyPairPasswordConstraint, Object[]> {

	private final IProfiles profiles;

	public KeyPairPasswordValidator(IProfiles profiles) {
		this.profiles = profiles;
	}

	@Override
	public boolean isValid(Object[] value, ConstraintValidatorContext context) {
		try {
			// A null partner or certificate id throws NullPointerException from toString. A failed
			// profile lookup becomes ResourceNotFoundException.
			final ICppPartner partner = profiles.getProfileForLocalId(value[0].toString());
			final X509Certificate certificate = partner.getX509Certificate(value[1].toString());
			// The stored password is looked up by the alias the partner builds from the
			// certificate, not by the certificate id.
			final String certAlias = partner.buildAliasForPartnerCertificate(certificate);
			final String privateKeyPassword = partner.getPrivateKeyPassword(certAlias);
			// Objects.equals makes a null supplied password valid only when the stored password is
			// also null.
			return Objects.equals(value[2], privateKeyPassword);
		} catch (ProfileException e) {
			throw new ResourceNotFoundException(e);
		}
	}
}
