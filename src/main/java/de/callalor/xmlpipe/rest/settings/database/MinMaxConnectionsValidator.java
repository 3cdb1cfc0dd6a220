/*
 * Compares minConnections with maxConnections of one DatabaseDto.
 */
package de.callalor.xmlpipe.rest.settings.database;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Checks {@link MinMaxConnectionsConstraint}; missing values are left to their own constraints.
 */
public class MinMaxConnectionsValidator implements ConstraintValidator<MinMaxConnectionsConstraint, DatabaseDto> {

    @Override
    public boolean isValid(DatabaseDto value, ConstraintValidatorContext context) {
        if (value == null || value.getMinConnections() == null || value.getMaxConnections() == null) {
            return true;
        }
        // Compares the unboxed values, and equal counts pass. Example: min 2 and max 5 pass, min 3
        // and max 3 pass, and min 5 and max 2 fail.
        return value.getMinConnections() <= value.getMaxConnections();
    }
}
