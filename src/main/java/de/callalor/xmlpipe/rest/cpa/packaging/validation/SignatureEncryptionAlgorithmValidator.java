/*
 * Checks that the hash and signature encryption algorithms held by a packaging object form a
 * supported pair. The constraint's type, stored by initialize before isValid runs, selects the
 * AS1–AS3 or the AS4 enum pair. validate then finds a field of each enum type by reflection and
 * calls that encryption enum's static asOptionValue with the two field values. A non-null option
 * string means valid.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.validation;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.SignatureEncryptionAlgorithm;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Optional;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraintvalidation.SupportedValidationTarget;
import javax.validation.constraintvalidation.ValidationTarget;

@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class SignatureEncryptionAlgorithmValidator implements ConstraintValidator<SignatureEncryptionAlgorithmConstraint, Object> {

  /**
   * Set by initialize. A null here would make the switch in isValid throw.
   */
  private String type;

  @Override
  public boolean isValid(Object o, ConstraintValidatorContext constraintValidatorContext) {
    // An unknown type such as "AS5" is rejected, not skipped.
    switch (type) {
      case "AS1":
      case "AS2":
      case "AS3":
        return validate(o, HashAlgorithm.class, SignatureEncryptionAlgorithm.class);
      case "AS4":
        return validate(o, de.callalor.xmlpipe.rest.cpa.packaging.as4.data.HashAlgorithm.class, de.callalor.xmlpipe.rest.cpa.packaging.as4.data.SignatureEncryptionAlgorithm.class);
      default:
        return false;
    }
  }

  // Finds the first fields of the given algorithm types and checks that the combination maps to an option value
  private boolean validate(Object packaging, Class<?> hashAlgoClass, Class<?> signatureEncryptionAlgoClass) {
    // Only fields declared directly on the object's class are searched, not inherited ones. The
    // type must match exactly, and if several fields qualify, the first one returned by reflection
    // is used.
    Optional<Field> hashAlgorithm = Arrays.stream(packaging.getClass().getDeclaredFields()).filter(field -> field.getType().equals(hashAlgoClass)).peek(field -> field.setAccessible(true)).findFirst();
    Optional<Field> signatureEncryptionAlgo = Arrays.stream(packaging.getClass().getDeclaredFields()).filter(field -> field.getType().equals(signatureEncryptionAlgoClass)).peek(field -> field.setAccessible(true)).findFirst();

    if (hashAlgorithm.isPresent() && signatureEncryptionAlgo.isPresent()) {
      try {
        // The method is static, so invoke gets a null target. A null field value ends in false
        // either way: RSA with a null hash throws inside the switch, which arrives as
        // InvocationTargetException, and a null encryption algorithm returns null.
        return signatureEncryptionAlgoClass.getDeclaredMethod("asOptionValue", hashAlgoClass, signatureEncryptionAlgoClass).invoke(null, hashAlgorithm.get().get(packaging), signatureEncryptionAlgo.get().get(packaging)) != null;
      } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  public void initialize(SignatureEncryptionAlgorithmConstraint constraintAnnotation) {
    this.type = constraintAnnotation.type();
  }

}
