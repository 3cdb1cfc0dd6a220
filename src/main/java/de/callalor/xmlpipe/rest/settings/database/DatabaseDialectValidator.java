/*
 * A stateless check that the Bean Validation runtime calls for each field marked with
 * DatabaseDialectConstraint.
 */
package de.callalor.xmlpipe.rest.settings.database;

import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Checks {@link DatabaseDialectConstraint}: a dialect name or a (qualified) class name. Null is left to
 * {@code @NotNull}.
 */
public class DatabaseDialectValidator implements ConstraintValidator<DatabaseDialectConstraint, String> {

    /**
     * One or more Java-style identifiers joined by single dots. Each segment starts with a letter,
     * underscore or dollar sign and continues with word characters or dollar signs. Example:
     * org.example.MyDialect matches, while 2Dialect, a..b and a trailing dot do not.
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        return value == null || NAME.matcher(value).matches();
    }
}
