/*
 * Declares lookups over the known message types: one by id, a priority by schema set, type and
 * version, and the whole list.
 */
package de.seldadex.xmlpipe.config;

import java.util.List;

/**
 * The message types (schemata) the messenger knows.
 */
public interface ISchemataConfig {

    /** The schema data with this id, or null when unknown. */
    SchemaData findSchemaDataById(String id);

    /**
     * The queue priority of a message type; {@link SchemataConfig#DEFAULT_PRIORITY} when the type
     * is unknown or has none. Never null.
     */
    Integer getPriorityBySetTypeVersion(String schemaSet, String messageType, String version);

    List<SchemaData> getSchemata();
}
