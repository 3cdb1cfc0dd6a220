/*
 * Class-level check on a HotFolderDto: when XML acknowledgement is enabled, the acknowledgement
 * folder must not be null, empty or whitespace-only; when it is disabled, any folder value passes.
 */
package de.callalor.xmlpipe.rest.hotfolder;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class XmlAcknowledgementFolderValidator implements ConstraintValidator<XmlAcknowledgementFolderConstraint, HotFolderDto> {

    @Override
    public boolean isValid(HotFolderDto hotFolderDto, ConstraintValidatorContext constraintValidatorContext) {
        if (hotFolderDto.isXmlAcknowledgementEnabled() && StringUtils.isBlank(hotFolderDto.getXmlAcknowledgementFolder())) {
            return false;
        }
        return true;
    }
}
