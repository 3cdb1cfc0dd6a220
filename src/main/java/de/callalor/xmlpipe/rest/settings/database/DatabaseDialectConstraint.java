/*
 * Field-level Bean Validation constraint checked by DatabaseDialectValidator. RUNTIME retention is
 * needed so the validation runtime can find it by reflection.
 */
package de.callalor.xmlpipe.rest.settings.database;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * A database dialect: the name of a known dialect or the class name of a custom one.
 */
@Documented
@Constraint(validatedBy = DatabaseDialectValidator.class)
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseDialectConstraint {

    /**
     * Bean Validation requires message, groups and payload on every constraint annotation. message
     * is the default error text reported for a violation.
     */
    String message() default "must be a known database dialect or the class name of a custom dialect";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
