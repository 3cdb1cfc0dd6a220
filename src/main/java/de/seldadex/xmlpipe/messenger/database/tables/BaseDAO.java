/*
 * Holds the session factory and folder configuration shared by the table DAOs and provides
 * null-tolerant release helpers for Hibernate and JDBC resources. Subclasses open a session with
 * createNewSession, run their work, call rollbackTransaction on failure and closeSession in
 * finally. Each helper swallows its own exception and logs it, so a failing cleanup never replaces
 * the exception that is already propagating.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Base of the DAOs: opens Hibernate sessions and quietly releases sessions, transactions and
 * plain JDBC resources. The release helpers accept null and only log failures, so they may be
 * called from finally blocks.
 */
public abstract class BaseDAO {

    /**
     * getClass() is the runtime subclass, so each DAO logs under its own category.
     */
    protected final Log _log = LogFactory.getLog(getClass());

    protected final IHibernateSessionFactory _hibernateSessionFactory;
    protected final IFolders _folders;

    protected BaseDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders) {
        _hibernateSessionFactory = hibernateSessionFactory;
        _folders = folders;
    }

    protected Session createNewSession() {
        return _hibernateSessionFactory.createNewSession();
    }

    protected void rollbackTransaction(Transaction transaction) {
        try {
            // The isActive check skips a transaction that was already committed or rolled back,
            // for example when a failure happens after commit.
            if (transaction != null && transaction.isActive()) {
                transaction.rollback();
            }
        } catch (Exception e) {
            _log.error("Could not roll back the transaction: " + e);
        }
    }

    protected void closeSession(Session session) {
        try {
            // Checking isOpen avoids a second close of the same session.
            if (session != null && session.isOpen()) {
                session.close();
            }
        } catch (Exception e) {
            _log.error("Could not close the database session: " + e);
        }
    }

    protected void rollbackConnection(Connection connection) {
        try {
            // A connection in auto-commit mode has no open transaction to roll back, and JDBC
            // rejects rollback in that mode, so it is skipped.
            if (connection != null && !connection.getAutoCommit()) {
                connection.rollback();
            }
        } catch (Exception e) {
            _log.error("Could not roll back the database connection: " + e);
        }
    }

    protected void closeResultSet(ResultSet resultSet) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (Exception e) {
            _log.error("Could not close the result set: " + e);
        }
    }

    protected void closeStatement(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Exception e) {
            _log.error("Could not close the statement: " + e);
        }
    }

    protected void closeConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            _log.error("Could not close the database connection: " + e);
        }
    }
}
