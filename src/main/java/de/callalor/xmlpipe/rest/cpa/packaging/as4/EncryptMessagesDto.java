/*
 * Chainable bean for the encryption of outgoing AS4 messages. It uses the AS4 enums, not the AS1,
 * AS2 and AS3 ones of the same name. The algorithm and the key reference are both required, and
 * the partner certificate is optional.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4;

import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.EncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.KeyInformation;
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
 * Encryption of sent AS4 messages.
 */
@Schema(description = "Encryption of sent AS4 messages.")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class EncryptMessagesDto {

	/**
	 * Required, and taken from the AS4 EncryptionAlgorithm enum.
	 */
	@NotNull
	@Schema(description = "The encryption algorithm.")
	private EncryptionAlgorithm encryptionAlgorithm;

	/**
	 * Required; a missing key reference fails validation.
	 */
	@NotNull
	@Schema(description = "How the encryption key is referenced.")
	private KeyInformation keyInformation;

	@PartnerCertificate(remote = true)
	@TrimmedField
	@Schema(description = "Id of the communication partner certificate; the partner's current one when omitted.")
	private String communicationPartnerCertificateId;

}
