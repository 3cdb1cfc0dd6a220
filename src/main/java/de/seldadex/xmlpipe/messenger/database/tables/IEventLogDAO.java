package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.DbException;

/**
 * The EVENTS table: the messenger's system events.
 */
public interface IEventLogDAO {

    /**
     * Deletes the OK events older than the given time (epoch milliseconds) and returns how many.
     */
    int deleteOldOKEvents(long maxAgeMillis) throws DbException;
}
