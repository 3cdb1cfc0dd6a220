/*
 * Holds the compression algorithm expected on payloads, the counterpart of CompressPayloadsDto.
 * The algorithm is required by NotNull once validated, and null fields are omitted from JSON.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.processing.data.CompressionAlgorithm;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Schema(description = "These settings contain the parameter for expected compressed payloads", name = "Agreement.Processing.ExpectCompressedPayloads")
public class ExpectCompressedPayloadsDto {

  @NotNull
  @Schema(description = "The expected compression algorithm that is used to compress messages.")
  private CompressionAlgorithm algorithm;

  public CompressionAlgorithm getAlgorithm() {
    return algorithm;
  }

  /**
   * Returns this for chaining. A null passes here and is caught only when the object is validated.
   */
  public ExpectCompressedPayloadsDto setAlgorithm(CompressionAlgorithm algorithm) {
    this.algorithm = algorithm;
    return this;
  }
}
