/*
 * Loads every profile file of the profiles folder once, at construction, in sorted name order, and
 * indexes the loaded partners by local id and, when present, by internal id. Each profile is
 * unmarshalled, initialised with its file and public file, and checked for repeated ids. Its
 * public part is then written into the public folder before it is indexed. A profile that fails
 * any step is logged and skipped, so the first file by name keeps a repeated id.
 */
package de.seldadex.xmlpipe.cpp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * The partner profiles, read at start from the files {@code <messenger.home>/profiles/*.xml} (one
 * {@link CppPartner} each). The public part of each profile is written to
 * {@code <messenger.home>/profiles/public/<localId>.xml}.
 */
@Component
public class Profiles implements IProfiles {

    public static final String FOLDER = "profiles";
    public static final String PUBLIC_FOLDER = "public";

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.Profiles");

    /**
     * TreeMaps, so getProfiles returns the partners ordered by local id.
     */
    private final Map<String, CppPartner> byLocalId = new TreeMap<>();
    private final Map<String, CppPartner> byInternalId = new TreeMap<>();

    public Profiles(@Qualifier("messengerHome") File messengerHome) throws JAXBException {
        File folder = new File(messengerHome, FOLDER);
        File publicFolder = new File(folder, PUBLIC_FOLDER);
        // Lists only the .xml files directly in the folder, so the public subfolder itself is
        // never read.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) {
            LOG.info("No profile folder {}", folder);
            return;
        }
        Arrays.sort(files);
        JAXBContext context = JAXBContext.newInstance(CppPartner.class);
        Unmarshaller unmarshaller = context.createUnmarshaller();
        Marshaller marshaller = context.createMarshaller();
        // One marshaller is shared by all writePublic calls of this loop.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        for (File file : files) {
            try {
                CppPartner partner = (CppPartner) unmarshaller.unmarshal(file);
                // The public file name comes from the local id; init rejects a missing localId
                // before anything is written.
                partner.init(file, new File(publicFolder, partner.getLocalId() + ".xml"));
                // Checked before writePublic, so a repeated local id cannot overwrite the public
                // file of the profile already loaded.
                if (byLocalId.containsKey(partner.getLocalId())
                        || (partner.getInternalId() != null && byInternalId.containsKey(partner.getInternalId()))) {
                    throw new ProfileException("Profile " + file + " repeats the id of another profile");
                }
                // A failed write here skips the profile, since its JAXBException is caught below.
                partner.writePublic(marshaller);
                byLocalId.put(partner.getLocalId(), partner);
                if (partner.getInternalId() != null) {
                    byInternalId.put(partner.getInternalId(), partner);
                }
            } catch (JAXBException | ProfileException e) {
                LOG.error("Profile {} not loaded: {}", file, e.toString());
            }
        }
        LOG.info("{} partner profiles loaded from {}", byLocalId.size(), folder);
    }

    @Override
    public ICppPartner getProfileForLocalId(String localId) throws ProfileException {
        return find(byLocalId, localId, "local");
    }

    @Override
    public ICppPartner getProfileForInternalId(String internalId) throws ProfileException {
        return find(byInternalId, internalId, "internal");
    }

    @Override
    public List<ICppPartner> getProfiles() {
        return new ArrayList<>(byLocalId.values());
    }

    private static ICppPartner find(Map<String, CppPartner> profiles, String id, String kind) throws ProfileException {
        // A null id never reaches the map and throws just like an unknown one.
        CppPartner partner = id == null ? null : profiles.get(id);
        if (partner == null) {
            throw new ProfileException("No partner profile with " + kind + " id '" + id + "'");
        }
        return partner;
    }
}
