/*
 * Class-level constraint that MinMaxConnectionsValidator checks against a whole DatabaseDto,
 * because comparing two fields needs both at once. It must be placed on the type, not on either
 * field.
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
 * The minimum number of database connections must not exceed the maximum.
 */
@Documented
@Constraint(validatedBy = MinMaxConnectionsValidator.class)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MinMaxConnectionsConstraint {

    /**
     * The message names both fields because a class-level violation is reported on the object, not
     * on a single field.
     */
    String message() default "minConnections must not be greater than maxConnections";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
