/*
 * Literal subject text. Validation requires at least one non-whitespace character and at most 256
 * characters, and the chained setters let the factory build it in one expression.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.message;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A fixed text in the subject.
 */
@Data
@Accessors(chain = true)
@Schema(description = "A fixed text in the subject.")
public class SubjectElementTextDto implements ISubjectElement {

    @NotBlank
    @Size(max = 256)
    @Schema(description = "The text.")
    private String value;
}
