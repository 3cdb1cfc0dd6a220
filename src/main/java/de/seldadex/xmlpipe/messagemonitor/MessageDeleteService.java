package de.seldadex.xmlpipe.messagemonitor;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.common.file.FileUtils;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.InboundQueue;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueue;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageLogDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.stereotype.Service;

/**
 * Deletes a message on a user's request: with the messages assigned to it (its children), their
 * rows in all tables, as the database cleanup does, and their folders.
 */
@Service
public class MessageDeleteService {

    private static final Logger LOG = LogManager.getLogger("Messenger." + MessageDeleteService.class.getName());

    private static final Logger AUDIT = LogManager.getLogger("Audit." + MessageDeleteService.class.getName());

    private final IHibernateSessionFactory hibernateSessionFactory;
    private final IFolders folders;
    private final IMDNDataDAO mdnDataDAO;
    private final IFileRefDAO fileRefDAO;
    private final IMessageLogDAO messageLogDAO;
    private final IMessageDAO messageDAO;

    public MessageDeleteService(IHibernateSessionFactory hibernateSessionFactory, IFolders folders, IMDNDataDAO mdnDataDAO,
                                IFileRefDAO fileRefDAO, IMessageLogDAO messageLogDAO, IMessageDAO messageDAO) {
        this.hibernateSessionFactory = hibernateSessionFactory;
        this.folders = folders;
        this.mdnDataDAO = mdnDataDAO;
        this.fileRefDAO = fileRefDAO;
        this.messageLogDAO = messageLogDAO;
        this.messageDAO = messageDAO;
    }

    /**
     * Deletes the message and the messages assigned to it in one transaction, then their folders.
     *
     * @throws ResourceNotFoundException if no message has this id
     */
    public void deleteMessage(Long databaseId, String username) throws DbException {
        List<File> messageFolders = new ArrayList<>();
        String messageId;
        int deleted;
        try (Session session = hibernateSessionFactory.createNewSession()) {
            Transaction transaction = session.beginTransaction();
            try {
                Message message = session.get(Message.class, databaseId);
                if (message == null) {
                    throw new ResourceNotFoundException("Could not delete unknown message with id " + databaseId);
                }
                messageId = message.getMessageId();
                deleted = deleteMessage(message, session, messageFolders);
                session.flush();
                transaction.commit();
            } catch (DbException | RuntimeException e) {
                transaction.rollback();
                throw e;
            }
        }

        for (File folder : messageFolders) {
            File archive = new File(folder.getPath() + ".zip");
            if ((folder.exists() && !FileUtils.deleteDirectory(folder)) || (archive.isFile() && !archive.delete())) {
                LOG.warn("Could not delete the files of a deleted message in {}", folder);
            }
        }
        AUDIT.info("User '{}' deleted message '{}' with id {} ({} message(s) in all)", username, messageId, databaseId, deleted);
    }

    /**
     * Children first, then the rows that refer to the message, then the message row; as the
     * database cleanup deletes a message.
     */
    private int deleteMessage(Message message, Session session, List<File> messageFolders) throws DbException {
        int result = 0;
        for (Message child : message.getChildren()) {
            result += deleteMessage(child, session, messageFolders);
        }
        long id = message.getId();
        session.createQuery("delete " + InboundQueue.class.getName() + " q where q.id=?0").setParameter(0, id).executeUpdate();
        session.createQuery("delete " + OutboundQueue.class.getName() + " q where q.id=?0").setParameter(0, id).executeUpdate();
        mdnDataDAO.deleteMDNData(id, session);
        fileRefDAO.deleteFromFileRef(id, session);
        messageLogDAO.deleteFromMessageLog(id, session);
        messageDAO.deleteFromMessage(id, session);
        if (message.getFolder() != null) {
            messageFolders.add(folders.convertStringToFolder(message.getFolder()));
        }
        return result + 1;
    }
}
