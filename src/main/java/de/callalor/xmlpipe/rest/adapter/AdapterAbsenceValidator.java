/*
 * Bean Validation check applied to a HotFolderDto as a whole. It passes only when the adapter id
 * that the hot folder names is not among the adapters reported by the injected IAdapterRegistry.
 */
package de.callalor.xmlpipe.rest.adapter;

import de.callalor.xmlpipe.rest.hotfolder.HotFolderDto;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraintvalidation.SupportedValidationTarget;
import javax.validation.constraintvalidation.ValidationTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class AdapterAbsenceValidator implements ConstraintValidator<AdapterAbsenceConstraint, HotFolderDto> {

    private static final Logger log = LoggerFactory.getLogger(AdapterAbsenceValidator.class);

    private final IAdapterRegistry adapterRegistry;

    public AdapterAbsenceValidator(IAdapterRegistry adapterRegistry) {
        this.adapterRegistry = adapterRegistry;
    }

    @Override
    public boolean isValid(HotFolderDto hotFolder, ConstraintValidatorContext context) {
        // A null hot folder counts as valid, which leaves null checks to other constraints.
        // Otherwise the registry is queried afresh on every call.
        return hotFolder == null || !adapterRegistry.getAdapters().contains(hotFolder.getAdapterId());
    }

}
