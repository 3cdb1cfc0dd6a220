/*
 * A Hibernate connection provider backed by a c3p0 pool held in a static field, so every instance
 * and the static statistics methods share one pool. configure builds the pool from Hibernate
 * settings. It opens one probe connection to learn the default transaction isolation level, then
 * lets a configured isolation override it. getConnection gives out pooled connections and resets
 * each one to that level first. stop destroys the pool. A new instance destroys any pool left by
 * an earlier one, so configure must run again before connections or statistics are available.
 */
package de.seldadex.xmlpipe.messenger.database;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;
import com.mchange.v2.c3p0.PooledDataSource;

import de.seldadex.common.log.LogPrintWriter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.cfg.Environment;
import org.hibernate.engine.jdbc.connections.internal.ConnectionProviderInitiator;
import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.internal.util.ReflectHelper;
import org.hibernate.internal.util.config.ConfigurationHelper;
import org.hibernate.service.UnknownUnwrapTypeException;
import org.hibernate.service.spi.Configurable;
import org.hibernate.service.spi.Stoppable;

public class ConnectionPool implements ConnectionProvider, Stoppable, Configurable
{
    /**
     * Created by the first constructor call and reused after that. configure, getConnection and
     * stop all log through it.
     */
    private static Log _log = null;

    /**
     * Null until configure succeeds, and again after a failed configure or a later constructor
     * call. The static getters below throw SQLException while it is null, and getDataSource
     * returns null.
     */
    private static PooledDataSource _pooled = null;

    /**
     * Held per instance while the pool is static. A connection another code path left at a
     * different level is switched back to this one when it is next handed out.
     */
    private int _isolationLevel;

    public ConnectionPool()
    {
        if (_log == null)
        {
            _log = LogFactory.getFactory().getInstance("JDBC.ConnectionPool");
        }
        // Destroys the previous instance's pool, which also closes its connections, so only one
        // pool lives at a time. A failed destroy is only logged, and the field is cleared anyway.
        if (_pooled != null)
        {
            try
            {
                DataSources.destroy(_pooled);
            }
            catch (SQLException sqle)
            {
                _log.fatal("Could not close database connection pool.", sqle);
                // TODO: Should we rethrow exception?
            }
            _pooled = null;
        }
    }

    public Connection getConnection() throws SQLException
    {
        if (_pooled != null)
        {
            Connection connection = _pooled.getConnection();
            try
            {
                int actualTransactionIsolationLevel = connection.getTransactionIsolation();
                // Only calls setTransactionIsolation on a mismatch. For example, if the pool
                // default is 2 (READ_COMMITTED) and configuration sets 8 (SERIALIZABLE), each
                // checkout changes 2 to 8, while a connection already at 8 is left alone.
                if (actualTransactionIsolationLevel != _isolationLevel)
                {
                    connection.setTransactionIsolation(_isolationLevel);
                    if (_log.isDebugEnabled())
                    {
                        _log.debug("Changed transaction isolation level from "
                            + ConnectionProviderInitiator.toIsolationNiceName(actualTransactionIsolationLevel) + " to "
                            + ConnectionProviderInitiator.toIsolationNiceName(_isolationLevel) + ".");
                    }
                }
            }
            catch (SQLException sqle)
            {
                // the connection goes back to the pool instead of being lost
                connection.close();
                throw sqle;
            }
            return connection;
        }
        else
        {
            throw new SQLException("Connection pool is not initialized.");
        }
    }

    @SuppressWarnings(
    { "unused" })
    public void closeConnection(Connection conn) throws SQLException
    {
        // With c3p0, closing a pooled connection returns it to the pool; it does not close the
        // physical link.
        conn.close();
    }

    @SuppressWarnings(
    { "unchecked" })
    public boolean isUnwrappableAs(Class unwrapType)
    {
        // Accepts exactly ConnectionProvider, or ConnectionPool or any subclass of it. unwrap
        // checks the same condition, so the two always agree.
        return ConnectionProvider.class.equals(unwrapType) || ConnectionPool.class.isAssignableFrom(unwrapType);
    }

    @SuppressWarnings(
    { "unchecked" })
    public <T> T unwrap(Class<T> unwrapType)
    {
        if (ConnectionProvider.class.equals(unwrapType) || ConnectionPool.class.isAssignableFrom(unwrapType))
        {
            return (T) this;
        }
        else
        {
            throw new UnknownUnwrapTypeException(unwrapType);
        }
    }

