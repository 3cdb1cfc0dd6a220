/*
 * Persists queued XpMessages with Java serialization to a backup file in their message folder and
 * restores them on demand. loadMessage reads that backup from the folder recorded in the database.
 * If the backup yields nothing it falls back to the archive, then attaches the agreement and
 * communication resolved for the message's partners. Failures are logged and turned into a null
 * result, not thrown.
 */
package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Objects;

public class XpMessageLoader {

    private final Log log = new Log("Messenger.XpMessageLoader");

    public static final String XP_MESSAGE_QUEUE_FILE = "xp-queue.dat";

    private final Agreements agreements;
    private final Profiles profiles;
    private final ArchiveProcessor archiveProcessor;
    private final MessageDAO messageDAO;

    public XpMessageLoader(Agreements agreements, Profiles profiles, ArchiveProcessor archiveProcessor, MessageDAO messageDAO) {
        this.agreements = agreements;
        this.profiles = profiles;
        this.archiveProcessor = archiveProcessor;
        this.messageDAO = messageDAO;
    }

    /**
     * Saves queued messages as a backup file in the message folder, to be read back only on demand.
     */
    public void saveAsQueueMessage(XpMessage xpMessage) {
        // Each message uses the same file name inside its own folder, so saving again overwrites
        // the earlier backup; an IOException is only logged, and the caller gets no signal that no
        // backup exists.
        try (FileOutputStream fos = new FileOutputStream(new File(xpMessage.getCurrentContentReferenceFolder(), XP_MESSAGE_QUEUE_FILE));
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(xpMessage);
        } catch (IOException e) {
            log.error(xpMessage, "could not save backup message file (xp-queue.dat) for queuing", e);
        }
    }

    public XpMessage loadMessage(final long messageDbId, boolean inbound) {
        XpMessage xpMessage;
        log.info(messageDbId, "Restore XpMessage from serialization");
        try {
            // The backup reader returns null on each failure it handles, and that null is what
            // sends the lookup on to the archive.
            xpMessage = restoreXpMessageFromQueueBackupFile(messageDbId);
            if (Objects.isNull(xpMessage)) {
                xpMessage = archiveProcessor.getXpMessageFromArchive(messageDbId).orElse(null);
            }

            if (Objects.nonNull(xpMessage)) {
                String communicationPartnerId = setAgreementAndReturnCommunicationPartnerId(xpMessage, inbound);
                setCommunication(xpMessage, inbound, communicationPartnerId);
            } else {
                log.error(messageDbId,"Could not restore XpMessage from serialization");
            }
        }
        catch (Exception e) {
            // Any exception that escapes the steps above ends here as null, including a
            // ClassCastException from a backup file holding another type, and in that case the
            // archive is not tried.
            errorLog(messageDbId, e, String.format("%s while restoring XpMessage (%s) from serialization: %s", e.getClass().getSimpleName(), messageDbId, e.getMessage()));
            xpMessage = null;
        }
        return xpMessage;
    }

    private XpMessage restoreXpMessageFromQueueBackupFile(final long messageDbId) {
        MessageInfo messageInfo;
        try {
            messageInfo = messageDAO.getMessageInfo(messageDbId);
            if (Objects.isNull(messageInfo)) {
                return null;
            }
            // The folder comes from the database record because only the id is known at this
            // point, not the message.
            File queueBackupFile = new File(messageInfo.getMessageFolder(), XP_MESSAGE_QUEUE_FILE);
            if (!queueBackupFile.exists()) {
                log.warn(messageDbId, "Could not find Queue-backup file");
                return null;
            } else {
                try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(queueBackupFile))) {
                    return (XpMessage) ois.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    log.error(messageDbId, "Could not restore XpMessage from Queue-backup file", e);
                    return null;
                }
            }
        } catch (DbException e) {
            log.error(messageDbId, "Could not load MessageInfo from database", e);
            return null;
        }
    }

    private String setAgreementAndReturnCommunicationPartnerId(final XpMessage xpMessage, final boolean inbound) {
        // Own and partner sides swap with direction: for inbound this side is the receiver and the
        // partner is the sender, for outbound the reverse.
        var ownPartnerId = inbound ? xpMessage.getReceiverLocalId() : xpMessage.getSenderLocalId();
        var communicationPartnerId = inbound ? xpMessage.getSenderLocalId() : xpMessage.getReceiverLocalId();

        try {
            xpMessage.setAgreement(agreements.getAgreement(ownPartnerId, communicationPartnerId));
            return communicationPartnerId;
        } catch (AgreementNotFoundException e) {
            // fall back to the partner's local id resolved from its profile
            try {
                // Only the partner id is re-resolved through the profile of its internal id; the
                // own id keeps its local value for the second lookup.
                if (inbound) {
                    communicationPartnerId = profiles.getProfileForInternalId(xpMessage.getSenderInternalId()).getLocalId();
                }
                else {
                    communicationPartnerId = profiles.getProfileForInternalId(xpMessage.getReceiverInternalId()).getLocalId();
                }
                xpMessage.setAgreement(agreements.getAgreement(ownPartnerId, communicationPartnerId));
                return communicationPartnerId;
            } catch (ProfileException | AgreementNotFoundException e2) {
                errorLog(xpMessage.getDatabaseId(), e, String.format("%s while setting agreement to XpMessage mid:%s", e2.getClass().getSimpleName(), xpMessage.getMessageId()));
            }
        }
        // Null here means no agreement was found, which makes setCommunication skip the message.
        return null;
    }

    private void setCommunication(final XpMessage xpMessage, final boolean inbound, final String communicationPartnerId) {
        // The communication is looked up with the sender's id first and the receiver's second in
        // both directions. A missing communication is only logged, so loadMessage still returns
        // the message without one.
        if (Objects.nonNull(xpMessage.getAgreement()) && Objects.nonNull(communicationPartnerId)) {
            try {
                if (inbound) {
                    xpMessage.setCommunication(xpMessage.getAgreement().getCommunication(communicationPartnerId, xpMessage.getReceiverLocalId()));
                } else {
                    xpMessage.setCommunication(xpMessage.getAgreement().getCommunication(xpMessage.getSenderLocalId(), communicationPartnerId));
                }
            } catch (CommunicationNotFoundException e) {
                errorLog(xpMessage.getDatabaseId(), e, String.format("%s while setting communication to XpMessage mid:%s with communicationPartnerId:%s", e.getClass().getSimpleName(), xpMessage.getMessageId(), communicationPartnerId));
            }
        }
    }

    private void errorLog(final long messageDbId, final Exception e, String errorMsg) {
        // Stack traces are attached only at debug level; otherwise just the message line is
        // logged.
        if (log.isDebugEnabled()) {
            log.error(messageDbId, errorMsg, e);
        } else {
            log.error(messageDbId, errorMsg);
        }
    }
}
