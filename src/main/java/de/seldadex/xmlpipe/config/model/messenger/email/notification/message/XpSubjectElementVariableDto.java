/*
 * The subject element variant that names one XpSubjectVariable instead of free text, so only the
 * listed variables can be chosen.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification.message;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A variable of the message in a notification subject.
 */
@Data
@Accessors(chain = true)
public class XpSubjectElementVariableDto implements IXpSubjectElement {

    private XpSubjectVariable value;
}
