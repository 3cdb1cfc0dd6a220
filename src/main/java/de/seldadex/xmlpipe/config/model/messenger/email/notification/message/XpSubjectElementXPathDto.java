/*
 * The subject element variant that holds an XPath expression as a plain string. Nothing here
 * checks that the expression is valid.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification.message;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * An XPath into the payload whose value goes into a notification subject.
 */
@Data
@Accessors(chain = true)
public class XpSubjectElementXPathDto implements IXpSubjectElement {

    private String value;
}
