/*
 * Chainable bean for the signature expected on incoming messages. The class-level constraint
 * validates the hash and signature algorithms together, so each field can be valid on its own
 * while the pair is refused, for example MD5 with RSA_PSS.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.SignatureEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.validation.SignatureEncryptionAlgorithmConstraint;
import de.callalor.xmlpipe.rest.cpa.validation.PartnerCertificate;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import io.swagger.v3.oas.annotations.media.Schema;
import javax.validation.constraints.NotNull;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Expected signature of received messages.
 */
@SignatureEncryptionAlgorithmConstraint(type = "AS2")
@Schema(description = "Expected signature of received messages.")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class ExpectSignedMessagesDto {

	/**
	 * Required, and also part of the pair checked at class level.
	 */
	@NotNull
	@Schema(description = "The hash algorithm.")
	private HashAlgorithm hashAlgorithm;

	/**
	 * Required; it must form an allowed pair with the hash algorithm.
	 */
	@NotNull
	@Schema(description = "The signature encryption algorithm.")
	private SignatureEncryptionAlgorithm signatureEncryptionAlgorithm;

	@PartnerCertificate(remote = true)
	@TrimmedField
	@Schema(description = "Id of the communication partner certificate; the partner's current one when omitted.")
	private String communicationPartnerCertificateId;

}
