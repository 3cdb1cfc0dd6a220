package de.seldadex.xmlpipe.messenger.database.tables;

/**
 * The messenger's message log: process log entries of messages, written to the database.
 */
public interface IMessengerLog {

    /**
     * Writes a log entry of the message; a failure is only logged.
     */
    void log2db(int code, long messageDataId, String text);

    /**
     * Writes a log entry of the message whose text links to the referenced message.
     *
     * @param refInbound whether the referenced message is inbound
     */
    void log2dbWithHref(int code, long messageDataId, String text, String refMessageId, long refMessageDataId,
            boolean refInbound);

    /**
     * Re-reads the settings of the log channels beside the database.
     */
    void reinitLogChannels();
}
