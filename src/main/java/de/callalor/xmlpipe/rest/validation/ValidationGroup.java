package de.callalor.xmlpipe.rest.validation;

/**
 * Bean Validation groups.
 */
public interface ValidationGroup {

    /** Constraints that apply only when a resource is created. */
    interface Create {
    }
}
