/*
 * Builds the JSON error body that the REST layer returns when a request fails: an exception name,
 * a message with named parameters, an error key and a list of field-level violations. Setters and
 * adders return the same instance so a caller can chain them. Bean Validation constraint
 * violations are turned into Violation entries, reduced to a field name, the rejected value, the
 * message, a key taken from the message template and the constraint's own attributes. Getters hand
 * out read-only views, so entries can be added only through the add methods.
 */
package de.callalor.xmlpipe.rest.exception;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.StreamSupport;

import javax.validation.ConstraintViolation;
import javax.validation.ElementKind;
import javax.validation.Path;

/**
 * Wrapper object holding the exception message to return.
 */
public class ExceptionDto {

    /**
     * One field-level failure; every value is fixed at construction and there are no setters.
     */
    public static class Violation {

        private final String fieldName;
        private final Object value;
        private final String message;
        private final String errorKey;
        private final Map<String, Object> constraintValues;

        public Violation(String fieldName, Object value, String message, String errorKey, Map<String, Object> constraintValues) {
            this.fieldName = fieldName;
            this.value = value;
            this.message = message;
            this.errorKey = errorKey;
            this.constraintValues = constraintValues;
        }

        public String getFieldName() {
            return fieldName;
        }

        @SuppressWarnings("unused")
        public Object getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }

        public String getErrorKey() {
            return errorKey;
        }

        public Map<String, Object> getConstraintValues() {
            return constraintValues;
        }
    }

    @TrimmedField
    private String exception;

    @TrimmedField
    private String errorMessage;

    /**
     * Filled only through addErrorMessageParameter and exposed read-only by its getter.
     */
    private Map<String, Object> errorMessageParameter = new HashMap<>();

    @TrimmedField
    private String errorKey;

    /**
     * Final and only appended to, so violations collect in the order they are added.
     */
    private final List<Violation> violations = new ArrayList<>();

    public String getException() {
        return exception;
    }

    public ExceptionDto setException(String exception) {
        this.exception = exception;
        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ExceptionDto setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    /**
     * Putting a key that is already present replaces its earlier value.
     */
    public ExceptionDto addErrorMessageParameter(String key, Object value) {
        errorMessageParameter.put(key, value);
        return this;
    }

    /**
     * A read-only view over the live map, so later additions show through it.
     */
    public Map<String, Object> getErrorMessageParameter() {
        return Collections.unmodifiableMap(errorMessageParameter);
    }

    public String getErrorKey() {
        return errorKey;
    }

    public ExceptionDto setErrorKey(String errorKey) {
        this.errorKey = errorKey;
        return this;
    }

    /**
     * Several calls append several entries; nothing is merged or de-duplicated.
     */
    public ExceptionDto addViolation(final ConstraintViolation<?> violation) {
        final Map<String, Object> attributes = new HashMap<>(violation.getConstraintDescriptor().getAttributes());
        // Only these three standard attributes are dropped, so constraint-specific values such as
        // max or min reach the client.
        List.of("groups", "message", "payload").forEach(attributes::remove);
        // The rejected value is returned only when the last path node is a property, parameter,
        // container element or cross-parameter node. Otherwise the client sees "N/A".
        final Object invalidValue = EnumSet.of(ElementKind.CONTAINER_ELEMENT, ElementKind.CROSS_PARAMETER, ElementKind.PARAMETER, ElementKind.PROPERTY)
                .contains(StreamSupport.stream(violation.getPropertyPath().spliterator(), false).reduce((first, next) -> next).get().getKind())
                ? violation.getInvalidValue()
                : "N/A";
        // For a template "{javax.validation.constraints.NotBlank.message}" the error key becomes
        // "javax.validation.constraints.NotBlank.message", because every brace is removed.
        violations.add(new Violation(
                getLastElement(violation.getPropertyPath()),
                invalidValue,
                violation.getMessage(),
                violation.getMessageTemplate().replace("{", "").replace("}", ""),
                attributes
        ));
        return this;
    }

    /**
     * Appends the given violation unchanged, for callers that build one without Bean Validation.
     */
    public ExceptionDto addViolation(final Violation violation) {
        violations.add(violation);
        return this;
    }

    /**
     * Returns the last node of the path. When the last node is a container element or a bean with a
     * node before it, that node is returned, with the element's index, e.g. "transports[2]". An
     * empty path yields "unknown".
     */
    private String getLastElement(final Path path) {
        // n1 ends as the last node and n2 as the node before it; both stay null for an empty path.
        Path.Node n1 = null;
        Path.Node n2 = null;
        for (final Path.Node n : path) {
            n2 = n1;
            n1 = n;
        }

        if (n1 != null) {
            if (n1.getKind() == ElementKind.CONTAINER_ELEMENT || n1.getKind() == ElementKind.BEAN) {
                return n2 != null ? n2.toString() : n1.toString();
            }

            return n1.toString();
        }

        return "unknown";
    }

    /**
     * A read-only view over the live list.
     */
    public List<Violation> getViolations() {
        return Collections.unmodifiableList(violations);
    }
}
