package de.seldadex.xmlpipe.adapter;

import de.seldadex.xmlpipe.messenger.database.DbException;

import java.util.List;
import java.util.Set;

/**
 * All adapters the messenger knows: the external adapters that registered themselves and the
 * internal hot-folder adapters of the adapter configuration.
 */
public interface IAdapterRegistry {

    /** The ids of all adapters. */
    Set<String> getAdapters();

    /** The adapter with this id, or null. */
    AdapterInfo getAdapter(String adapterId);

    /** All adapters, ordered by id. */
    List<AdapterInfo> getAdapterInfos();

    /**
     * Registers an external adapter, or replaces its registration; kept in the database.
     * @throws IllegalArgumentException if the id is that of an internal adapter
     */
    void registerAdapter(AdapterInfo adapter) throws DbException;

    /**
     * Removes the registration of an external adapter.
     * @return false if no external adapter has this id
     */
    boolean removeAdapter(String adapterId) throws DbException;
}
