/*
 * Class-level Bean Validation constraint for an AS4 packaging, checked by
 * EnableCertificateUpdateValidator. The braced message default is a key resolved from the
 * validation message bundle, and groups and payload are the members every constraint annotation
 * must declare.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * On an AS4 packaging: certificate update messages need an agreement reference.
 */
@Documented
@Constraint(validatedBy = { EnableCertificateUpdateValidator.class })
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableCertificateUpdateConstraint {
	String message() default "{de.callalor.xmlpipe.rest.cpa.packaging.validation.EnableCertificateUpdateConstraint.message}";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
