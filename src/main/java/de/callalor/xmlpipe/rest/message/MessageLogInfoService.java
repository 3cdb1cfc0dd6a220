/*
 * Replaces the stored log info text of one message. updateLogInfo opens a fresh session, loads the
 * message by id inside a transaction, sets the new text and commits, so the change on the managed
 * entity is flushed at commit.
 */
package de.callalor.xmlpipe.rest.message;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class MessageLogInfoService {

	private final IHibernateSessionFactory hibernateSessionFactory;

	public MessageLogInfoService(final IHibernateSessionFactory hibernateSessionFactory) {
		this.hibernateSessionFactory = hibernateSessionFactory;
	}

	public void updateLogInfo(final long messageId, final String logInfo) {
		try (Session session = hibernateSessionFactory.createNewSession()) {
			Transaction transaction = session.beginTransaction();

			Criteria criteria = session.createCriteria(Message.class);
			criteria.add(Restrictions.eq("id", messageId));

			// uniqueResult gives null when no row matches and throws if more than one row does.
			Message dbMessage = (Message)criteria.uniqueResult();
			if (dbMessage != null) {
				dbMessage.setLoginfo(logInfo);
			} else {
				// Thrown before commit, so no change is committed. The session is still closed by
				// try-with-resources.
				throw new ResourceNotFoundException(
					"Could not get message logs for unknown message with id " + messageId);
			}

			transaction.commit();
		}
	}
}
