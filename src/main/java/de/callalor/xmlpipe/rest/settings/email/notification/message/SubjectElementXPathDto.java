/*
 * Subject element that carries an XPath expression as a string, which the factory passes unchanged
 * to XpSubjectElementXPathDto.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.message;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The value of an XPath into the payload in the subject.
 */
@Data
@Accessors(chain = true)
@Schema(description = "The value of an XPath into the payload in the subject.")
public class SubjectElementXPathDto implements ISubjectElement {

    /**
     * Must be non-blank and at most 1024 characters, a wider limit than the 256 allowed for
     * literal subject text.
     */
    @NotBlank
    @Size(max = 1024)
    @Schema(description = "The XPath.", example = "/Order/Number")
    private String value;
}
