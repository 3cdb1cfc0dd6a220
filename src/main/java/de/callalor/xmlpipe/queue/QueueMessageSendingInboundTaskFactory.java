/*
 * Builds one delivery task per inbound queue message, handing on shared collaborators and
 * resolving the destination adapter from the registry by the message's adapter id. Connect retry
 * count and pause are read from messenger properties on every createTask call, with defaults of 0
 * retries and 1 second.
 */
package de.callalor.xmlpipe.queue;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.messenger.IArchiver;
import de.seldadex.xmlpipe.messenger.IInboundMessageQueue;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;

public class QueueMessageSendingInboundTaskFactory {
	/**
	 * Defaults are strings because they are passed to getProperty and parsed exactly like
	 * configured values.
	 */
	private static final String PROPERTY_ADAPTER_CONNECT_RETRIES = "adapter.connect.retries";
	private static final String DEFAULT_ADAPTER_CONNECT_RETRIES = "0";
	private static final String PROPERTY_ADAPTER_CONNECT_INTERVAL = "adapter.connect.interval";
	private static final String DEFAULT_ADAPTER_CONNECT_INTERVAL = "1"; // sec
	private final IInboundMessageQueue inboundMessageQueue;
	private final IMessageDAO messageDAO;
	private final IFolders folders;
	private final IArchiver archiver;
	private final IMessengerLog messengerLog;
	private final IAdapterAccessFactory adapterAccessFactory;
	private final MetricsService metricsService;
	private final IMessengerProperties messengerProperties;
	private final IAdapterRegistry adapterRegistry;
	private final IMessengerConfig messengerConfig;
	private final IReferenceDateTask referenceDateTask;

	public QueueMessageSendingInboundTaskFactory(IInboundMessageQueue inboundMessageQueue,
			IMessageDAO messageDAO, IFolders folders, IArchiver archiver, IMessengerLog messengerLog,
			IAdapterAccessFactory adapterAccessFactory, MetricsService metricsService,
			IMessengerProperties messengerProperties, IAdapterRegistry adapterRegistry,
			IMessengerConfig messengerConfig, IReferenceDateTask referenceDateTask) {
		this.inboundMessageQueue = inboundMessageQueue;
		this.messageDAO = messageDAO;
		this.folders = folders;
		this.archiver = archiver;
		this.messengerLog = messengerLog;
		this.adapterAccessFactory = adapterAccessFactory;
		this.metricsService = metricsService;
		this.messengerProperties = messengerProperties;
		this.adapterRegistry = adapterRegistry;
		this.messengerConfig = messengerConfig;
		this.referenceDateTask = referenceDateTask;
	}

	/**
	 * The adapter lookup and both settings happen at creation time, so a changed property affects
	 * only tasks created afterwards.
	 */
	public QueueMessageSendingInboundTask createTask(InboundQueueMessage queueMessage, Runnable callback) {
		return new QueueMessageSendingInboundTask(this.inboundMessageQueue, this.messageDAO,
				this.folders, this.archiver, this.messengerLog, this.adapterAccessFactory, this.metricsService,
				this.messengerConfig, this.referenceDateTask, queueMessage, this.adapterRegistry.getAdapter(queueMessage.getAdapterId()),
				callback, getAdapterConnectRetries(), getAdapterConnectInterval());
	}

	/**
	 * Integer.parseInt throws NumberFormatException for a non-numeric value, which escapes
	 * createTask so no task is built.
	 */
	private int getAdapterConnectRetries() {
		return Integer.parseInt(messengerProperties.getProperty(PROPERTY_ADAPTER_CONNECT_RETRIES,
				DEFAULT_ADAPTER_CONNECT_RETRIES));
	}

	/**
	 * Converts configured seconds to milliseconds for Thread.sleep: the default "1" becomes 1000.
	 */
	private int getAdapterConnectInterval() {
		return Integer.parseInt(messengerProperties.getProperty(PROPERTY_ADAPTER_CONNECT_INTERVAL,
				DEFAULT_ADAPTER_CONNECT_INTERVAL)) * 1000;
	}
}
