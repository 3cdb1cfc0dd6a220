/*
 * Checks that a partner id refers to a local or a remote partner, depending on the kind set in the
 * annotation.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraintvalidation.SupportedValidationTarget;
import javax.validation.constraintvalidation.ValidationTarget;

@SupportedValidationTarget({ValidationTarget.ANNOTATED_ELEMENT})
public class PartnerTypeValidator implements ConstraintValidator<PartnerTypeConstraint, String> {

	private final IProfiles profiles;
	// Set in initialize from the annotation. isValid depends on it, and a null value would make
	// the switch throw.
	private PartnerType partnerType;

	public PartnerTypeValidator(IProfiles profiles) {
		this.profiles = profiles;
	}

	@Override
	public boolean isValid(String partnerId, ConstraintValidatorContext context) {
		try {
			ICppPartner partner = profiles.getProfileForLocalId(partnerId);

			// LOCAL and REMOTE check the partner's own flags. Any other constant accepts every
			// partner.
			switch (partnerType) {
				case LOCAL:
					return partner.isLocal();
				case REMOTE:
					return partner.isRemote();
				default:
					return true;
			}
		} catch (ProfileException e) {
			// A lookup failure passes, so an unresolvable id never fails this constraint.
			return true;
		}
	}

	@Override
	public void initialize(PartnerTypeConstraint constraintAnnotation) {
		this.partnerType = constraintAnnotation.value();
	}
}
