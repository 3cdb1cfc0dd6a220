/*
 * Holds one direction of an agreement as three XML attributes mapped by JAXB field access; Lombok
 * @Data supplies the accessors, equals, hashCode and toString.
 */
package de.seldadex.xmlpipe.cpa;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import lombok.Data;

/**
 * One direction of an agreement: messages from the sender go to the receiver at its address
 * (a URL such as {@code https://partner.example/messenger/as2}).
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Communication implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The XML attribute sender fills senderLocalId, and receiver below likewise fills
     * receiverLocalId.
     */
    @XmlAttribute(name = "sender", required = true)
    private String senderLocalId;
    @XmlAttribute(name = "receiver", required = true)
    private String receiverLocalId;
    @XmlAttribute(required = true)
    private String address;
}
