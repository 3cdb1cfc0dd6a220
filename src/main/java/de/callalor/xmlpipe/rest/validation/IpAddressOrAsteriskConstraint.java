/*
 * Declares a Bean Validation constraint on String values, checked by IpAddressOrAsteriskValidator;
 * a null value passes, so pair it with a not-null constraint where a value is required.
 */
package de.callalor.xmlpipe.rest.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * On a String: an IPv4 or IPv6 address, or {@code *} for all addresses; null passes.
 */
@Documented
@Constraint(validatedBy = { IpAddressOrAsteriskValidator.class })
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.TYPE_USE, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface IpAddressOrAsteriskConstraint {
	// The braces make the message a key looked up in the validation message bundle.
	String message() default "{de.callalor.xmlpipe.rest.validation.IpAddressOrAsteriskConstraint.message}";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
