/*
 * Maps one partner profile file to and from XML with JAXB field access, and turns its PEM
 * certificates into X509Certificate objects keyed by certificate id. Profiles unmarshals a file
 * and must then call init. init records the profile file and the public file and fills the
 * certificate map; without it the certificate lookups find nothing and save has no file to write.
 * save writes the full profile, private-key passwords included, and then a public copy without
 * them. Both save methods lock on the instance.
 */
package de.seldadex.xmlpipe.cpp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * A partner profile file (JAXB): {@code <partner local="true|false">} with localId, internalId,
 * displayName, partyId, transport, messageType, signingCertificateId, certificate (PEM text, with a
 * privateKeyPassword for the key pairs of a local partner), remoteFile and lastModified.
 */
@XmlRootElement(name = "partner")
@XmlAccessorType(XmlAccessType.FIELD)
public class CppPartner implements ICppPartner {

    /**
     * A missing attribute leaves false, so such a profile is remote.
     */
    @XmlAttribute
    private boolean local;
    /**
     * Fields without an annotation are written as elements named after the field.
     */
    private String localId;
    private String internalId;
    private String displayName;
    @XmlElement(name = "partyId")
    private List<PartyId> partyIds = new ArrayList<>();
    @XmlElement(name = "transport")
    private List<Transport> transports = new ArrayList<>();
    @XmlElement(name = "messageType")
    private List<String> messageTypes = new ArrayList<>();
    private String signingCertificateId;
    @XmlElement(name = "certificate")
    private List<Certificate> certificates = new ArrayList<>();
    private String remoteFile;
    /**
     * Stays 0 when the file has no such element.
     */
    private long lastModified;

    /**
     * The transient fields are set by init or built from the certificates and are never written to
     * XML.
     */
    @XmlTransient
    private File file;
    @XmlTransient
    private File filePublic;
    /**
     * Filled only by init; when certificate ids repeat, only the last certificate parsed under
     * that id is kept.
     */
    @XmlTransient
    private final Map<String, X509Certificate> x509Certificates = new LinkedHashMap<>();

    /** A party id of the partner. */
    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class PartyId {
        @XmlAttribute
        private String type;
        @XmlAttribute
        private String value;
        @XmlAttribute
        private boolean includeInEbXml20;
        @XmlAttribute
        private boolean includeInAS4;
    }

    /** A transport channel (URL) of the partner. */
    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Transport {
        @XmlAttribute
        private String url;
        @XmlAttribute
        private boolean preferred;
        @XmlAttribute
        private boolean fallback;
    }

    /** A certificate in PEM; with a private-key password it is one of the partner's key pairs. */
    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Certificate {
        @XmlAttribute
        private String id;
        @XmlAttribute
        private String privateKeyPassword;
        @XmlValue
        private String pem;
    }

    /** Parses the certificates and remembers the files; called by {@link Profiles} after reading. */
    void init(File file, File filePublic) throws ProfileException {
        this.file = file;
        this.filePublic = filePublic;
        // Checked before parsing, so a profile without a usable localId fails with a clear
        // message; blank means empty or only whitespace.
        if (localId == null || localId.isBlank()) {
            throw new ProfileException("Profile " + file + " has no localId");
        }
        // Cleared so a second init does not keep certificates from an earlier run.
        x509Certificates.clear();
        for (Certificate certificate : certificates) {
            try {
                // The PEM is trimmed and read as US-ASCII; a certificate of a type other than
                // X.509 makes the cast fail.
                x509Certificates.put(certificate.getId(), (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(certificate.getPem().trim().getBytes(StandardCharsets.US_ASCII))));
            } catch (CertificateException | RuntimeException e) {
                throw new ProfileException("Certificate '" + certificate.getId() + "' of profile " + file + " cannot be read", e);
            }
        }
    }

    @Override
    public boolean isLocal() {
        return local;
    }

    @Override
    public boolean isRemote() {
        return !local;
    }

    @Override
    public String getLocalId() {
        return localId;
    }

