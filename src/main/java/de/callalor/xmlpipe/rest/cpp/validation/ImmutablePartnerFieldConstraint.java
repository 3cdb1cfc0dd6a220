/*
 * Cross-parameter constraint for a method taking a partner id and a PartnerDto.
 * ImmutablePartnerFieldValidator compares the Immutable fields (id, internalId and type) with the
 * stored partner. The braced message default comes from the validation message bundle.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Cross-parameter (partner id, PartnerDto): no {@code @Immutable} field differs from the stored partner.
 */
@Documented
@Constraint(validatedBy = { ImmutablePartnerFieldValidator.class })
@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ImmutablePartnerFieldConstraint {
	String message() default "{de.callalor.xmlpipe.rest.cpp.validation.ImmutablePartnerFieldConstraint.message}";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
