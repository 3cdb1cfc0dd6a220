/*
 * A chainable bean linking one address to message event ids and to a subject made of subject
 * elements.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification.message;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * An e-mail address notified of message events (event ids).
 */
@Data
@Accessors(chain = true)
public class XpMessageEventReceiverDto {

    private String email;
    private boolean withHtmlAttachment;
    private List<Integer> messageEventIds = new ArrayList<>();
    /**
     * A list, so element order is kept. It may mix text, variable and XPath elements, and it
     * starts empty.
     */
    private List<IXpSubjectElement> subjectElements = new ArrayList<>();
}
