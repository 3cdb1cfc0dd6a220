/*
 * Chainable bean naming the encryption algorithm that incoming messages must use. Lombok generates
 * its accessors, equals and toString.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.EncryptionAlgorithm;
import io.swagger.v3.oas.annotations.media.Schema;
import javax.validation.constraints.NotNull;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Expected encryption of received messages.
 */
@Schema(description = "Expected encryption of received messages.")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class ExpectEncryptedMessagesDto {

	/**
	 * Required; a missing algorithm fails validation.
	 */
	@NotNull
	@Schema(description = "The encryption algorithm.")
	private EncryptionAlgorithm encryptionAlgorithm;

}
