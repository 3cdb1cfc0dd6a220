/*
 * Marker type with no methods for the pieces a subject is built from. A new subtype must be
 * registered under @JsonSubTypes with its own name, or Jackson cannot read it from JSON.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.message;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * One element of a notification mail's subject; the JSON property "type" tells which.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = SubjectElementTextDto.class, name = "text"),
        @JsonSubTypes.Type(value = SubjectElementVariableDto.class, name = "variable"),
        @JsonSubTypes.Type(value = SubjectElementXPathDto.class, name = "xpath")
})
public interface ISubjectElement {
}
