package de.seldadex.xmlpipe.cpp;

import java.util.List;

/**
 * The partner profiles of the messenger.
 */
public interface IProfiles {

    /** The profile with this local id; throws for an unknown (or null) id, never returns null. */
    ICppPartner getProfileForLocalId(String localId) throws ProfileException;

    /** The profile with this internal id; throws for an unknown (or null) id, never returns null. */
    ICppPartner getProfileForInternalId(String internalId) throws ProfileException;

    /** All profiles, in the order of their local ids. */
    List<ICppPartner> getProfiles();
}
