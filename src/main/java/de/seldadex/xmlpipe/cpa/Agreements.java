/*
 * Loads the partner agreements once, at construction, from the XML files of the agreements folder
 * under the injected home folder, and answers lookups by the pair of own and other partner id.
 * Files are read in sorted name order. A file is logged and skipped if it cannot be unmarshalled,
 * lacks an id or a partner id, or repeats a partner pair already loaded, so the first file by name
 * wins. The map is filled only in the constructor and only read afterwards.
 */
package de.seldadex.xmlpipe.cpa;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * The agreements, read at start from the files {@code <messenger.home>/agreements/*.xml} (one
 * {@link Agreement} each).
 */
@Component
public class Agreements implements IAgreements {

    public static final String FOLDER = "agreements";

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.Agreements");

    /**
     * Keyed by key(own, other); insertion order follows the sorted file names, and getAgreements
     * keeps that order.
     */
    private final Map<String, Agreement> byPartners = new LinkedHashMap<>();

    public Agreements(@Qualifier("messengerHome") File messengerHome) throws JAXBException {
        File folder = new File(messengerHome, FOLDER);
        // listFiles returns null when the folder is missing or is not a directory; then no
        // agreements are loaded and the component still starts, empty.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) {
            LOG.info("No agreement folder {}", folder);
            return;
        }
        Arrays.sort(files);
        // A failure to create the JAXB context escapes the constructor, so the component is not
        // created; failures for single files below are only logged.
        Unmarshaller unmarshaller = JAXBContext.newInstance(Agreement.class).createUnmarshaller();
        for (File file : files) {
            try {
                Agreement agreement = (Agreement) unmarshaller.unmarshal(file);
                String key = key(agreement.getOwnPartnerId(), agreement.getOtherPartnerId());
                if (agreement.getId() == null || agreement.getOwnPartnerId() == null || agreement.getOtherPartnerId() == null) {
                    LOG.error("Agreement {} not loaded: id, ownPartner and otherPartner are required", file);
                } else if (byPartners.containsKey(key)) {
                    LOG.error("Agreement {} not loaded: the partners already have an agreement", file);
                } else {
                    byPartners.put(key, agreement);
                }
            } catch (JAXBException e) {
                LOG.error("Agreement {} not loaded: {}", file, e.toString());
            }
        }
        LOG.info("{} agreements loaded from {}", byPartners.size(), folder);
    }

    @Override
    public Agreement getAgreement(String ownPartnerId, String otherPartnerId) throws AgreementNotFoundException {
        // The pair is directional: an agreement loaded for own A and other B is not found when
        // asked for own B and other A.
        Agreement agreement = byPartners.get(key(ownPartnerId, otherPartnerId));
        if (agreement == null) {
            throw new AgreementNotFoundException(ownPartnerId, otherPartnerId);
        }
        return agreement;
    }

    @Override
    public List<Agreement> getAgreements() {
        // Returns a new list on each call, so callers cannot change the map through it.
        return new ArrayList<>(byPartners.values());
    }

    private static String key(String ownPartnerId, String otherPartnerId) {
        // Joins both ids with a line break, e.g. own A and other B give A, a line break, then B.
        return ownPartnerId + '\n' + otherPartnerId;
    }
}
