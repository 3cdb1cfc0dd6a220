/*
 * Rejects updates that change protected PartnerDto fields. It compares each field the
 * CrossParameterValidator passes in, under the Immutable marker, against a PartnerDto rebuilt from
 * the stored partner profile. args[0] is the partner id and args[1] is the incoming DTO. An
 * unknown partner raises ResourceNotFoundException instead of failing validation.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

import de.callalor.xmlpipe.rest.cpp.PartnerDto;
import de.callalor.xmlpipe.rest.cpp.PartnerDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.callalor.xmlpipe.rest.validation.CrossParameterValidator;
import de.callalor.xmlpipe.rest.validation.Immutable;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;

import java.lang.reflect.Field;
import java.util.Objects;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraintvalidation.SupportedValidationTarget;
import javax.validation.constraintvalidation.ValidationTarget;

/**
 * This validator will validate that no field in PartnerDto
 * marked with @Immutable annotation is modified.
 */
@SupportedValidationTarget(ValidationTarget.PARAMETERS)
public class ImmutablePartnerFieldValidator
		implements ConstraintValidator<ImmutablePartnerFieldConstraint, Object[]> {

	private final IProfiles profiles;
	private final CrossParameterValidator crossParameterValidator;
	private final PartnerDtoFactory partnerDtoFactory;

	private String message;

	public ImmutablePartnerFieldValidator(IProfiles profiles, CrossParameterValidator crossParameterValidator, PartnerDtoFactory partnerDtoFactory) {
		this.profiles = profiles;
		this.crossParameterValidator = crossParameterValidator;
		this.partnerDtoFactory = partnerDtoFactory;
	}

	@Override
	public void initialize(ImmutablePartnerFieldConstraint constraintAnnotation) {
		// Stored once so isValid can forward it to the CrossParameterValidator.
		this.message = constraintAnnotation.message();
	}

	@Override
	public boolean isValid(Object[] value, ConstraintValidatorContext context) {
		return crossParameterValidator.validate(value, context, message, this::validateField, Immutable.class);
	}

	private boolean validateField(Field field, Object... args) {
		try {
			// The stored DTO is rebuilt for every field checked. Objects.equals treats two nulls
			// as equal. For example, a stored value "A" against an incoming "A" passes, and an
			// incoming "B" fails.
			return Objects.equals(field.get(resolveResource(args[0].toString())), field.get(args[1]));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private PartnerDto resolveResource(String partnerId) {
		try {
			// The profile is converted through PartnerDtoFactory, so both sides of the comparison
			// have the same DTO shape and the same Field objects apply to both.
			return partnerDtoFactory.create(profiles.getProfileForLocalId(partnerId));
		} catch (ProfileException e) {
			throw new ResourceNotFoundException(e);
		}
	}
}
