/*
 * Chainable bean for signing outgoing messages. Besides the two null checks, the class-level
 * constraint validates that the hash and signature algorithms form an allowed pair.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.SignatureEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.validation.SignatureEncryptionAlgorithmConstraint;
import io.swagger.v3.oas.annotations.media.Schema;
import javax.validation.constraints.NotNull;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Signing of sent messages.
 */
@SignatureEncryptionAlgorithmConstraint(type = "AS2")
@Schema(description = "Signing of sent messages.")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class SignMessagesDto {

	/**
	 * Required, and also part of the pair validated at class level.
	 */
	@NotNull
	@Schema(description = "The hash algorithm.")
	private HashAlgorithm hashAlgorithm;

	/**
	 * Required; combined with the hash, it must yield a non-null option value.
	 */
	@NotNull
	@Schema(description = "The signature encryption algorithm.")
	private SignatureEncryptionAlgorithm signatureEncryptionAlgorithm;

}
