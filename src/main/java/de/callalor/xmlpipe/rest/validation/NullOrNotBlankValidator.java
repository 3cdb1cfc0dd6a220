/*
 * Checks the NullOrNotBlank rule.
 */
package de.callalor.xmlpipe.rest.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Validates {@link NullOrNotBlank}.
 */
public class NullOrNotBlankValidator implements ConstraintValidator<NullOrNotBlank, String> {

	@Override
	public boolean isValid(String value, ConstraintValidatorContext context) {
		// trim drops characters up to U+0020, so "  " fails while "a" and null pass.
		return value == null || !value.trim().isEmpty();
	}
}