    @SuppressWarnings(
    { "unchecked" })
    public void configure(Map configurationValues)
    {
        String jdbcDriverClass = ConfigurationHelper.extractPropertyValue(Environment.DRIVER, configurationValues);
        String jdbcUrl = ConfigurationHelper.extractPropertyValue(Environment.URL, configurationValues);
        _log.info("C3P0 using driver: " + jdbcDriverClass + " at URL: " + jdbcUrl);
        Properties connectionProps = ConnectionProviderInitiator.getConnectionProperties(configurationValues);
        // maskOut hides the password property before the connection properties are logged.
        _log.info(ConfigurationHelper.maskOut(connectionProps, Environment.PASS));
        boolean autocommit = ConfigurationHelper.getBoolean(Environment.AUTOCOMMIT, configurationValues);
        _log.info("autocommit mode: " + autocommit);
        // A missing driver class only logs a warning; the pool is still built and relies on the
        // JDBC URL alone.
        if (jdbcDriverClass == null)
        {
            _log.warn("No JDBC Driver class was specified by property " + Environment.DRIVER);
        }
        else
        {
            try
            {
                // Tries the plain class loader first and falls back to Hibernate's ReflectHelper
                // lookup. Only when both fail does configure stop with a HibernateException.
                Class.forName(jdbcDriverClass);
            }
            catch (ClassNotFoundException cnfe)
            {
                try
                {
                    ReflectHelper.classForName(jdbcDriverClass);
                }
                catch (ClassNotFoundException e)
                {
                    String msg = "JDBC Driver class not found: " + jdbcDriverClass;
                    _log.fatal(msg, e);
                    throw new HibernateException(msg, e);
                }
            }
        }

        try
        {
            String user = ConfigurationHelper.getString(Environment.USER, configurationValues, null);
            String password = ConfigurationHelper.getString(Environment.PASS, configurationValues, null);
            // Defaults when a key is absent: min 1, max 100, acquire increment 1. Idle timeout,
            // statement cache size and idle test period default to 0, which in c3p0 means no
            // expiry, no statement caching and no idle testing.
            int minPoolSize = ConfigurationHelper.getInt(Environment.C3P0_MIN_SIZE, configurationValues, 1);
            int maxPoolSize = ConfigurationHelper.getInt(Environment.C3P0_MAX_SIZE, configurationValues, 100);
            int maxIdleTime = ConfigurationHelper.getInt(Environment.C3P0_TIMEOUT, configurationValues, 0);
            int maxStatements = ConfigurationHelper.getInt(Environment.C3P0_MAX_STATEMENTS, configurationValues, 0);
            int acquireIncrement = ConfigurationHelper
                .getInt(Environment.C3P0_ACQUIRE_INCREMENT, configurationValues, 1);
            int idleTestPeriod = ConfigurationHelper.getInt(Environment.C3P0_IDLE_TEST_PERIOD, configurationValues, 0);
            ComboPooledDataSource cpds = new ComboPooledDataSource();
            cpds.setDriverClass(jdbcDriverClass);
            cpds.setJdbcUrl(jdbcUrl);
            cpds.setUser(user);
            cpds.setPassword(password);
            // The initial size equals the minimum, so the pool starts with minPoolSize
            // connections.
            cpds.setInitialPoolSize(minPoolSize);
            cpds.setMinPoolSize(minPoolSize);
            cpds.setMaxPoolSize(maxPoolSize);
            cpds.setAcquireIncrement(acquireIncrement);
            cpds.setMaxIdleTime(maxIdleTime);
            cpds.setMaxStatements(maxStatements);
            cpds.setIdleConnectionTestPeriod(idleTestPeriod);
            // Assigned before the probe so the failure path below can find it and destroy it.
            _pooled = cpds;
            _pooled.setLogWriter(new LogPrintWriter(_log));
            // The probe connection fixes the default isolation level and surfaces bad URL or
            // credentials here instead of at first use. try-with-resources hands it back to the
            // pool.
            try (Connection con = _pooled.getConnection())
            {
                _isolationLevel = con.getTransactionIsolation();
                _log.info("Default transaction isolation level is "
                    + ConnectionProviderInitiator.toIsolationNiceName(_isolationLevel));
            }
        }
        catch (Exception e)
        {
            _log.fatal("could not instantiate C3P0 connection pool", e);
            // The pool that failed its probe is destroyed, so its threads and connections end.
            if (_pooled != null)
            {
                stop();
                _pooled = null;
            }
            throw new HibernateException("Could not instantiate C3P0 connection pool", e);
        }

        // Read only after the pool is up, so a configured isolation level replaces the probed
        // default but never keeps the pool from being built.
        Integer isolation = ConfigurationHelper.getInteger(Environment.ISOLATION, configurationValues);
        if (isolation != null)
        {
            _isolationLevel = isolation;
            _log.info("Set transaction isolation level to "
                + ConnectionProviderInitiator.toIsolationNiceName(_isolationLevel));
        }
    }

    /**
     * Destroys the current static pool. Errors are logged, not thrown, and the field itself is
     * left unchanged.
     */
    public void stop()
    {
        try
        {
            DataSources.destroy(_pooled);
        }
        catch (SQLException sqle)
        {
            _log.fatal("Could not close database connection pool.", sqle);
            // TODO: Should we rethrow exception?
        }
    }

    /**
     * Returning false tells Hibernate not to release connections after each statement.
     */
    public boolean supportsAggressiveRelease()
    {
        return false;
    }

    public static DataSource getDataSource()
    {
        return _pooled;
    }

    /**
     * All four counters report on the pool's default user, which is the user set in configure.
     */
    public static int getNumConnections() throws SQLException
    {
        if (_pooled != null)
        {
            return _pooled.getNumConnectionsDefaultUser();
        }
        else
        {
            throw new SQLException("Connection pool is not initialized.");
        }
    }

    public static int getNumBusyConnections() throws SQLException
    {
        if (_pooled != null)
        {
            return _pooled.getNumBusyConnectionsDefaultUser();
        }
        else
        {
            throw new SQLException("Connection pool is not initialized.");
        }
    }

    public static int getNumIdleConnections() throws SQLException
    {
        if (_pooled != null)
        {
            return _pooled.getNumIdleConnectionsDefaultUser();
        }
        else
        {
            throw new SQLException("Connection pool is not initialized.");
        }
    }

    public static int getNumUnclosedOrphanedConnections() throws SQLException
    {
        if (_pooled != null)
        {
            return _pooled.getNumUnclosedOrphanedConnectionsDefaultUser();
        }
        else
        {
            throw new SQLException("Connection pool is not initialized.");
        }
    }
}
