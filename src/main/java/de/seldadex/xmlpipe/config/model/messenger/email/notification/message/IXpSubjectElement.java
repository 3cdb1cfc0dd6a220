package de.seldadex.xmlpipe.config.model.messenger.email.notification.message;

/**
 * One element of a notification mail's subject: a text, a variable or an XPath.
 */
public interface IXpSubjectElement {
}
