package de.callalor.xmlpipe.queue;

import java.util.concurrent.Callable;

/**
 * A task that delivers one queued message; the queue runs it on its executor.
 */
public interface IQueueMessageSendingTask extends Callable<Void> {
}
