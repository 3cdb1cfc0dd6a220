/*
 * Bean Validation constraint checked by NotInternalAdapterValidator. It can be placed on
 * parameters, fields and type uses, or on another constraint annotation.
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
 * On an adapter id: the adapter is not one inside the messenger (address INTERNAL).
 */
@Documented
@Constraint(validatedBy = { NotInternalAdapterValidator.class })
@Target({ ElementType.PARAMETER, ElementType.FIELD, ElementType.TYPE_USE, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface NotInternalAdapterConstraint {
    // The key in braces is resolved from the validation message bundle.
    String message() default "{de.callalor.xmlpipe.rest.adapter.NotInternalAdapterConstraint.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
