/*
 * Loads schema descriptions once, in the constructor, from every XML file in a subfolder of the
 * messenger home, then answers lookups by id, or by set, type and version, from an in-memory map.
 * Files are read in sorted name order, so when two files carry the same id the earlier-sorted file
 * wins and the later entry is logged and dropped. A file that fails to parse is logged and
 * skipped, and the other files still load. Only the constructor writes the map, so it never
 * changes after startup.
 */
package de.seldadex.xmlpipe.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * The schemata, read at start from the files {@code <messenger.home>/schemata/*.xml}:
 * {@code <schemata><schema id="…" schemaSet="…" messageType="…" version="…" priority="5"/></schemata>}.
 */
@Component
public class SchemataConfig implements ISchemataConfig {

    public static final String FOLDER = "schemata";

    /** The priority of a message type without one. */
    public static final int DEFAULT_PRIORITY = 1;

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.SchemataConfig");

    /**
     * Keyed by schema id. Insertion order follows file order and the order within each file, which
     * getSchemata and the first match in getPriorityBySetTypeVersion both rely on.
     */
    private final Map<String, SchemaData> byId = new LinkedHashMap<>();

    /** A schemata file. */
    @XmlRootElement(name = "schemata")
    @XmlAccessorType(XmlAccessType.FIELD)
    static class Schemata {
        @XmlElement(name = "schema")
        List<SchemaData> schemata = new ArrayList<>();
    }

    public SchemataConfig(@Qualifier("messengerHome") File messengerHome) throws JAXBException {
        File folder = new File(messengerHome, FOLDER);
        // listFiles returns null when the folder is missing or is not a directory, which is
        // handled just below. Only names ending in .xml are taken.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) {
            LOG.info("No schemata folder {}", folder);
            return;
        }
        // Sorting makes the load order, and so which of two duplicate ids wins, independent of the
        // order the file system lists files in.
        Arrays.sort(files);
        // One unmarshaller serves all files. A JAXBException from creating the context is not
        // caught and fails the constructor.
        Unmarshaller unmarshaller = JAXBContext.newInstance(Schemata.class).createUnmarshaller();
        for (File file : files) {
            try {
                for (SchemaData schemaData : ((Schemata) unmarshaller.unmarshal(file)).schemata) {
                    // putIfAbsent keeps the first schema with a given id. For example, if id a
                    // appears in a.xml and again in b.xml, the b.xml entry is logged and not
                    // loaded. A null id is rejected before putIfAbsent is reached.
                    if (schemaData.getId() == null || byId.putIfAbsent(schemaData.getId(), schemaData) != null) {
                        LOG.error("Schema without id or with a repeated id '{}' in {} not loaded", schemaData.getId(), file);
                    }
                }
            } catch (JAXBException e) {
                // A file that fails to unmarshal contributes nothing, while schemata already
                // loaded from earlier files stay loaded.
                LOG.error("Schemata {} not loaded: {}", file, e.toString());
            }
        }
        LOG.info("{} schemata loaded from {}", byId.size(), folder);
    }

    @Override
    public SchemaData findSchemaDataById(String id) {
        return id == null ? null : byId.get(id);
    }

    @Override
    public Integer getPriorityBySetTypeVersion(String schemaSet, String messageType, String version) {
        // Scans in load order and takes the first schema that matches set, type and version and
        // has a non-null priority, so a matching entry without a priority is passed over. A null
        // argument matches only a null field. With no match the result is DEFAULT_PRIORITY, 1,
        // never null.
        return byId.values().stream()
                .filter(s -> Objects.equals(s.getSchemaSet(), schemaSet) && Objects.equals(s.getMessageType(), messageType)
                        && Objects.equals(s.getVersion(), version) && s.getPriority() != null)
                .map(SchemaData::getPriority).findFirst().orElse(DEFAULT_PRIORITY);
    }

    @Override
    public List<SchemaData> getSchemata() {
        // Returns a fresh list, so callers cannot change the loaded map through it.
        return new ArrayList<>(byId.values());
    }
}
