/*
 * One lookup: an adapter's info goes in, and the access that talks to that adapter comes out.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.adapter.AdapterInfo;

/**
 * Gives the access to an adapter that fits its kind.
 */
public interface IAdapterAccessFactory {

    IAdapterAccess getAdapterAccess(AdapterInfo info);
}
