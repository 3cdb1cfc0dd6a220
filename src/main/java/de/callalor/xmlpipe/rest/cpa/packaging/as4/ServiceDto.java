/*
 * Names the AS4 service as a required value with an optional type. Both are trimmed while JSON is
 * read.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.NullOrNotBlank;
import io.swagger.v3.oas.annotations.media.Schema;
import javax.validation.constraints.NotBlank;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * The AS4 service.
 */
@Schema(description = "The AS4 service.")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class ServiceDto {

	/**
	 * Trimming runs first, so a value of only spaces becomes empty and fails NotBlank.
	 */
	@NotBlank
	@TrimmedField
	@Schema(description = "The service.")
	private String value;

	@NullOrNotBlank
	@TrimmedField
	@Schema(description = "The type of the service.")
	private String type;

}
