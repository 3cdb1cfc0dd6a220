/*
 * Bean Validation check over a whole AS4 packaging object: enabling certificate update messages
 * requires an agreement reference.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.validation;

import de.callalor.xmlpipe.rest.cpa.packaging.AS4PackagingDto;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraintvalidation.SupportedValidationTarget;
import javax.validation.constraintvalidation.ValidationTarget;

@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class EnableCertificateUpdateValidator implements ConstraintValidator<EnableCertificateUpdateConstraint, AS4PackagingDto> {

  @Override
  public boolean isValid(AS4PackagingDto value, ConstraintValidatorContext context) {
    // A null value throws NullPointerException. With the flag off, any reference, including null,
    // passes.
    if (value.isEnableCertificateUpdateMessages()) {
      return value.getAgreementReference() != null;
    }

    return true;
  }

}
