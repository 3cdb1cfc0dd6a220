/*
 * Describes a partner profile: its identity, party ids, transports, message types, certificates
 * and key-pair passwords, plus registry fields that can be set and saved. CppPartner implements
 * it.
 */
package de.seldadex.xmlpipe.cpp;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

/**
 * A partner profile: a local partner (this messenger's own identity, with key pairs) or a remote
 * communication partner.
 */
public interface ICppPartner {

    boolean isLocal();

    boolean isRemote();

    String getLocalId();

    String getInternalId();

    String getDisplayName();

    List<CppPartner.PartyId> getPartyIds();

    List<CppPartner.Transport> getTransports();

    List<String> getMessageTypes();

    /** Id of the certificate this partner signs with; may be null. */
    String getSigningCertificateId();

    /**
     * In CppPartner these are the ids of the parsed certificates, in file order.
     */
    Set<String> getCertificateIds();

    /**
     * Throws CertificateIdNotFoundException for an id the partner does not have.
     */
    X509Certificate getX509Certificate(String certificateId) throws CertificateIdNotFoundException;

    /** The alias under which the key pair of this certificate is kept. */
    String buildAliasForPartnerCertificate(X509Certificate certificate) throws ProfileException;

    /** The private-key password of a key pair of a local partner. */
    String getPrivateKeyPassword(String alias) throws ProfileException;

    /** Path of this profile in the partner registry, or null. */
    String getRemoteFile();

    /**
     * Changes only the object in memory; saveWithoutTimeStampModify writes the change to the file.
     */
    void setRemoteFile(String remoteFile);

    /** The profile without private data, as published to the partner registry. */
    File getFilePublic();

    /** Last-modified time of the published profile in the registry (epoch milliseconds). */
    long getLastModified();

    /**
     * Changes only the object in memory, like setRemoteFile.
     */
    void setLastModified(long lastModified);

    /** Saves the profile file and keeps its file time stamp. */
    void saveWithoutTimeStampModify() throws ProfileException;
}
