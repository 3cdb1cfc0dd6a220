package de.seldadex.xmlpipe.messenger.database.tables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The messenger's message log. Entries go to the MESSAGE_LOG table through
 * {@link IMessageLogDAO}; an entry with a reference names the referenced message after its text.
 */
@Component
public class MessengerLog implements IMessengerLog {

    private static final Logger LOG = LoggerFactory.getLogger(MessengerLog.class);

    private final IMessageLogDAO messageLogDAO;

    public MessengerLog(IMessageLogDAO messageLogDAO) {
        this.messageLogDAO = messageLogDAO;
    }

    @Override
    public void log2db(int code, long messageDataId, String text) {
        messageLogDAO.log2db(code, messageDataId, text);
    }

    /**
     * Appends the reference as {@code [inbound|outbound message <message id> #<database id>]}.
     */
    @Override
    public void log2dbWithHref(int code, long messageDataId, String text, String refMessageId,
            long refMessageDataId, boolean refInbound) {
        String reference = "[" + (refInbound ? "inbound" : "outbound") + " message " + refMessageId + " #"
                + refMessageDataId + "]";
        messageLogDAO.log2db(code, messageDataId, text == null ? reference : text + " " + reference);
    }

    @Override
    public void reinitLogChannels() {
        LOG.debug("No log channels besides the database to re-read");
    }
}
