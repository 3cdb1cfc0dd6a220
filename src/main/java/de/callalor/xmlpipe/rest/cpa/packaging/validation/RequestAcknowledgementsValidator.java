/*
 * Bean Validation check that ties the signed acknowledgement flag to the MIC algorithm, which must
 * be set exactly when signed acknowledgements are requested.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.validation;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.RequestAcknowledgementsDto;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraintvalidation.SupportedValidationTarget;
import javax.validation.constraintvalidation.ValidationTarget;

@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class RequestAcknowledgementsValidator implements ConstraintValidator<RequestAcknowledgementsConstraint, RequestAcknowledgementsDto> {

  @Override
  public boolean isValid(RequestAcknowledgementsDto value, ConstraintValidatorContext context) {
    // So the flag true with a null algorithm fails, and the flag false with an algorithm set also
    // fails. A null value throws NullPointerException.
    if (value.isRequestSignedAcknowledgements()) {
      return value.getMicAlgorithm() != null;
    } else {
      return value.getMicAlgorithm() == null;
    }
  }
}
