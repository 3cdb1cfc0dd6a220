/*
 * Subject element that names one XpSubjectVariable instead of literal text. The factory copies
 * that value unchanged to and from XpSubjectElementVariableDto.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.message;

import javax.validation.constraints.NotNull;

import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectVariable;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A variable of the message in the subject.
 */
@Data
@Accessors(chain = true)
@Schema(description = "A variable of the message in the subject.")
public class SubjectElementVariableDto implements ISubjectElement {

    /**
     * Required, so a missing value fails validation rather than reaching the Xp model as null.
     */
    @NotNull
    @Schema(description = "The variable.")
    private XpSubjectVariable value;
}
