/*
 * Cross-parameter constraint for a method taking a partner id and a DTO, checked by
 * CertificateExpirationValidator. It checks the DTO fields marked NotExpiredCertificate, such as
 * PartnerDto.signingCertificateId. It can also sit on constructors or be composed into other
 * annotations.
 */
package de.callalor.xmlpipe.rest.cpp.certificate.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Cross-parameter (partner id, DTO): the certificates named by the {@link NotExpiredCertificate} fields of the DTO are valid now.
 */
@Documented
@Constraint(validatedBy = { CertificateExpirationValidator.class })
@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface CertificateExpirationConstraint {
	String message() default "{de.callalor.xmlpipe.rest.cpp.certificate.validation.CertificateExpirationConstraint.message}";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
