/*
 * Writes each message log entry to the database through the DAO and then passes the same code,
 * message id and text to the e-mail notification channels, so a stored entry and its notification
 * mail always carry identical text. The reference variant builds the full text once and uses it
 * for both targets. reinitLogChannels only forwards to the channels' schedule rebuild.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import org.springframework.stereotype.Component;

import de.seldadex.xmlpipe.messenger.notification.EmailNotificationChannels;

/**
 * The messenger's message log. Entries go to the MESSAGE_LOG table through
 * {@link IMessageLogDAO}; an entry with a reference names the referenced message after its text. Each entry
 * also goes to the e-mail notification channels, which mail it to the receivers that asked for its event.
 */
@Component
public class MessengerLog implements IMessengerLog {

    private final IMessageLogDAO messageLogDAO;
    private final EmailNotificationChannels emailChannels;

    public MessengerLog(IMessageLogDAO messageLogDAO, EmailNotificationChannels emailChannels) {
        this.messageLogDAO = messageLogDAO;
        this.emailChannels = emailChannels;
    }

    @Override
    public void log2db(int code, long messageDataId, String text) {
        messageLogDAO.log2db(code, messageDataId, text);
        // Runs after the database write, so if the DAO throws, no mail is queued or sent for that
        // entry.
        emailChannels.notify(code, messageDataId, text);
    }

    /**
     * Appends the reference as {@code [inbound|outbound message <message id> #<database id>]}.
     */
    @Override
    public void log2dbWithHref(int code, long messageDataId, String text, String refMessageId,
            long refMessageDataId, boolean refInbound) {
        String reference = "[" + (refInbound ? "inbound" : "outbound") + " message " + refMessageId + " #"
                + refMessageDataId + "]";
        // Example: text "Forwarded", reference "A7", id 42 and inbound give "Forwarded [inbound
        // message A7 #42]"; a null text leaves only the bracketed reference.
        String fullText = text == null ? reference : text + " " + reference;
        messageLogDAO.log2db(code, messageDataId, fullText);
        emailChannels.notify(code, messageDataId, fullText);
    }

    /** Rebuilds the e-mail notification channels from the stored receivers and send settings. */
    @Override
    public void reinitLogChannels() {
        emailChannels.reinit();
    }
}
