/*
 * The subject element variant that carries a literal string, with a chainable setter from Lombok.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification.message;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A fixed text in a notification subject.
 */
@Data
@Accessors(chain = true)
public class XpSubjectElementTextDto implements IXpSubjectElement {

    private String value;
}
