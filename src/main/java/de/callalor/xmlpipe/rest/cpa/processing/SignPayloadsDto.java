/*
 * Describes how sent payloads are signed: hash algorithm, signature encryption algorithm and
 * signature format, each required. It uses the processing enums, not the AS4 ones, and carries no
 * class-level pair constraint.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import de.callalor.xmlpipe.rest.cpa.processing.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.SignatureEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.SignatureFormat;
import io.swagger.v3.oas.annotations.media.Schema;
import javax.validation.constraints.NotNull;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Signing of sent payloads.
 */
@Schema(description = "Signing of sent payloads.")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class SignPayloadsDto {

	@NotNull
	@Schema(description = "The signature hash algorithm.")
	private HashAlgorithm hashAlgorithm;

	@NotNull
	@Schema(description = "The signature encryption algorithm.")
	private SignatureEncryptionAlgorithm signatureEncryptionAlgorithm;

	/**
	 * SMIME or XML_SIGNATURE; a null value fails validation.
	 */
	@NotNull
	@Schema(description = "The format of the signature data.")
	private SignatureFormat signatureFormat;

}
