/*
 * Cross-parameter check that fields marked RequiredFieldForLocalPartner are filled in when the
 * partner is local. isValid sends the argument array, the message, validateField and the marker to
 * the CrossParameterValidator. validateField reads args[0] as the partner id and args[1] as the
 * DTO. An unknown partner raises ResourceNotFoundException.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.callalor.xmlpipe.rest.validation.CrossParameterValidator;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;

import java.lang.reflect.Field;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraintvalidation.SupportedValidationTarget;
import javax.validation.constraintvalidation.ValidationTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SupportedValidationTarget(ValidationTarget.PARAMETERS)
public class RequiredFieldsForLocalPartnerValidator
		implements ConstraintValidator<RequiredFieldsForLocalPartnerConstraint, Object[]> {

	private final Logger log = LoggerFactory.getLogger("Messenger." + getClass().getName());

	/**
	 * Copied from the annotation in initialize and forwarded on each isValid call.
	 */
	private String validationMessage;

	private final CrossParameterValidator crossParameterValidator;
	private final IProfiles profiles;

	public RequiredFieldsForLocalPartnerValidator(CrossParameterValidator crossParameterValidator, IProfiles profiles) {
		this.crossParameterValidator = crossParameterValidator;
		this.profiles = profiles;
	}

	private ICppPartner resolveResource(String partnerId) {
		try {
			return profiles.getProfileForLocalId(partnerId);
		} catch (ProfileException e) {
			throw new ResourceNotFoundException(e);
		}
	}

	@Override
	public void initialize(RequiredFieldsForLocalPartnerConstraint constraintAnnotation) {
		this.validationMessage = constraintAnnotation.message();
	}

	@Override
	public boolean isValid(Object[] value, ConstraintValidatorContext context) {
		return crossParameterValidator.validate(value, context, validationMessage, this::validateField, RequiredFieldForLocalPartner.class);
	}

	private boolean validateField(Field field, Object... args) {
		// Resolved for every field, before checking whether the partner is local, so an unknown id
		// throws even for fields that would pass.
		ICppPartner cppPartner = resolveResource(args[0].toString());
		Object dto = args[1];

		// Remote partners skip the check and always pass.
		if (cppPartner.isLocal()) {
			try {
				Object fieldValue = field.get(dto);
				if (fieldValue == null) {
					return false;
				}

				// Blank strings count as missing. For example, "  " trims to "" and fails.
				// Non-string values only need to be non-null.
				if (fieldValue instanceof String && ((String) fieldValue).trim().isEmpty()) {
					return false;
				}
			} catch (IllegalAccessException e) {
				// Logs the field name and DTO class for diagnosis, then aborts validation with an
				// unchecked exception.
				log.error("Field does not exist on class [field={}, class={}]", field.getName(), dto.getClass().getName());
				throw new RuntimeException(e);
			}
		}
		return true;
	}
}
