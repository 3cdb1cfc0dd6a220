/*
 * Declares the stored registrations of external adapters: loading all of them, saving with
 * replacement and deleting by id.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.messenger.database.DbException;

import java.util.List;

/**
 * The ADAPTER table: the registrations of external adapters.
 */
public interface IAdapterDAO {

    /**
     * AdapterDAO returns the list sorted by adapter id.
     */
    List<AdapterInfo> loadAdapters() throws DbException;

    /** Stores the registration, replacing one under the same id. */
    void saveAdapter(AdapterInfo adapter) throws DbException;

    /** @return false if no registration has this id */
    boolean deleteAdapter(String adapterId) throws DbException;
}
