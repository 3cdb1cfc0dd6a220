/*
 * Chainable bean for the receipts expected for sent AS4 messages, with Lombok accessors.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Receipts expected for sent AS4 messages.
 */
@Schema(description = "Receipts expected for sent AS4 messages.")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class ExpectReceiptsDto {

	/**
	 * This field is a primitive, so an omitted value deserialises as false.
	 */
	@Schema(description = "Expect signed receipts.")
	private boolean signed;

}
