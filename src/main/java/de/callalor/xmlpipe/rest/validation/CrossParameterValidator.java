/*
 * Helper that cross-parameter constraint validators call to check the marked fields of the second
 * method argument. The walk does not stop at the first failing field, so one call reports every
 * failing field.
 */
package de.callalor.xmlpipe.rest.validation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.function.BiPredicate;

import javax.validation.ConstraintValidatorContext;

import org.springframework.stereotype.Component;

/**
 * Runs a field check of a cross-parameter validator over the fields of the second argument (the
 * DTO) that carry a marker annotation; each failing field becomes a violation on that field.
 */
@Component
public class CrossParameterValidator {

	/**
	 * @param args           the method arguments; args[1] is the DTO whose fields are checked
	 * @param fieldValidator gets the field (made accessible) and all arguments
	 * @return true when every marked field passes (or the DTO is null)
	 */
	public boolean validate(Object[] args, ConstraintValidatorContext context, String message,
			BiPredicate<Field, Object[]> fieldValidator, Class<? extends Annotation> marker) {
		// With fewer than two arguments there is no DTO to inspect, so the call passes.
		if (args.length < 2 || args[1] == null) {
			return true;
		}
		boolean valid = true;
		// Climbs from the runtime class up to just below Object, so fields inherited from
		// superclasses are checked too.
		for (Class<?> type = args[1].getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.isAnnotationPresent(marker)) {
					field.setAccessible(true);
					if (!fieldValidator.test(field, args)) {
						// The default violation is turned off only at the first failure, so the
						// report holds just the per-field violations. With two failing fields, two
						// violations are added and false is returned.
						if (valid) {
							context.disableDefaultConstraintViolation();
						}
						valid = false;
						// addParameterNode(1) ties the violation to the second parameter, and the
						// property node names the failing field, so the error points at that DTO
						// field.
						context.buildConstraintViolationWithTemplate(message)
								.addParameterNode(1).addPropertyNode(field.getName()).addConstraintViolation();
					}
				}
			}
		}
		return valid;
	}
}
