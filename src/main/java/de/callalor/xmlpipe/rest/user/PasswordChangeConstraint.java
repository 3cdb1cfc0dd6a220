/*
 * Cross-parameter constraint that runs PasswordChangeValidator on the arguments of an annotated
 * method. Besides the standard message it carries two templates, one for a wrong current password
 * and one for a reused new password, which the validator reads in initialize.
 */
package de.callalor.xmlpipe.rest.user;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Documented
@Constraint(validatedBy = PasswordChangeValidator.class)
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PasswordChangeConstraint {

  // The validator disables the default violation in both failing cases, so this generic template
  // is replaced by one of the two below.
  String message() default "{de.callalor.xmlpipe.rest.user.PasswordChangeConstraint.message}";

  String messageNoMatch() default "{de.callalor.xmlpipe.rest.user.PasswordChangeConstraint.NoMatch.message}";

  String messageReused() default "{de.callalor.xmlpipe.rest.user.PasswordChangeConstraint.Reused.message}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
