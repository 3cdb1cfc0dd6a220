/*
 * Bean Validation constraint checked by AdapterAbsenceValidator. It may annotate parameters,
 * fields and type uses, or another annotation, so it can be composed into further constraints.
 */
package de.callalor.xmlpipe.rest.adapter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * On a hot folder: no adapter has its adapter id yet.
 */
@Documented
@Constraint(validatedBy = { AdapterAbsenceValidator.class })
@Target({ ElementType.PARAMETER, ElementType.FIELD, ElementType.TYPE_USE, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface AdapterAbsenceConstraint {
    // The message key in braces is resolved from the validation message bundle.
    String message() default "{de.callalor.xmlpipe.rest.adapter.AdapterAbsenceConstraint.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
