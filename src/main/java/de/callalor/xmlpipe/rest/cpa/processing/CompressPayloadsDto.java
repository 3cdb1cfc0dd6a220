/*
 * Holds the one required setting, the algorithm used to compress payloads. It is serialized to
 * JSON with null fields left out and is documented in the API schema as
 * Agreement.Processing.CompressPayloads.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.processing.data.CompressionAlgorithm;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@Schema(description = "These settings contain the parameter for compress payloads", name = "Agreement.Processing.CompressPayloads")
public class CompressPayloadsDto {

  @NotNull
  @Schema(description = "The compression algorithm that is used to compress messages.")
  private CompressionAlgorithm algorithm;

  public CompressionAlgorithm getAlgorithm() {
    return algorithm;
  }

  /**
   * Returns this so setters can be chained. NotNull is enforced only when validation runs, not
   * here.
   */
  public CompressPayloadsDto setAlgorithm(CompressionAlgorithm algorithm) {
    this.algorithm = algorithm;
    return this;
  }
}
