/*
 * Probes the database for the health endpoint. It takes a connection from the static pool, runs a
 * count on LOG_MESSAGE with a five-second query timeout, and reports reachable or not under the
 * component name database. Any failure, from an exhausted pool to a missing table, becomes a
 * not-OK status that carries the exception text instead of an exception.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.callalor.xmlpipe.rest.health.ComponentStatus;
import de.callalor.xmlpipe.rest.health.IHealthCheck;

import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

/**
 * Health of the database: OK when a pooled connection answers a query on the messenger's tables.
 */
@Component
public class DatabaseHealthCheck implements IHealthCheck {

    static final String COMPONENT = "database";

    private static final int QUERY_TIMEOUT_SECONDS = 5;

    private static final String SQL_PROBE = "SELECT COUNT(*) FROM LOG_MESSAGE";

    /**
     * Held so that the pool exists before the first check.
     */
    @SuppressWarnings("unused")
    private final IHibernateSessionFactory hibernateSessionFactory;

    public DatabaseHealthCheck(IHibernateSessionFactory hibernateSessionFactory) {
        this.hibernateSessionFactory = hibernateSessionFactory;
    }

    @Override
    public ComponentStatus healthCheck() {
        // This is null while no session factory has built the pool, for example after its
        // construction failed.
        DataSource dataSource = ConnectionPool.getDataSource();
        if (dataSource == null) {
            return new ComponentStatus(COMPONENT, false, "The database connection pool is not set up.");
        }
        try (Connection connection = dataSource.getConnection();
                Statement statement = connection.createStatement()) {
            statement.setQueryTimeout(QUERY_TIMEOUT_SECONDS);
            // Only success matters, so the result set is closed unread.
            statement.executeQuery(SQL_PROBE).close();
            return new ComponentStatus(COMPONENT, true, "The database is reachable.");
        } catch (Exception e) {
            return new ComponentStatus(COMPONENT, false, "The database cannot be reached: " + e.getMessage());
        }
    }
}
