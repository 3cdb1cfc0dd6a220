/*
 * Single-value check that a partner id resolves to a stored profile.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraintvalidation.SupportedValidationTarget;
import javax.validation.constraintvalidation.ValidationTarget;

@SupportedValidationTarget({ValidationTarget.ANNOTATED_ELEMENT})
public class PartnerExistenceValidator implements ConstraintValidator<PartnerExistenceConstraint, String> {

	private final IProfiles profiles;

	public PartnerExistenceValidator(IProfiles profiles) {
		this.profiles = profiles;
	}

	@Override
	public boolean isValid(String partnerId, ConstraintValidatorContext context) {
		try {
			// A null profile or a ProfileException both give false. An unknown id therefore fails
			// validation here, where other validators throw ResourceNotFoundException.
			return profiles.getProfileForLocalId(partnerId) != null;
		} catch (ProfileException e) {
			return false;
		}
	}
}
