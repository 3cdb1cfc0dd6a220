/*
 * Carries one party identifier for the REST API: a type, a value of at most 100 characters, and
 * two required flags that choose whether the identifier goes into the EbXml 2.0 envelope, the AS4
 * envelope, or both. Bean Validation annotations enforce the non-blank and non-null rules, and
 * setters return this so calls can be chained.
 */
package de.callalor.xmlpipe.rest.cpp.identification;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Schema(description = "Holds the information about a PartyId.")
public class PartyIdDto {

    @Schema(description = "The type of the party")
    @NotBlank
    @TrimmedField
    private String type;

    @Schema(description = "The party id")
    @Size(max = 100)
    @NotBlank
    @TrimmedField
    private String value;
    
    @Schema(description = "If true the PartyId will be included in EbXml envelope.")
    @NotNull
    private Boolean includeInEbXml20;
    
    @Schema(description = "If true the PartyId will be included in AS4 envelope.")
    @NotNull
    private Boolean includeInAS4;

	public String getValue() {
		return value;
	}

	public PartyIdDto setValue(String value) {
		this.value = value;
		return this;
	}

	public String getType() {
		return type;
	}

	public PartyIdDto setType(String type) {
		this.type = type;
		return this;
	}

	public Boolean getIncludeInEbXml20() {
		return includeInEbXml20;
	}

	public PartyIdDto setIncludeInEbXml20(Boolean includeInEbXml20) {
		this.includeInEbXml20 = includeInEbXml20;
		return this;
	}

	public Boolean getIncludeInAS4() {
		return includeInAS4;
	}

	public PartyIdDto setIncludeInAS4(Boolean includeInAS4) {
		this.includeInAS4 = includeInAS4;
		return this;
	}

	/**
	 * Equality ignores value and both flags, so DTOs with type "X" and values "1" and "2" are
	 * equal, and a HashSet keeps only the first one added for each type.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		PartyIdDto that = (PartyIdDto) o;
		return Objects.equals(type, that.type); // Compare just by type.
	}

	/**
	 * Hashes only type, matching equals so that equal objects always share a hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(type);
	}
   
}
