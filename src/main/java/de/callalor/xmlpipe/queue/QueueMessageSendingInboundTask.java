/*
 * Delivers one queued inbound message to its destination adapter and always runs the supplied
 * callback afterwards. call first raises a one-time delivery-timeout notice, then canBeDelivered
 * either disposes of message kinds the adapter does not accept or prepares the message for
 * sending. startMessageDelivery repeats tryToDeliverMessageToAdapter, which retries connect
 * failures up to a configured count with a pause between tries, and routes each failure kind to
 * its own handler. Success and filtered paths share archiveAndLog to archive files and write the
 * final log record.
 */
package de.callalor.xmlpipe.queue;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.metrics.XPMetrics;
import de.seldadex.common.file.FileUtils;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.messenger.IArchiver;
import de.seldadex.xmlpipe.messenger.IInboundMessageQueue;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessException;
import de.seldadex.xmlpipe.messenger.adapter.AdapterCustomException;
import de.seldadex.xmlpipe.messenger.adapter.AdapterRejectedMessageException;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccess;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class QueueMessageSendingInboundTask implements IQueueMessageSendingTask {

	private final Log log = new Log("Messenger." + this.getClass().getName());

	private final IInboundMessageQueue inboundMessageQueue;
	private final IMessageDAO messageDAO;
	private final IFolders folders;
	private final IArchiver archiver;
	private final IMessengerLog messengerLog;
	private final IAdapterAccessFactory adapterAccessFactory;
	private final MetricsService metricsService;
	private final IMessengerConfig messengerConfig;
	private final IReferenceDateTask referenceDateTask;
	private final InboundQueueMessage inboundMessage;
	private final AdapterInfo destinationAdapter;
	private final Runnable callback;
	/**
	 * Counts connect failures that led to a pause; it starts at zero in the constructor, so each
	 * task has its own retry budget.
	 */
	private final AtomicInteger numberOfConnectTries;
	private final int adapterConnectRetries;
	/**
	 * Pause between connect attempts in milliseconds; the factory converts configured seconds, and
	 * the log message divides by 1000 to show seconds again.
	 */
	private final long adapterConnectInterval;

	public QueueMessageSendingInboundTask(IInboundMessageQueue inboundMessageQueue, IMessageDAO messageDAO,
			IFolders folders, IArchiver archiver, IMessengerLog messengerLog,
			IAdapterAccessFactory adapterAccessFactory, MetricsService metricsService,
			IMessengerConfig messengerConfig, IReferenceDateTask referenceDateTask,
			InboundQueueMessage queueMessage, AdapterInfo destinationAdapter, Runnable callback,
			int adapterConnectRetries, long adapterConnectInterval) {
		this.inboundMessageQueue = inboundMessageQueue;
		this.messageDAO = messageDAO;
		this.folders = folders;
		this.archiver = archiver;
		this.messengerLog = messengerLog;
		this.adapterAccessFactory = adapterAccessFactory;
		this.metricsService = metricsService;
		this.messengerConfig = messengerConfig;
		this.referenceDateTask = referenceDateTask;
		this.inboundMessage = queueMessage;
		this.destinationAdapter = destinationAdapter;
		this.callback = callback;
		this.adapterConnectRetries = adapterConnectRetries;
		this.adapterConnectInterval = adapterConnectInterval;
		this.numberOfConnectTries = new AtomicInteger(0);
	}

	@Override
	public Void call() throws Exception {
		try {
			// prüfen ob queuing-timeout erreicht wurde
			long timeout = inboundMessage.getQueuedTimestamp() + messengerConfig.getInboundQueueDeliveryTimeout();
			// The deadline is queue time plus the timeout, both in milliseconds: queued at
			// 1,000,000 with a 600,000 timeout gives 1,600,000, so a reference time of 1,600,001
			// triggers the notice. The flag makes it fire once per message, and it does not stop
			// delivery.
			if (!inboundMessage.isDeliveryTimeoutNotified() && this.referenceDateTask.getReferenceCurrentTimeMillis() > timeout) {
				// Ja. Drauf aufmerksam machen und Flag setzen
				log.debug(inboundMessage.getUniqueId(), String.format(
						"Message '%s' was not delivered to Adapter within %d seconds.", inboundMessage.getMessageId(), (messengerConfig
								.getInboundQueueDeliveryTimeout() / 1000)));
				messengerLog.log2db(533, inboundMessage.getUniqueId(), null);
				inboundMessage.deliveryTimeoutNotified();
			}

			// When this is false the message has already been removed from the queue and archived
			// inside canBeDelivered.
			if (this.canBeDelivered()) {
				startMessageDelivery();
			}
		} finally {
			// Runs in finally so the caller is notified even when the timeout check, filtering or
			// delivery throws.
			this.callback.run();
		}
		return null;
	}

	private void startMessageDelivery() {
		if (log.isDebugEnabled()) {
			log.debug(inboundMessage.getUniqueId(), "starting delivery thread to " + destinationAdapter.getId());
		}

		try {
			boolean successfulDelivery = false;
			// tryToDeliverMessageToAdapter returns false only after a retriable connect failure
			// and its pause; any other outcome returns true or throws, so the loop ends after at
			// most adapterConnectRetries + 1 attempts.
			while (!successfulDelivery) {
				successfulDelivery = tryToDeliverMessageToAdapter();
			}
		} catch (AdapterRejectedMessageException e) {
			handleAdapterRejectedMessage(e);
		} catch (AdapterCustomException e) {
			handleAdapterCustomError(e);
		} catch (AdapterAccessException e) {
			handleAdapterAccessProblem(e);
		} catch (Throwable e) {
			handleUnexpectedAdapterError(e);
		}
	}

	/**
	 * A rejection is final: the message leaves the queue, is marked FAILED, its files are moved
	 * with the flag true (the success path passes false), and failure meters are marked globally,
	 * per sender and per receiver.
	 */
	private void handleAdapterRejectedMessage(AdapterRejectedMessageException e) {
		log.error(inboundMessage.getUniqueId(), "Adapter " + destinationAdapter.getId()
				+ " rejected message: " + inboundMessage.getMessageId() + " reason:" + e.getMessageResult().getDescription());
		// Message ist nicht ok für den Adapter
		// aus den Queues holen
		inboundMessageQueue.deleteFromInboundQueue(inboundMessage);

		messageDAO.updateMessageStatus(inboundMessage.getUniqueId(), inboundMessage.getMessageId(), IMessageDAO.DIRECTION_INBOUND,
				IMessageDAO.MSTATUS_FAILED);
		archiver.moveMessageFiles(inboundMessage.getUniqueId(), true);
		messengerLog.log2db(530, inboundMessage.getUniqueId(), e.getMessageResult().getDescription());

		this.metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_FAILED).mark();
		this.metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_SENDER_FAILED, inboundMessage.getSenderId()).mark();
		this.metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_RECEIVER_FAILED, inboundMessage.getReceiverId()).mark();
	}

	/**
	 * Only logs; the message is neither removed from the queue nor given a new status here, and
	 * the custom-error handler behaves the same.
	 */
	private void handleUnexpectedAdapterError(Throwable e) {
		messengerLog.log2db(514, inboundMessage.getUniqueId(), destinationAdapter.getId() + " / " + e.getMessage());
		log.fatal(inboundMessage.getUniqueId(), "Problem while transmitting to adapter:" + e);
		log.error(inboundMessage.getUniqueId(), "unexpected error", e);
	}

	private void handleAdapterCustomError(AdapterCustomException e) {
		// Ist eigentlich kein Fehler im Sinne von nochmal versuchen.
		// Adapter konnte Document nicht verarbeiten
		log.error(inboundMessage.getUniqueId(), "Adapter: " + destinationAdapter.getId()
				+ " custom error: " + e.getResult().getDescription());

		messengerLog.log2db(514, inboundMessage.getUniqueId(), e.getResult().getDescription());
	}

	/**
	 * Reached when retries are used up, the adapter is already down, or a pause was interrupted.
	 * Only the not-reachable error marks the adapter down, and only on the first such failure; the
	 * message stays in the queue.
	 */
	private void handleAdapterAccessProblem(AdapterAccessException e) {
		messengerLog.log2db(514, inboundMessage.getUniqueId(), "communication with Adapter " + destinationAdapter.getId()
				+ " failed");
		if (e.getErrorNumber() == AdapterAccessException.ADAPTER_NOT_REACHABLE) {
			// Fehlercode 12005 wird als Zeichen gewertet, dass der Adapter down ist
			if (!destinationAdapter.isDown()) {
				// Adapter als down markieren
				log.warn(inboundMessage.getUniqueId(), "Adapter: " + destinationAdapter.getId()
						+ " is down, it will be ignored. " + e.getMessage());
				// With this flag set, later attempts through this AdapterInfo skip the retry
				// pauses, because tryToDeliverMessageToAdapter rethrows at once when isDown is
				// true.
				destinationAdapter.setIsDown(true);
			} else {
				log.warn(inboundMessage.getUniqueId(), "Adapter: " + destinationAdapter.getId()
						+ " had a communication problem. message will be sent again: " + e.getMessage());
			}
		} else {
			log.warn(inboundMessage.getUniqueId(), "Adapter: " + destinationAdapter.getId()
					+ " had a communication problem. message will be sent again: " + e.getMessage());
		}
	}

	private boolean tryToDeliverMessageToAdapter() throws BackEndMessageException,
			AdapterRejectedMessageException, AdapterCustomException, AdapterAccessException {
		boolean successfulDelivery = false;
		try {
			// Written before every attempt, so a retried delivery logs code 67 once per attempt; a
			// new access object is also obtained each time.
			messengerLog.log2db(67, inboundMessage.getUniqueId(), destinationAdapter.getId());
			IAdapterAccess access = adapterAccessFactory.getAdapterAccess(destinationAdapter);
			MessageResult resultDetail = access.sendInboundDocument(inboundMessage.getXpMessage(),
					folders.getWorkInboundFolder());
			log.info(inboundMessage, "Successfully delivered message to adapter " + destinationAdapter.getId() + ": "
					+ resultDetail.getDescription());

			// erfolgreich zugestellt.
			messengerLog.log2db(82, inboundMessage.getUniqueId(), resultDetail.getDescription());
			messageDAO.updateMessageStatus(inboundMessage.getUniqueId(), inboundMessage.getMessageId(), IMessageDAO.DIRECTION_INBOUND,
					IMessageDAO.MSTATUS_OK);
			inboundMessageQueue.deleteFromInboundQueue(inboundMessage);

			// For an acknowledgement the delivery records go to the referenced message's uniqueId
			// instead, and no success meters are marked.
			if (inboundMessage.isAck()) {
				// Nachrichten sind erfolgreich zugestellt. (Das wird von der
				// übergeordneten Nachricht erwartet sonst wird sie ja nicht von
				// mir ACK bestätigt)
				messengerLog.log2db(59, inboundMessage.getReferenceUniqueId(), destinationAdapter.getId());
				messengerLog.log2db(82, inboundMessage.getReferenceUniqueId(), resultDetail.getDescription());
			} else {

				// metrics stuff
				this.metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_SUCCESSFUL).mark();
				this.metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_SENDER_SUCCESSFUL, inboundMessage.getSenderId()).mark();
				this.metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_RECEIVER_SUCCESSFUL, inboundMessage.getReceiverId()).mark();

			}
			// Die Nachrichtendateien werden archiviert.
			archiveAndLog();
			successfulDelivery = true;

		} catch (AdapterAccessException e) {
			// With retries = 2: attempt one fails at count 0, pauses, count becomes 1; attempt two
			// fails, pauses, count 2; attempt three fails and 2 >= 2 rethrows. With the default 0
			// the first failure is rethrown.
			if (destinationAdapter.isDown() || numberOfConnectTries.get() >= adapterConnectRetries) {
				throw e;
			}
			log.warn(
					inboundMessage,
					String.format("Could not access adapter '%s'. Will try again in %d seconds.",
							destinationAdapter.getId(), adapterConnectInterval / 1000));
			numberOfConnectTries.getAndIncrement();
			// On interrupt the flag is restored and the original access exception is rethrown, so
			// the loop stops and handleAdapterAccessProblem runs.
			try {
				Thread.sleep(adapterConnectInterval);
			} catch (InterruptedException e1) {
				// if we get interrupted, we stop trying and keep the interrupt for the caller
				Thread.currentThread().interrupt();
				throw e;
			}
		}
		
		return successfulDelivery;
	}

	/**
	 * Error notifications, status responses and acknowledgements the adapter does not support are
	 * each removed from the queue, marked OK and archived, logging 98 or 89 for the latter two.
	 * The checks run in this order, so the first match decides.
	 */
	private boolean canBeDelivered() {
		// keine Lust mehr, wird aus der Queue gelöscht

		log.debug(inboundMessage.getUniqueId(), "checking if adapter wants this message");

		if (inboundMessage.isErrorNotification() && (!destinationAdapter.supportsErrorNotifications())) {
			// Error Notification
			log.debug(inboundMessage.getUniqueId(),
					"adapter cannot handle Error Notification so we delete it from the queue");
			inboundMessageQueue.deleteFromInboundQueue(inboundMessage);
			messageDAO.updateMessageStatus(inboundMessage.getUniqueId(), inboundMessage.getMessageId(), IMessageDAO.DIRECTION_INBOUND,
					IMessageDAO.MSTATUS_OK);
			archiveAndLog();

		} else if (inboundMessage.isStatusResponse() && (!destinationAdapter.supportsStatusResponses())) {
			// Status Response
			log.debug(inboundMessage.getUniqueId(),
					"adapter cannot handle Status Responses so we delete it from the queue");
			inboundMessageQueue.deleteFromInboundQueue(inboundMessage);
			messengerLog.log2db(98, inboundMessage.getUniqueId(), null);
			messageDAO.updateMessageStatus(inboundMessage.getUniqueId(), inboundMessage.getMessageId(), IMessageDAO.DIRECTION_INBOUND,
					IMessageDAO.MSTATUS_OK);
			archiveAndLog();

		} else if (inboundMessage.isAck() && inboundMessage.isAck() && (!destinationAdapter.supportsAcknowledgements())) {
			// ACK? Ok, wollen wir in diesem Fall nicht nach aussen geben
			log.debug(inboundMessage.getUniqueId(),
					"adapter cannot handle Acks so we delete it from the queue");
			inboundMessageQueue.deleteFromInboundQueue(inboundMessage);
			messengerLog.log2db(89, inboundMessage.getUniqueId(), null);
			messageDAO.updateMessageStatus(inboundMessage.getUniqueId(), inboundMessage.getMessageId(), IMessageDAO.DIRECTION_INBOUND,
					IMessageDAO.MSTATUS_OK);
			archiveAndLog();

		} else {
			if (!destinationAdapter.supportsAttachments()) {
				// Attachments removen, wir wollen im Adapter keine
				// Attachments
				log.debug(inboundMessage.getUniqueId(),
						"Adapter does not support attachments - removing all attachments from the message.");
				// Attachments are removed before the first send attempt, so every retry sends the
				// message without them.
				inboundMessage.removeAllAttachments();
			}

			log.debug(inboundMessage.getUniqueId(), "constructing backend message");

			// Raised only on the path that goes on to delivery, not for filtered messages.
			destinationAdapter.increaseCurrentThreads();
			return true;
		}

		return false;
	}

	/**
	 * Error notifications are not archived: their work folder, named by uniqueId under the work
	 * inbound folder, is deleted if present and a failed delete is only logged. Other messages are
	 * moved with the flag false and logged as 103, linked to the referenced message, for acks or
	 * 101 otherwise.
	 */
	private void archiveAndLog() {
		if (inboundMessage.isErrorNotification()) {
			// Error Notification Folder löschen es wird nicht benötigt
			File messageFolder = new File(folders.getWorkInboundFolder(),
					String.valueOf(inboundMessage.getUniqueId()));
			if (messageFolder.exists()) {
				if (!FileUtils.deleteDirectory(messageFolder)) {
					log.error(inboundMessage.getUniqueId(), "Could not delete the work folder " + messageFolder);
				}
			}
		} else {
			archiver.moveMessageFiles(inboundMessage.getUniqueId(), false);

			if (inboundMessage.isAck()) {
				messengerLog.log2dbWithHref(103, inboundMessage.getUniqueId(), "Message Id: "
						+ inboundMessage.getReferenceMessageId(), inboundMessage.getReferenceMessageId(),
						inboundMessage.getReferenceUniqueId(), false);
			} else {
				messengerLog.log2db(101, inboundMessage.getUniqueId(), null);
			}
		}
	}
}
