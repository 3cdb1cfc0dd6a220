/*
 * Merges two adapter sources into one id space. External adapters are loaded from the database at
 * construction and kept in a map, while hot-folder adapters are rebuilt from the adapter
 * configuration on every lookup. Internal entries are cached by id, so a hot folder that stays
 * configured keeps the same HotFolderAdapterInfo and its run-time state, and an id that leaves the
 * configuration loses its entry. Registration and removal touch only external adapters and write
 * to the database before changing the map.
 */
package de.seldadex.xmlpipe.adapter;

import de.seldadex.xmlpipe.adapter.hotfolder.HotFolderAdapterInfo;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.IAdapterDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The adapter registry: the external adapters registered in the database (read at start) and the
 * hot folders of the adapter configuration as internal adapters, always as the configuration is
 * now. An adapter keeps its run-time state (down, threads) while it stays registered.
 */
@Component
public class AdapterRegistry implements IAdapterRegistry {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.AdapterRegistry");

    private final IAdapterDAO adapterDAO;
    private final HotFolderConfiguration hotFolderConfiguration;
    private final File messengerHome;
    /**
     * Concurrent maps let the unsynchronized lookups read while registration or pruning changes
     * them.
     */
    private final Map<String, AdapterInfo> external = new ConcurrentHashMap<>();
    private final Map<String, HotFolderAdapterInfo> internal = new ConcurrentHashMap<>();

    public AdapterRegistry(IAdapterDAO adapterDAO, HotFolderConfiguration hotFolderConfiguration, File messengerHome)
            throws DbException {
        this.adapterDAO = adapterDAO;
        this.hotFolderConfiguration = hotFolderConfiguration;
        this.messengerHome = messengerHome;
        // A DbException here fails construction of the bean.
        adapterDAO.loadAdapters().forEach(adapter -> external.put(adapter.getId(), adapter));
    }

    /** The hot-folder adapters as configured now, by id. */
    private synchronized Map<String, HotFolderAdapterInfo> internalAdapters() {
        Map<String, HotFolderAdapterInfo> current = new LinkedHashMap<>();
        try {
            for (String id : hotFolderConfiguration.getHotFolderIDs()) {
                HotFolderCfg hotFolder = hotFolderConfiguration.getHotFolder(id);
                // A null id, or an id without a hot folder entry, is skipped.
                if (id != null && hotFolder != null) {
                    // computeIfAbsent reuses the cached object for a known id, so its down flag
                    // and thread count survive; a new id gets a fresh one.
                    current.put(id, internal.computeIfAbsent(id, key -> new HotFolderAdapterInfo(key, hotFolder, messengerHome)));
                }
            }
        } catch (JAXBException e) {
            LOG.error("Could not read the hot folders of the adapter configuration: {}", e.toString());
            // When the configuration cannot be read, the last known hot folders are returned as
            // they are and nothing is pruned.
            return new LinkedHashMap<>(internal);
        }
        // Drops cached ids that are no longer configured; if one is configured again later, it
        // starts with fresh state.
        internal.keySet().retainAll(current.keySet());
        return current;
    }

    @Override
    public Set<String> getAdapters() {
        // Hot-folder ids come first in configuration order, then external ids; the set keeps one
        // entry for an id found in both.
        Set<String> ids = new LinkedHashSet<>(internalAdapters().keySet());
        ids.addAll(external.keySet());
        return ids;
    }

    @Override
    public AdapterInfo getAdapter(String adapterId) {
        if (adapterId == null) {
            return null;
        }
        AdapterInfo adapter = internalAdapters().get(adapterId);
        // A hot folder shadows an external adapter with the same id.
        return adapter != null ? adapter : external.get(adapterId);
    }

    @Override
    public List<AdapterInfo> getAdapterInfos() {
        Map<String, AdapterInfo> all = new LinkedHashMap<>(external);
        // putAll lets the hot folder win for a shared id, as getAdapter does; the result is sorted
        // by id.
        all.putAll(internalAdapters());
        List<AdapterInfo> adapters = new ArrayList<>(all.values());
        adapters.sort(Comparator.comparing(AdapterInfo::getId));
        return adapters;
    }

    @Override
    public synchronized void registerAdapter(AdapterInfo adapter) throws DbException {
        // Refuses an address of INTERNAL or an id that a hot folder uses now, so an external entry
        // never takes an internal adapter's place.
        if (adapter.isInternal() || internalAdapters().containsKey(adapter.getId())) {
            throw new IllegalArgumentException("The adapter id " + adapter.getId() + " is that of an internal adapter");
        }
        // Saved first, so a database failure leaves the map unchanged; an existing external id is
        // replaced in the map.
        adapterDAO.saveAdapter(adapter);
        external.put(adapter.getId(), adapter);
        LOG.info("Adapter {} registered at {}", adapter.getId(), adapter.getAddress());
    }

    @Override
    public synchronized boolean removeAdapter(String adapterId) throws DbException {
        // Hot-folder ids are never in the external map, so removing one returns false.
        if (!external.containsKey(adapterId)) {
            return false;
        }
        adapterDAO.deleteAdapter(adapterId);
        external.remove(adapterId);
        LOG.info("Adapter {} removed", adapterId);
        return true;
    }
}
