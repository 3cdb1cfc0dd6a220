/*
 * Describes how sent AS4 messages are signed: hash algorithm, signature encryption algorithm and
 * key reference, all required, so a null field fails NotNull. Unlike ExpectSignedDto it names no
 * partner certificate. The same class-level constraint with type AS4 restricts which hash and
 * signature encryption algorithm pairs may be combined, and that check runs on the object as a
 * whole.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4;

import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.KeyInformation;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.SignatureEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.validation.SignatureEncryptionAlgorithmConstraint;
import io.swagger.v3.oas.annotations.media.Schema;
import javax.validation.constraints.NotNull;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Signing of sent AS4 messages.
 */
@SignatureEncryptionAlgorithmConstraint(type = "AS4")
@Schema(description = "Signing of sent AS4 messages.")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class SigningDto {

	@NotNull
	@Schema(description = "The hash algorithm.")
	private HashAlgorithm hashAlgorithm;

	@NotNull
	@Schema(description = "The signature encryption algorithm.")
	private SignatureEncryptionAlgorithm signatureEncryptionAlgorithm;

	@NotNull
	@Schema(description = "How the signing key is referenced.")
	private KeyInformation keyInformation;

}
