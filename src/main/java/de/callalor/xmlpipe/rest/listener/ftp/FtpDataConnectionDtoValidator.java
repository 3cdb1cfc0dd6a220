/*
 * Checks the FtpDataConnectionDto cross-field rule that fromPort must not exceed toPort. For
 * example, 2000..2000 passes and 2001..2000 fails.
 */
package de.callalor.xmlpipe.rest.listener.ftp;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class FtpDataConnectionDtoValidator
        implements ConstraintValidator<FtpDataConnectionDtoConstraint, FtpDataConnectionDto> {

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean isValid(FtpDataConnectionDto value, ConstraintValidatorContext context) {
        if (value.getFromPort() == null || value.getToPort() == null)
            return true; // leave null checks to other field
        return value.getFromPort() <= value.getToPort();
    }
}
