/*
 * Class-level constraint on an FTP data connection, checked by FtpDataConnectionDtoValidator, that
 * compares the first and last data port. Equal ports pass, so a one-port range from 50000 to 50000
 * is allowed.
 */
package de.callalor.xmlpipe.rest.listener.ftp;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * On an FTP data connection: the first data port is not above the last.
 */
@Documented
@Constraint(validatedBy = { FtpDataConnectionDtoValidator.class })
@Target({ ElementType.TYPE, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface FtpDataConnectionDtoConstraint {
	String message() default "{de.callalor.xmlpipe.rest.listener.ftp.FtpDataConnectionDtoConstraint.message}";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
