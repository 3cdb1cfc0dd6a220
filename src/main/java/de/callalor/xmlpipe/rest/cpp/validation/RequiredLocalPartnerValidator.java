/*
 * Cross-parameter check that the partner named by the first method argument is a local partner.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraintvalidation.SupportedValidationTarget;
import javax.validation.constraintvalidation.ValidationTarget;

@SupportedValidationTarget(ValidationTarget.PARAMETERS)
public class RequiredLocalPartnerValidator implements ConstraintValidator<RequiredLocalPartnerConstraint, Object[]> {

	private final IProfiles profiles;

	public RequiredLocalPartnerValidator(IProfiles profiles) {
		this.profiles = profiles;
	}

	@Override
	public boolean isValid(Object[] value, ConstraintValidatorContext context) {
		try {
			final ICppPartner partner = profiles.getProfileForLocalId(value[0].toString());
			// A remote partner gives false, and only a local one passes.
			return partner.isLocal();
		} catch (ProfileException e) {
			// A missing partner is reported as ResourceNotFoundException, not as a validation
			// failure, so it stays separate from the remote-partner case.
			throw new ResourceNotFoundException(e);
		}
	}
}
