/*
 * Class-level constraint, checked by SignatureEncryptionAlgorithmValidator, that limits which hash
 * and signature encryption algorithm pairs the annotated class may hold. ExpectSignedDto and
 * SigningDto apply it with type AS4.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * On a class with a hash algorithm and a signature encryption algorithm field: the pair must be allowed.
 */
@Documented
@Constraint(validatedBy = { SignatureEncryptionAlgorithmValidator.class })
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface SignatureEncryptionAlgorithmConstraint {
	// Braced key, resolved from the validation message bundle when the pair is rejected.
	String message() default "{de.callalor.xmlpipe.rest.cpa.packaging.validation.SignatureEncryptionAlgorithmConstraint.message}";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};

	/** The packaging, AS1, AS2, AS3 or AS4; it chooses the algorithm enums. */
	String type();
}
