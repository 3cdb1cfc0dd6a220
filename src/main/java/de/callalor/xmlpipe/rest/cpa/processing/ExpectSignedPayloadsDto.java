/*
 * Holds the hash algorithm, signature encryption algorithm and signature format expected on signed
 * payloads. All three are required by NotNull during validation, and null fields are omitted from
 * JSON. These are the processing data enums, which are distinct types from the packaging as123 and
 * as4 enums of the same names.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.processing.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.SignatureEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.SignatureFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Schema(description = "These settings contain the parameter for expected signed payloads", name = "Agreement.Processing.ExpectSignedPayloads")
public class ExpectSignedPayloadsDto {

  @Schema(description = "The expected signature hash algorithm")
  @NotNull
  private HashAlgorithm hashAlgorithm;

  /**
   * This is not checked against the hash algorithm here. Each field is only required to be
   * non-null.
   */
  @Schema(description = "The expected signature encryption algorithm")
  @NotNull
  private SignatureEncryptionAlgorithm signatureEncryptionAlgorithm;

  @Schema(description = "The expected format of the signature data")
  @NotNull
  private SignatureFormat signatureFormat;

  public HashAlgorithm getHashAlgorithm() {
    return hashAlgorithm;
  }

  public ExpectSignedPayloadsDto setHashAlgorithm(HashAlgorithm hashAlgorithm) {
    this.hashAlgorithm = hashAlgorithm;
    return this;
  }

  public SignatureEncryptionAlgorithm getSignatureEncryptionAlgorithm() {
    return signatureEncryptionAlgorithm;
  }

  public ExpectSignedPayloadsDto setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
    this.signatureEncryptionAlgorithm = signatureEncryptionAlgorithm;
    return this;
  }

  public SignatureFormat getSignatureFormat() {
    return signatureFormat;
  }

  /**
   * Like the other setters, it returns this and stores null unchecked.
   */
  public ExpectSignedPayloadsDto setSignatureFormat(SignatureFormat signatureFormat) {
    this.signatureFormat = signatureFormat;
    return this;
  }

}
