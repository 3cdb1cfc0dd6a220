/*
 * Backs the activation-or-license constraint: a string passes when the activation service accepts
 * it as an activation or, failing that, the license service accepts it as a license.
 */
package de.callalor.xmlpipe.rest.activation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ActivationOrLicenseValidator implements ConstraintValidator<ActivationOrLicenseConstraint, String> {

    private final MessengerLicenseService messengerLicenceService;
    private final MessengerActivationService messengerActivationService;


    public ActivationOrLicenseValidator(MessengerLicenseService messengerLicenceService, MessengerActivationService messengerActivationService) {
        this.messengerLicenceService = messengerLicenceService;
        this.messengerActivationService = messengerActivationService;
    }

    @Override
    public boolean isValid(String activationOrLicenseCertificate, ConstraintValidatorContext context) {
        // Because || short-circuits, the license check runs only when the activation check fails.
        // A null value gets false from isValidActivation, since StringUtils.isNotBlank rejects
        // null, and is then handed to the license check.
        return messengerActivationService.isValidActivation(activationOrLicenseCertificate)
                || messengerLicenceService.isValidLicense(activationOrLicenseCertificate);
    }
}