    @Override
    public String getInternalId() {
        return internalId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public List<PartyId> getPartyIds() {
        return partyIds;
    }

    @Override
    public List<Transport> getTransports() {
        return transports;
    }

    @Override
    public List<String> getMessageTypes() {
        return messageTypes;
    }

    @Override
    public String getSigningCertificateId() {
        return signingCertificateId;
    }

    @Override
    public Set<String> getCertificateIds() {
        // The key set of the map itself, in the order the certificates appear in the file.
        return x509Certificates.keySet();
    }

    @Override
    public X509Certificate getX509Certificate(String certificateId) throws CertificateIdNotFoundException {
        X509Certificate certificate = x509Certificates.get(certificateId);
        if (certificate == null) {
            // An unknown id throws rather than returning null.
            throw new CertificateIdNotFoundException(localId, certificateId);
        }
        return certificate;
    }

    @Override
    public String buildAliasForPartnerCertificate(X509Certificate certificate) throws ProfileException {
        // Matches with X509Certificate.equals, which compares the encoded certificates; the alias
        // is localId, a slash and the certificate id, e.g. partner acme with certificate sig1
        // gives acme/sig1.
        for (Map.Entry<String, X509Certificate> entry : x509Certificates.entrySet()) {
            if (entry.getValue().equals(certificate)) {
                return localId + "/" + entry.getKey();
            }
        }
        throw new ProfileException("The certificate does not belong to partner '" + localId + "'");
    }

    @Override
    public String getPrivateKeyPassword(String alias) throws ProfileException {
        // Searches the list in file order for an alias built the same way; the first certificate
        // whose alias matches decides.
        for (Certificate certificate : certificates) {
            if (Objects.equals(alias, localId + "/" + certificate.getId())) {
                // A remote partner, or a certificate without a password, has no key pair even when
                // the alias matches.
                if (!local || certificate.getPrivateKeyPassword() == null) {
                    throw new ProfileException("Partner '" + localId + "' has no key pair '" + alias + "'");
                }
                return certificate.getPrivateKeyPassword();
            }
        }
        throw new ProfileException("Partner '" + localId + "' has no key pair '" + alias + "'");
    }

    @Override
    public String getRemoteFile() {
        return remoteFile;
    }

    @Override
    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    @Override
    public File getFilePublic() {
        return filePublic;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public synchronized void saveWithoutTimeStampModify() throws ProfileException {
        // File.lastModified returns 0 when the file does not exist or cannot be read, so in that
        // case there is no time stamp to restore.
        long timeStamp = file.lastModified();
        save();
        // Resets the time after both files are written; only the full profile file gets its time
        // back, not the public file.
        if (timeStamp > 0 && !file.setLastModified(timeStamp)) {
            throw new ProfileException("Cannot keep the time stamp of " + file);
        }
    }

    /** Writes the profile file and its public part. */
    synchronized void save() throws ProfileException {
        try {
            // A new context and marshaller on each call; the marshaller is then reused for the
            // public part.
            Marshaller marshaller = JAXBContext.newInstance(CppPartner.class).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            // Writes every mapped field, private-key passwords included.
            marshaller.marshal(this, file);
            writePublic(marshaller);
        } catch (JAXBException e) {
            throw new ProfileException("Cannot write profile " + file, e);
        }
    }

    /** Writes the public part: the profile without private-key passwords and registry data. */
    void writePublic(Marshaller marshaller) throws JAXBException {
        // A fresh instance, so its transient fields stay empty, remoteFile stays null and
        // lastModified stays 0.
        CppPartner publicPartner = new CppPartner();
        publicPartner.local = local;
        publicPartner.localId = localId;
        publicPartner.internalId = internalId;
        publicPartner.displayName = displayName;
        // These lists are shared with this profile, not copied; only the certificates are rebuilt.
        publicPartner.partyIds = partyIds;
        publicPartner.transports = transports;
        publicPartner.messageTypes = messageTypes;
        publicPartner.signingCertificateId = signingCertificateId;
        for (Certificate certificate : certificates) {
            // Copies only the id and the PEM, so privateKeyPassword stays null and is not written.
            Certificate publicCertificate = new Certificate();
            publicCertificate.setId(certificate.getId());
            publicCertificate.setPem(certificate.getPem());
            publicPartner.certificates.add(publicCertificate);
        }
        // Creates the public folder if needed before marshalling into it.
        filePublic.getParentFile().mkdirs();
        marshaller.marshal(publicPartner, filePublic);
    }
}
