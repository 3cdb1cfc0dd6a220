/*
 * Cross-parameter constraint for a method taking a partner id, a certificate id and a password,
 * checked by KeyPairPasswordValidator against the partner's key pair. It targets methods,
 * constructors and annotation types, so it can be composed into a larger constraint.
 */
package de.callalor.xmlpipe.rest.cpp.certificate.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Cross-parameter (partner id, certificate id, password): the password is the one of the partner's key pair.
 */
@Documented
@Constraint(validatedBy = { KeyPairPasswordValidator.class })
@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface KeyPairPasswordConstraint {
	String message() default "{de.callalor.xmlpipe.rest.cpp.certificate.validation.KeyPairPasswordConstraint.message}";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
