/*
 * Body that says whether receipts for received AS4 messages are signed; being a primitive boolean,
 * the field stays false when JSON omits it.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Receipts sent for received AS4 messages.
 */
@Schema(description = "Receipts sent for received AS4 messages.")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class SendReceiptsDto {

	@Schema(description = "Sign the receipts.")
	private boolean signed;

}
