/*
 * JAXB model of the back-end envelope: BackEndMessageConverter fills one instance per message and
 * marshals it. Field access maps each field to the element named in its annotation, and Lombok
 * @Data supplies the accessors.
 */
package de.seldadex.xmlpipe.message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * The back-end envelope of a message ({@value IBackEndMessageConverter#FILE_NAME}), as written.
 */
@Data
@XmlRootElement(name = "BackEndMessage")
@XmlAccessorType(XmlAccessType.FIELD)
public class BackEndMessage {

    @XmlElement(name = "MessageID")
    private String messageId;
    @XmlElement(name = "ConversationID")
    private String conversationId;
    @XmlElement(name = "ReferenceID")
    private String referenceId;
    @XmlElement(name = "SenderID")
    private String senderId;
    @XmlElement(name = "ReceiverID")
    private String receiverId;
    @XmlElement(name = "SchemaSet")
    private String schemaSet;
    @XmlElement(name = "MessageType")
    private String messageType;
    @XmlElement(name = "MessageVersion")
    private String messageVersion;
    /**
     * Marshalled by JAXB's default mapping for Date, as an xsd:dateTime value.
     */
    @XmlElement(name = "Timestamp")
    private Date timestamp;
    /**
     * Primitive flags are always written, as true or false.
     */
    @XmlElement(name = "Acknowledgement")
    private boolean acknowledgement;
    @XmlElement(name = "StatusResponse")
    private boolean statusResponse;
    @XmlElement(name = "ContentType")
    private String contentType;
    /**
     * Holds a file name, not the content.
     */
    @XmlElement(name = "Payload")
    private String payload;
    /**
     * Each attachment name becomes an Attachment element inside the Attachments wrapper; the list
     * starts empty so that names can be added directly.
     */
    @XmlElementWrapper(name = "Attachments")
    @XmlElement(name = "Attachment")
    private List<String> attachments = new ArrayList<>();
    /**
     * Each directive is written with its name as an attribute and its value as text; the converter
     * adds them sorted by name.
     */
    @XmlElementWrapper(name = "ProcessingDirectives")
    @XmlElement(name = "Directive")
    private List<Directive> processingDirectives = new ArrayList<>();

    /** A processing directive: name and value. */
    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Directive {
        @XmlAttribute(name = "name")
        private String name;
        @XmlValue
        private String value;
    }
}
