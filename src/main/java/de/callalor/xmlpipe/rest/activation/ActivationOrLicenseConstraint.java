/*
 * Declares a Bean Validation constraint for fields and parameters; ActivationOrLicenseValidator
 * performs the check, and the annotation itself holds only the standard message, groups and
 * payload members.
 */
package de.callalor.xmlpipe.rest.activation;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The text must be an activation (with the activation markers) or a licence (a PEM certificate).
 */
@Documented
@Constraint(validatedBy = ActivationOrLicenseValidator.class)
@Target({ FIELD, PARAMETER })
@Retention(RUNTIME)
public @interface ActivationOrLicenseConstraint {

    // The default is a message key in braces, so the validation provider looks the text up in the
    // message bundle instead of showing the key.
    String message() default "{de.callalor.xmlpipe.rest.activation.ActivationOrLicenseConstraint.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
