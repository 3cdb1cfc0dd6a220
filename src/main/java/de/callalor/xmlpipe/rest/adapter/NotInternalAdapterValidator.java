/*
 * Bean Validation check for an adapter id that rejects ids of adapters whose address equals
 * AdapterInfo.INTERNAL. AdapterController applies it to the delete endpoint.
 */
package de.callalor.xmlpipe.rest.adapter;

import de.seldadex.xmlpipe.adapter.AdapterInfo;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraintvalidation.SupportedValidationTarget;
import javax.validation.constraintvalidation.ValidationTarget;

@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class NotInternalAdapterValidator implements ConstraintValidator<NotInternalAdapterConstraint, String> {

    private final AdapterDtoService adapterService;

    public NotInternalAdapterValidator(AdapterDtoService adapterService) {
        this.adapterService = adapterService;
    }

    @Override
    public boolean isValid(String adapterId, ConstraintValidatorContext context)
    {
        // Null ids and unknown ids both pass, so a missing adapter reaches the controller and
        // becomes a 404 instead of a validation error.
        if (adapterId == null) {
            return true;
        }

        AdapterDto adapter = adapterService.getAdapter(adapterId);
        return adapter == null || !AdapterInfo.INTERNAL.equals(adapter.getAddress());
    }
}
