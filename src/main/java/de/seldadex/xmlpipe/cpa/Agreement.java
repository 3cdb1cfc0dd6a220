/*
 * A JAXB-mapped, Serializable bean for one agreement between two partners, holding one
 * communication entry per direction. getCommunication finds the entry for a sender and receiver
 * pair by linear search, and throws a checked exception instead of returning null when the pair is
 * missing. Lombok supplies the accessors, equals and hashCode.
 */
package de.seldadex.xmlpipe.cpa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * An agreement file (JAXB) between an own (local) partner and a communication partner:
 * {@code <agreement id="…" ownPartner="…" otherPartner="…" packaging="AS2|AS3|AS4|EbXml20">} with
 * {@code <communication sender="…" receiver="…" address="…"/>} for each direction.
 */
@Data
@XmlRootElement(name = "agreement")
@XmlAccessorType(XmlAccessType.FIELD)
public class Agreement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * required only affects schema generation, so plain unmarshalling leaves a missing attribute
     * null.
     */
    @XmlAttribute(required = true)
    private String id;
    @XmlAttribute(name = "ownPartner", required = true)
    private String ownPartnerId;
    @XmlAttribute(name = "otherPartner", required = true)
    private String otherPartnerId;
    /**
     * Optional, and stays null when the attribute is absent.
     */
    @XmlAttribute
    private String packaging;
    /**
     * Starts empty, so an agreement without communication elements has an empty list rather than
     * null.
     */
    @XmlElement(name = "communication")
    private List<Communication> communications = new ArrayList<>();

    /**
     * The communication from the sender to the receiver.
     */
    public Communication getCommunication(String senderLocalId, String receiverLocalId) throws CommunicationNotFoundException {
        for (Communication communication : communications) {
            // Objects.equals makes a null id match only a null id. If a pair appears twice, the
            // first entry in file order wins: two entries for sender A and receiver B return the
            // earlier one.
            if (Objects.equals(communication.getSenderLocalId(), senderLocalId) && Objects.equals(communication.getReceiverLocalId(), receiverLocalId)) {
                return communication;
            }
        }
        // The exception names the agreement id and both local ids.
        throw new CommunicationNotFoundException(id, senderLocalId, receiverLocalId);
    }
}
