package de.seldadex.xmlpipe.messenger.service;

/**
 * Hands an inbound message to another adapter, while queued or again from its archive.
 */
public interface IAdapterService {

    /**
     * Delivers the message to the given adapter instead of its former one.
     */
    void changeAdapter(String user, long messageDataId, String adapterId) throws Exception;

    /**
     * As {@link #changeAdapter(String, long, String)}, naming the former adapter in the audit.
     */
    void changeAdapter(String user, long messageDataId, String adapterId, String oldAdapterId) throws Exception;
}
