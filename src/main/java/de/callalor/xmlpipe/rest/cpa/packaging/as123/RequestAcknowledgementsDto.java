/*
 * Chainable bean for the acknowledgements requested from the partner. The fields carry no
 * constraints of their own, so @RequestAcknowledgementsConstraint on the class checks the flag and
 * the algorithm together.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.validation.RequestAcknowledgementsConstraint;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Requested acknowledgements (MDNs): signed ones with their MIC algorithm.
 */
@RequestAcknowledgementsConstraint
@Schema(description = "Requested acknowledgements (MDNs): signed ones with their MIC algorithm.")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class RequestAcknowledgementsDto {

	/**
	 * This field is a primitive, so an omitted value deserialises as false.
	 */
	@Schema(description = "Request signed acknowledgements; needs the MIC algorithm.")
	private boolean requestSignedAcknowledgements;

	/**
	 * This field has no field-level constraint; whether null is acceptable depends on the flag
	 * above.
	 */
	@Schema(description = "The MIC algorithm of signed acknowledgements; only with requestSignedAcknowledgements.")
	private HashAlgorithm micAlgorithm;

}
