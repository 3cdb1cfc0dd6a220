/*
 * Maintains where a message's files lie: the folder column on the Message entity and its FileRef
 * rows. Deleting file references joins a transaction owned by the caller. The two updates each run
 * through the private update helper, which opens a session and transaction, applies a Change
 * lambda and commits. An unknown message id is reported through a false return, which the helper
 * turns into a rolled-back DbException 13057.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.FileRef;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

import java.io.File;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.stereotype.Component;

/**
 * The FILE_REF table and MESSAGE.FOLDER: where the files of a message are.
 */
@Component
public class FileRefDAO extends BaseDAO implements IFileRefDAO {

    public FileRefDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders) {
        super(hibernateSessionFactory, folders);
    }

    @Override
    public int deleteFromFileRef(long messageDataId, Session session) throws DbException {
        try {
            // A bulk HQL delete with the positional ?0 parameter. It does not commit, since the
            // caller owns the transaction, and like any bulk delete it bypasses entities already
            // loaded in that session.
            return session.createQuery("delete " + FileRef.class.getName() + " f where f.message.id=?0")
                    .setParameter(0, messageDataId).executeUpdate();
        } catch (Exception e) {
            throw new DbException(13056, "Could not delete file references from Database: " + e);
        }
    }

    @Override
    public void updateMessageFolder(long messageDataId, File folder) throws DbException {
        update(messageDataId, session -> {
            Message message = session.get(Message.class, messageDataId);
            if (message == null) {
                return false;
            }
            // The absolute path is stored, so a relative folder is resolved against the process's
            // working directory at this moment.
            message.setFolder(folder.getAbsolutePath());
            return true;
        });
    }

    @Override
    public void updateMessageFileReference(long messageDataId, String fileName) throws DbException {
        update(messageDataId, session -> {
            Message message = session.get(Message.class, messageDataId);
            if (message == null) {
                return false;
            }
            // Only the first file reference is renamed; any others are left unchanged.
            FileRef fileRef = message.getFileRefs().stream().findFirst().orElse(null);
            if (fileRef == null) {
                // The new FileRef is linked to its message but not added to the message's
                // file-reference collection, so saveOrUpdate alone persists it.
                fileRef = new FileRef();
                fileRef.setMessage(message);
            }
            fileRef.setFileName(fileName);
            session.saveOrUpdate(fileRef);
            return true;
        });
    }

    /**
     * Returns false when the target message does not exist. update turns that into an error.
     */
    private interface Change {
        boolean apply(Session session);
    }

    private void update(long messageDataId, Change change) throws DbException {
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();
            // The IllegalArgumentException lands in the catch below, so a missing message is
            // rolled back and reported like any database failure.
            if (!change.apply(session)) {
                throw new IllegalArgumentException("no message with the database id " + messageDataId);
            }
            trans.commit();
        } catch (Exception e) {
            rollbackTransaction(trans);
            throw new DbException(13057, "Could not update the files of the message: " + e);
        } finally {
            closeSession(session);
        }
    }
}
