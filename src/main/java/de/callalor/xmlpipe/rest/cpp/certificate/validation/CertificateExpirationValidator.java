/*
 * Cross-parameter check that a certificate referenced by a request DTO is currently valid. isValid
 * passes the method's argument array, the constraint message, validateField and the
 * NotExpiredCertificate marker to the shared CrossParameterValidator. validateField treats args[0]
 * as the local partner id and args[1] as the DTO. A failed lookup becomes
 * ResourceNotFoundException rather than a false result.
 */
package de.callalor.xmlpipe.rest.cpp.certificate.validation;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.callalor.xmlpipe.rest.validation.CrossParameterValidator;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;

import java.lang.reflect.Field;
import java.security.cert.CertificateException;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraintvalidation.SupportedValidationTarget;
import javax.validation.constraintvalidation.ValidationTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SupportedValidationTarget(ValidationTarget.PARAMETERS)
public class CertificateExpirationValidator
		implements ConstraintValidator<CertificateExpirationConstraint, Object[]> {

	private final Logger log = LoggerFactory.getLogger("Messenger." + getClass().getName());

	private String validationMessage;

	private final CrossParameterValidator crossParameterValidator;
	private final IProfiles profiles;

	public CertificateExpirationValidator(CrossParameterValidator crossParameterValidator, IProfiles profiles) {
		this.crossParameterValidator = crossParameterValidator;
		this.profiles = profiles;
	}

	private ICppPartner resolveResource(String id) {
		try {
			return profiles.getProfileForLocalId(id);
		} catch (ProfileException e) {
			throw new ResourceNotFoundException(e);
		}
	}

	@Override
	public void initialize(CertificateExpirationConstraint constraintAnnotation) {
		// Kept for isValid. Bean Validation calls initialize before any isValid call.
		this.validationMessage = constraintAnnotation.message();
	}

	@Override
	public boolean isValid(Object[] value, ConstraintValidatorContext context) {
		return crossParameterValidator.validate(value, context, validationMessage, this::validateField, NotExpiredCertificate.class);
	}

	protected boolean validateField(Field field, Object... args) {
		Object dto = args[1];
		try {
			// The partner is resolved before the field is read, so an unknown partner id throws
			// even when the certificate field is null.
			ICppPartner partner = resolveResource(args[0].toString());
			if (field.get(dto) != null) {
				// A null field passes. Otherwise its string form is the certificate id.
				// checkValidity throws a CertificateException subtype for an expired or not yet
				// valid certificate, which becomes false below.
				partner.getX509Certificate(field.get(dto).toString()).checkValidity();
			}
			return true;
		} catch (IllegalAccessException e) {
			log.error(e.getMessage());
			// An unreadable field is a programming error, so it aborts validation instead of
			// counting as invalid input.
			throw new RuntimeException(e);
		} catch (CertificateIdNotFoundException e) {
			throw new ResourceNotFoundException(e);
		} catch (CertificateException e) {
			return false;
		}
	}
}
