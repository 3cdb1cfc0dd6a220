/*
 * Wraps one SLF4J logger and prefixes every line with the message it concerns in square brackets.
 * The prefix is either a given database id or an id taken from a context object. SLF4J has no
 * fatal level, so fatal writes at error level with a FATAL marker.
 */
package de.seldadex.xmlpipe.util.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.callalor.xmlpipe.queue.IQueueMessage;
import de.seldadex.xmlpipe.message.XpMessage;

/**
 * Logger of the message processing: each line names the message it is about (its database id, or
 * the database id of the message given as context).
 */
public class Log {

    private final Logger logger;

    public Log(String name) {
        this.logger = LoggerFactory.getLogger(name);
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void debug(long messageDbId, String text) {
        logger.debug("[{}] {}", messageDbId, text);
    }

    public void info(long messageDbId, String text) {
        logger.info("[{}] {}", messageDbId, text);
    }

    public void info(Object context, String text) {
        logger.info("[{}] {}", contextOf(context), text);
    }

    public void warn(long messageDbId, String text) {
        logger.warn("[{}] {}", messageDbId, text);
    }

    public void warn(Object context, String text) {
        logger.warn("[{}] {}", contextOf(context), text);
    }

    public void error(long messageDbId, String text) {
        logger.error("[{}] {}", messageDbId, text);
    }

    public void error(long messageDbId, String text, Throwable t) {
        // Builds the text by concatenation, so the throwable is passed on its own and its stack
        // trace is printed. The text is built even when error logging is off.
        logger.error("[" + messageDbId + "] " + text, t);
    }

    public void error(Object context, String text, Throwable t) {
        logger.error("[" + contextOf(context) + "] " + text, t);
    }

    /**
     * A fatal problem of one message; written at error level.
     */
    public void fatal(long messageDbId, String text) {
        // For id 42 this writes [42] FATAL followed by the text.
        logger.error("[{}] FATAL {}", messageDbId, text);
    }

    private static Object contextOf(Object context) {
        // An XpMessage shows its database id and a queue message its unique id. Anything else
        // shows itself, and null prints as null.
        if (context instanceof XpMessage xpMessage) {
            return xpMessage.getDatabaseId();
        }
        if (context instanceof IQueueMessage queueMessage) {
            return queueMessage.getUniqueId();
        }
        return context;
    }
}
