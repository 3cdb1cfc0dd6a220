package de.seldadex.xmlpipe.messenger.database;

import org.hibernate.Session;

/**
 * Opens Hibernate sessions on the messenger database.
 */
public interface IHibernateSessionFactory {

    /**
     * A new session; the caller closes it.
     */
    Session createNewSession();
}
