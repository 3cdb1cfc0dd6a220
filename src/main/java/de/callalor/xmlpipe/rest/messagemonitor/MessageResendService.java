/*
 * Resends outbound messages from their archived copy and switches messages between failed and
 * resolved. Both single resends deserialize the message backup from the archive folder and copy
 * its data into a new folder under the outbound work folder. They then stamp the message with the
 * current reference date and hand it to the send listener. A failed message is resent in place
 * under its database id, while an ok message is resent as a copy with a newly generated message
 * id. The batch resend selects rows through MessageMonitorService.prepareCriteria and runs on the
 * REST executor, with an atomic busy flag allowing one batch at a time.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.ISendToListener;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.service.IAdapterService;
import de.seldadex.xmlpipe.messenger.service.IFileService;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class MessageResendService {

    private final IFolders folders;
    private final IReferenceDateTask referenceDateTask;
    private final IMessages messages;
    private final IFileService fileService;
    private final ISendToListener sendToListener;
    private final IMessageDAO messageDAO;
    private final IIdGenerator idGenerator;
    private final ExecutorService restExecutorService;
    private final MessageMonitorService messageMonitorService;
    private final IAdapterService adapterService;

    private final Logger log = LoggerFactory.getLogger("Messenger." + getClass().getName());

    /**
     * Set when a batch resend is accepted and cleared in the submitted task's finally block.
     * compareAndSet makes the check and the set one atomic step across concurrent callers.
     */
    private final AtomicBoolean busy = new AtomicBoolean();

    public MessageResendService(IFolders folders, IReferenceDateTask referenceDateTask, IMessages messages, IFileService fileService,
                         ISendToListener sendToListener, IMessageDAO messageDAO, IIdGenerator idGenerator, ExecutorService restExecutorService, MessageMonitorService messageMonitorService, @Lazy IAdapterService adapterService) {
        this.folders = folders;
        this.referenceDateTask = referenceDateTask;
        this.messages = messages;
        this.fileService = fileService;
        this.sendToListener = sendToListener;
        this.messageDAO = messageDAO;
        this.idGenerator = idGenerator;
        this.restExecutorService = restExecutorService;
        this.messageMonitorService = messageMonitorService;
        this.adapterService = adapterService;
    }

    /**
     * Used for successful messages. The deserialized message receives a new id, and its work
     * folder is named after that id. This method writes no database update, so the original record
     * is left unchanged here.
     */
    protected SendToListenerResult createCopyAndResendMessage(MessageInfo info) throws IOException, ClassNotFoundException {
        String newMessageId = idGenerator.generateMessageId();
        File archiveFolder = info.getMessageFolder();
        Date newMessageTime = referenceDateTask.getReferenceDate();

        File serialized = new File(archiveFolder, ArchiveProcessor.XP_BACKUP_FILE);
        // findFile may return a file other than the plain backup path. When it does, the finally
        // block deletes the plain-path file whether or not reading succeeded.
        File usedFile = messages.findFile(archiveFolder, ArchiveProcessor.XP_BACKUP_FILE);
        String workFolderName = newMessageId;
        final XpMessage xpMessage;
        try (
                TFileInputStream fis = new TFileInputStream(usedFile);
                ObjectInputStream ois = new ObjectInputStream(fis)
        ) {
            // A backup holding an unknown class propagates ClassNotFoundException, and a wrong
            // type fails the cast with ClassCastException.
            xpMessage = (XpMessage) ois.readObject();
            xpMessage.setMessageId(newMessageId);
        } finally {
            if (!usedFile.equals(serialized)) {
                serialized.delete();
            }
        }

        copyDataToWorkFolderAndSetNewMessageTime(info, workFolderName, newMessageTime, xpMessage);

        return sendToListener.handleMessage(xpMessage);
    }

    /**
     * Keeps the original message id and row, and names the work folder after the database id.
     * After copying, it moves the row's timestamp to the new reference date and clears its
     * acknowledgement flag before the listener sends the message.
     */
    protected SendToListenerResult copyFromArchiveAndResendMessage(MessageInfo info) throws IOException, ClassNotFoundException {
        File archiveFolder = info.getMessageFolder();
        File serialized = new File(archiveFolder, ArchiveProcessor.XP_BACKUP_FILE);
        File usedFile = messages.findFile(archiveFolder, ArchiveProcessor.XP_BACKUP_FILE);
        String workFolderName = String.valueOf(info.getDatabaseId());
        Date newMessageTime = referenceDateTask.getReferenceDate();

        final XpMessage xpMessage;
        try (
                TFileInputStream fis = new TFileInputStream(usedFile);
                ObjectInputStream ois = new ObjectInputStream(fis)
        ) {
            xpMessage = (XpMessage) ois.readObject();
        } finally {
            if (!usedFile.equals(serialized)) {
                serialized.delete();
            }
        }

        copyDataToWorkFolderAndSetNewMessageTime(info, workFolderName, newMessageTime, xpMessage);

        // The row is addressed by the database id stored in the deserialized message, not by
        // info.getDatabaseId.
        messageDAO.updateMessageTimeStamp(xpMessage.getDatabaseId(), newMessageTime);
        messageDAO.removeAckReceived(xpMessage.getDatabaseId());

        return sendToListener.handleMessage(xpMessage);
    }

    /**
     * A payload file recorded in the info replaces the message's content reference before copying.
     * createDirectories does not fail when the folder already exists. The new timestamp is set
     * after the copy.
     */
    private void copyDataToWorkFolderAndSetNewMessageTime(MessageInfo info, String workFolderName, Date newMessageTime, XpMessage xpMessage) throws IOException {
        if (info.getPayloadFile() != null)
            xpMessage.setCurrentContentReference(info.getPayloadFile());

        File outboundMessageFolder = new File(folders.getWorkOutboundFolder(), workFolderName);
        Files.createDirectories(outboundMessageFolder.toPath());
        fileService.copyMessageDataToFolder(xpMessage, info, outboundMessageFolder);

        xpMessage.setMessageTimestamp(newMessageTime);
    }

    /**
     * An unknown id raises ResourceNotFoundException. Any listener result other than successfully
     * sent becomes a MessageResendException carrying its details. By then the row's timestamp and
     * acknowledgement flag have already been updated.
     */
    public void resendFailedMessage(Long databaseId) throws DbException, IOException, ClassNotFoundException, MessageResendException {
        MessageInfo info = messageDAO.getMessageInfo(databaseId);
        if (info == null) {
            throw new ResourceNotFoundException("Could not resend unknown message with id " + databaseId);
        }
        // Only failed outbound messages are accepted. Anything else throws
        // IllegalStateException before any file is touched.
        if (info.getStatus() != IMessageDAO.MSTATUS_FAILED) {
            throw new IllegalStateException("incorrect message state");
        }
        if (info.isInbound()) {
            throw new IllegalStateException("inbound message");
        }
        SendToListenerResult result = copyFromArchiveAndResendMessage(info);
        if (result.getResult() != SendToListenerResult.Result.MSG_SUCCESSFULLY_SENT) {
            throw new MessageResendException(result.getDetails(), result.getResult());
        }
    }

    /**
     * Same checks and result handling as the failed-message resend, but the original row's
     * timestamp and acknowledgement flag are not touched.
     */
    public void resendSuccessfulMessage(Long databaseId) throws DbException, IOException, ClassNotFoundException, MessageResendException {
        MessageInfo info = messageDAO.getMessageInfo(databaseId);
        if (info == null) {
            throw new ResourceNotFoundException("Could not resend unknown message with id " + databaseId);
        }
        // Only ok outbound messages are accepted. They are resent as a copy, not in place.
        if (info.getStatus() != IMessageDAO.MSTATUS_OK) {
            throw new IllegalStateException("incorrect message state");
        }
        if (info.isInbound()) {
            throw new IllegalStateException("inbound message");
        }
        SendToListenerResult result = createCopyAndResendMessage(info);
        if (result.getResult() != SendToListenerResult.Result.MSG_SUCCESSFULLY_SENT) {
            throw new MessageResendException(result.getDetails(), result.getResult());
        }
    }

    /**
     * Swaps failed and resolved, keeping the direction. Returns false for an unknown id
     * and throws for any other status.
     */
    public boolean toggleMessageStatus(Long databaseId) throws DbException {
        MessageInfo messageInfo = messageDAO.getMessageInfo(databaseId);
        if (messageInfo == null) {
            return false;
        }
        // getStatus is compared against the int status constants, and the direction is passed
        // unchanged to the update.
        switch (messageInfo.getStatus()) {
            case IMessageDAO.MSTATUS_FAILED:
                messageDAO.updateMessageStatus(
                        databaseId, messageInfo.getMessageId(),
                        messageInfo.isInbound() ? IMessageDAO.DIRECTION_INBOUND : IMessageDAO.DIRECTION_OUTBOUND,
                        IMessageDAO.MSTATUS_RESOLVED);
                break;
            case IMessageDAO.MSTATUS_RESOLVED:
                messageDAO.updateMessageStatus(
                        databaseId, messageInfo.getMessageId(),
                        messageInfo.isInbound() ? IMessageDAO.DIRECTION_INBOUND : IMessageDAO.DIRECTION_OUTBOUND,
                        IMessageDAO.MSTATUS_FAILED);
                break;
            default:
                throw new IllegalStateException("Cannot toggle status different from RESOLVED and FAILED");
        }
        return true;
    }

    /**
     * Returns as soon as the task is submitted, and a second call throws IllegalStateException
     * while a batch is still running. The messages handled are whatever the filter matches.
     */
    public void resendFailedMessages(final MessageFilterDto filter, final String user) {
        if (!busy.compareAndSet(false, true)) {
            throw new IllegalStateException("Already re-sending failed messages");
        }

        restExecutorService.submit(() -> {
            try {
                // For each matched row, outbound messages are resent in place whatever their
                // status. Inbound messages with an adapter id are passed to changeAdapter under
                // the given user. Inbound messages without one are skipped.
                messageDAO.batchMessagesOperation(criteria -> messageMonitorService.prepareCriteria(criteria, filter), messageInfo -> {
                    try {
                        if (!messageInfo.isInbound()) {
                            copyFromArchiveAndResendMessage(messageInfo);
                        }
                        else if (!StringUtils.isEmpty(messageInfo.getAdapterId())) {
                            adapterService.changeAdapter(user, messageInfo.getDatabaseId(), messageInfo.getAdapterId());
                        }

                    } catch (Exception e1) {
                        // A failure on one message logs its stack trace at debug level and only
                        // its text at error level, and the batch continues with the next message.
                        log.debug(e1.getMessage(), e1);
                        log.error(e1.getMessage());
                    }
                });
            } catch (DbException e) {
                // A DbException from the batch operation itself ends the whole run.
                log.debug(e.getMessage(), e);
                log.error(e.getMessage());
            } finally {
                // Clearing the flag in finally lets a later batch start even after a failure.
                busy.set(false);
            }
        });
    }
}
