/*
 * Thin service between the REST layer and the adapter registry. Lookups are turned into AdapterDto
 * objects by AdapterDtoFactory, and deletion goes straight to the registry. The service keeps no
 * state of its own, so each call reflects the registry at that moment.
 */
package de.callalor.xmlpipe.rest.adapter;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.messenger.database.DbException;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * The adapters of the registry as REST data, with the status each adapter reports now.
 */
@Service
public class AdapterDtoService {

    private final IAdapterRegistry adapterRegistry;
    private final AdapterDtoFactory adapterDtoFactory;

    public AdapterDtoService(IAdapterRegistry adapterRegistry, AdapterDtoFactory adapterDtoFactory) {
        this.adapterRegistry = adapterRegistry;
        this.adapterDtoFactory = adapterDtoFactory;
    }

    /** The adapter with this id, or null. */
    public AdapterDto getAdapter(String adapterId) {
        AdapterInfo adapter = adapterRegistry.getAdapter(adapterId);
        // An unknown id yields null rather than an exception, so the caller decides the answer,
        // for example not found.
        return adapter == null ? null : adapterDtoFactory.create(adapter);
    }

    public List<AdapterDto> getAllAdapters() {
        // Each AdapterInfo is converted separately; an empty registry gives an empty list.
        return adapterRegistry.getAdapterInfos().stream().map(adapterDtoFactory::create).collect(Collectors.toList());
    }

    /**
     * Removes the registration of an external adapter.
     * @return false if there is none with this id
     * @throws DbException if the registration could not be deleted in the database
     */
    public boolean deleteAdapter(String adapterId) throws DbException {
        // The result and any DbException come unchanged from the registry.
        return adapterRegistry.removeAdapter(adapterId);
    }
}
