/*
 * Declares the constraint that a partner id names a partner of a given kind, checked by
 * PartnerTypeValidator on fields or parameters.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = { PartnerTypeValidator.class })
@Target({ ElementType.FIELD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface PartnerTypeConstraint {
	// The braces make Bean Validation resolve the text from a message bundle key.
	String message() default "{de.callalor.xmlpipe.rest.cpp.validation.PartnerTypeConstraint.message}";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};

	// The required partner kind, with no default, so every use must name one.
	PartnerType value();
}
