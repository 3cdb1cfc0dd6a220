/*
 * Jackson reads the type property and picks the subclass registered under that name. With
 * EXISTING_PROPERTY, no extra type field is written on output, so each subclass's getType must
 * return AS2, AS3 or AS4 for the JSON to read back.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The packaging of an agreement; its {@code type} (AS2, AS3, AS4) chooses the class in JSON.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = AS2PackagingDto.class, name = "AS2"),
        @JsonSubTypes.Type(value = AS3PackagingDto.class, name = "AS3"),
        @JsonSubTypes.Type(value = AS4PackagingDto.class, name = "AS4") })
public interface IPackagingDto {

    // Supplies the type value that Jackson uses to choose the subclass.
    String getType();
}
