/*
 * JAXB-bound record for one message type, read entirely from XML attributes, of which only id is
 * required.
 */
package de.seldadex.xmlpipe.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import lombok.Data;

/**
 * A message type the messenger knows: id, schema set, message type, version and queue priority
 * (a higher priority is delivered first).
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class SchemaData {

    @XmlAttribute(required = true)
    private String id;
    @XmlAttribute
    private String schemaSet;
    @XmlAttribute
    private String messageType;
    @XmlAttribute
    private String version;
    /**
     * Boxed so that a missing attribute stays null and can be told apart from an explicit
     * priority.
     */
    @XmlAttribute
    private Integer priority;
}
