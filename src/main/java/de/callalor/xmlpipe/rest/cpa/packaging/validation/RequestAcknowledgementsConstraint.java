/*
 * Class-level Bean Validation constraint on requested acknowledgements, checked by
 * RequestAcknowledgementsValidator. It fails in two cases: signed acknowledgements requested
 * without a MIC algorithm, and a MIC algorithm given without signed acknowledgements. The braced
 * message default is looked up in the validation message bundle.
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
 * On requested acknowledgements: a MIC algorithm is set exactly when signed acknowledgements are requested.
 */
@Documented
@Constraint(validatedBy = { RequestAcknowledgementsValidator.class })
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestAcknowledgementsConstraint {
	String message() default "{de.callalor.xmlpipe.rest.cpa.packaging.validation.RequestAcknowledgementsConstraint.message}";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
