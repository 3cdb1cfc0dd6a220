/*
 * Reroutes a stored inbound message to another adapter, or redelivers it from its archived backup
 * when it is no longer queued. It looks up message metadata through the message DAO and first asks
 * the inbound queue to retarget the queued entry. If that fails, it deserializes the archived
 * message, copies its data into a per-message work folder, updates the file references, and then
 * delivers it. Both paths write the same event to the audit log and the operational log.
 */
package de.seldadex.xmlpipe.messenger.service;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IInboundMessageQueue;
import de.seldadex.xmlpipe.messenger.InboundQueueException;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides the business logic to manipulate workflow paths after delivery
 */
public class AdapterService implements IAdapterService {
    /**
     * Sentinel adapter id meaning no destination was chosen; changeAdapter returns on it without
     * touching the database or queue.
     */
    private static final String DEFAULT_ADAPTER = "--------";
    private static final Logger AUDIT = LogManager.getLogger("Audit.AdapterService");
    private static final Logger LOG = LogManager.getLogger("Messenger.AdapterService");
    private final IInboundMessageQueue _inboundMessageQueue;
    private final IMessages _messages;
    private final IMessageDAO _messageDAO;
    private final IFileRefDAO _fileRefDAO;
    private final IFolders _folders;
    private final IFileService _fileService;

    public AdapterService(IInboundMessageQueue inboundMessageQueue, IMessages messages, IMessageDAO messageDAO,
                          IFileRefDAO fileRefDAO,  IFolders folders, IFileService fileService) {
        this._inboundMessageQueue = inboundMessageQueue;
        this._messages = messages;
        this._messageDAO = messageDAO;
        this._fileRefDAO = fileRefDAO;
        this._folders = folders;
        this._fileService = fileService;
    }

    @Override
    public void changeAdapter(String user, long messageDataId, String adapterId) throws InboundQueueException, IOException, ClassNotFoundException, DbException {
        // The fixed old-adapter value is used only in the log text.
        changeAdapter(user, messageDataId, adapterId, "oldAdapter");
    }

    @Override
    public void changeAdapter(String user, long messageDataId, String adapterId, String oldAdapterId) throws IOException, InboundQueueException, ClassNotFoundException, DbException {
        // Checked before any lookup, so choosing the sentinel is a silent no-op rather than an
        // error.
        if (DEFAULT_ADAPTER.equals(adapterId)) {
            LOG.info("No destination Adapter selected.");
            return;
        }
        try {
            MessageInfo info = this._messageDAO.getMessageInfo(messageDataId);
            // IllegalArgumentException is not caught by the DbException handler below, so it
            // reaches the caller unlogged at error level.
            if (info == null) {
                LOG.warn("Could not change adapter for message with unknown id: {}.", messageDataId);
                throw new IllegalArgumentException("Could not change adapter for message with unknown id: " + messageDataId + ".");
            }
            // Only inbound messages have a queue entry or adapter to change, so outbound ids are
            // rejected.
            if (!info.isInbound()) {
                LOG.warn("Could not change adapter for the outbound message with id: {}.", messageDataId);
                throw new IllegalArgumentException("Could not change adapter for the outbound message with id: " + messageDataId + ".");
            }

            File inboundMessageFolder;
            String messageId = info.getMessageId();
            // A true result means the queued entry was retargeted in place, so nothing is copied
            // or redelivered; false falls through to the restore path.
            boolean changed = this._inboundMessageQueue.changeAdapterId(messageDataId, adapterId);
            if (changed) {
                AUDIT.info("user '" + user + "' rerouted message " + messageId + " from adapter " + oldAdapterId + " to adapter " + adapterId);
                LOG.info("user '" + user + "' rerouted message " + messageId + " from adapter " + oldAdapterId + " to adapter " + adapterId);
            } else {
                // Message is no longer queued: restore it from the archived backup and deliver it again
                try {
                    AUDIT.info("user '" + user + "' triggered a resend of message " + messageId + " to adapter " + adapterId);
                    LOG.info("user '" + user + "' triggered a resend of message " + messageId + " to adapter " + adapterId);

                    // One work folder per database id, for example id 42 gives a subfolder named
                    // 42 under the work inbound folder.
                    inboundMessageFolder = new File(this._folders.getWorkInboundFolder(), String.valueOf(info.getDatabaseId()));
                    File archiveFolder = info.getMessageFolder();
                    // This path serves only the error message; the file actually read comes from
                    // findFile, which may return a different file or null.
                    File serialized = new File(archiveFolder, ArchiveProcessor.XP_BACKUP_FILE);
                    File usedFile = _messages.findFile(archiveFolder, ArchiveProcessor.XP_BACKUP_FILE);

                    if (usedFile == null) {
                        throw new IOException("missing " + serialized);
                    } else {
                        // A TrueZIP stream is used so the backup can also be read when it lies
                        // inside an archive path.
                        try (
                                TFileInputStream fis = new TFileInputStream(usedFile);
                                ObjectInputStream ois = new ObjectInputStream(fis);
                        ) {
                            XpMessage oldXpMessage = (XpMessage) ois.readObject();
                            // The data is copied before the references are updated, so the
                            // database points at the restored content folder and file name before
                            // the message is redelivered.
                            this._fileService.copyMessageDataToFolder(oldXpMessage, info, inboundMessageFolder);

                            this._fileRefDAO.updateMessageFolder(info.getDatabaseId(), oldXpMessage.getCurrentContentReferenceFolder());
                            this._fileRefDAO.updateMessageFileReference(info.getDatabaseId(), oldXpMessage.getCurrentContentReference().getName());
                            // Delivery comes last, after the file data and references are in place
                            // for the message it queues.
                            this._inboundMessageQueue.deliverMessageToAdapter(adapterId, oldXpMessage);
                            LOG.info("Message is queued for resend to adapter id: " + adapterId);
                        }
                    }
                } catch (IOException ex) {
                    LOG.error("could not resend message " + messageId + " to adapter " + adapterId + ": " + ex);
                    throw ex;
                } catch (InboundQueueException ex) {
                    LOG.error("could not resend message " + messageId + " to adapter " + adapterId + ": " + ex.getMessage());
                    throw ex;
                } catch (ClassNotFoundException ex) {
                    LOG.error("could not resend message " + messageId + " to adapter " + adapterId + ": " + ex);
                    throw ex;
                }
            }
        } catch (DbException ex) {
            LOG.error(ex.getMessage(), ex);
            throw ex;
        }
    }
}
