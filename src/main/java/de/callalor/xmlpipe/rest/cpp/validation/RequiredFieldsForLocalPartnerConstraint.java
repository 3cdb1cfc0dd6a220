/*
 * Cross-parameter constraint for a method taking a partner id and a DTO, checked by
 * RequiredFieldsForLocalPartnerValidator. In PartnerDto it makes signingCertificateId mandatory
 * for a local partner and leaves it optional for a remote one.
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
 * Cross-parameter (partner id, DTO): for a local partner the {@link RequiredFieldForLocalPartner} fields are set and not blank.
 */
@Documented
@Constraint(validatedBy = { RequiredFieldsForLocalPartnerValidator.class })
@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiredFieldsForLocalPartnerConstraint {
	String message() default "{de.callalor.xmlpipe.rest.cpp.validation.RequiredFieldsForLocalPartnerConstraint.message}";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
