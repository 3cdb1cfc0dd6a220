/*
 * Request and response body for an XSLT modification. Lombok generates chainable setters, getters,
 * equals and toString.
 */
package de.callalor.xmlpipe.rest.cpa.modification;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import io.swagger.v3.oas.annotations.media.Schema;
import javax.validation.constraints.NotBlank;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Modification of XML payloads by an XSLT stylesheet.
 */
@Schema(description = "Modification of XML payloads by an XSLT stylesheet.")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class XmlModificationDto {

	/**
	 * Validation rejects a missing, empty or whitespace-only stylesheet path.
	 */
	@NotBlank
	@TrimmedField
	@Schema(description = "The XSLT stylesheet file, relative to the messenger home.")
	private String stylesheet;

}
