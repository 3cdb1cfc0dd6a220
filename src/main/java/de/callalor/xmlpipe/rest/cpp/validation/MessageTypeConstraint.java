/*
 * Constraint, checked by MessageTypeValidator, for a list of message type ids such as
 * PartnerDto.messageTypes, where it is paired with NotNull. It can sit on fields, parameters and
 * type arguments, or be composed into other annotations.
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
 * On a list of message type ids: every id is a known schema.
 */
@Documented
@Constraint(validatedBy = { MessageTypeValidator.class })
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.TYPE_USE, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageTypeConstraint {
	String message() default "{de.callalor.xmlpipe.rest.cpp.validation.MessageTypeConstraint.message}";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
