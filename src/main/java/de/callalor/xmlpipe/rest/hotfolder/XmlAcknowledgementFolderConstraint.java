/*
 * Class-level constraint on a hot folder, checked by XmlAcknowledgementFolderValidator: when XML
 * acknowledgements are enabled, their folder must be given. It can also be composed into other
 * annotations, and the braced message default comes from the validation message bundle.
 */
package de.callalor.xmlpipe.rest.hotfolder;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * On a hot folder: with XML acknowledgements enabled, their folder is given.
 */
@Documented
@Constraint(validatedBy = { XmlAcknowledgementFolderValidator.class })
@Target({ ElementType.TYPE, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlAcknowledgementFolderConstraint {
    String message() default "{de.callalor.xmlpipe.rest.hotfolder.XmlAcknowledgementFolderConstraint.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
