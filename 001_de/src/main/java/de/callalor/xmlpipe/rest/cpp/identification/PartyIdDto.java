package de.callalor.xmlpipe.rest.cpp.identification;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Schema(description = "Holds the information about a PartyId.")
public class PartyIdDto {

	@Schema(description = "The type of the party")
	@NotBlank
	@TrimmedField
	private String type;

	/**
	 * Must be non-blank and at most 100 characters.
	 */
	@Schema(description = "The party id")
	@NotBlank
	@TrimmedField
	@Size(max = 100)
	private String value;

	@Schema(description = "If true the PartyId will be included in EbXml envelope.")
	@NotNull
	private Boolean includeInEbXml20;

	/**
	 * Same rule as includeInEbXml20: the flag must be sent explicitly.
	 */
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
}
