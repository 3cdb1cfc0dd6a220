/*
 * Copies the fields of an XpMessage into a BackEndMessage, marshals it to formatted XML bytes, and
 * can write those bytes as the envelope file of a message folder. The JAXB context is built once.
 * writeBackEndMessage builds the XML before it touches the disk.
 */
package de.seldadex.xmlpipe.message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.springframework.stereotype.Component;

/**
 * Writes the back-end envelope of a message with JAXB: its ids, partners, schema set and type, and
 * the names of its payload and attachment files.
 */
@Component
public class BackEndMessageConverter implements IBackEndMessageConverter {

    private final JAXBContext context;

    /**
     * Building the context once is the costly step; if it fails, this component is not created.
     */
    public BackEndMessageConverter() throws JAXBException {
        context = JAXBContext.newInstance(BackEndMessage.class);
    }

    @Override
    public byte[] toBackEndMessage(XpMessage message) throws BackEndMessageException {
        BackEndMessage envelope = new BackEndMessage();
        envelope.setMessageId(message.getMessageId());
        envelope.setConversationId(message.getConversationId());
        envelope.setReferenceId(message.getReferenceId());
        envelope.setSenderId(message.getSenderLocalId());
        envelope.setReceiverId(message.getReceiverLocalId());
        envelope.setSchemaSet(message.getSchemaSet());
        envelope.setMessageType(message.getMessageType());
        envelope.setMessageVersion(message.getMessageVersion());
        envelope.setTimestamp(message.getMessageTimestamp());
        envelope.setAcknowledgement(message.isAck());
        envelope.setStatusResponse(message.isStatusResponse());
        envelope.setContentType(message.getCurrentContentType());
        // Without a current content reference, the Payload element is left out.
        if (message.getCurrentContentReference() != null) {
            envelope.setPayload(message.getCurrentContentReference().getName());
        }
        // Attachment names keep the order of getAttachments.
        message.getAttachments().forEach(attachment -> envelope.getAttachments().add(attachment.getName()));
        // Copied into a TreeMap so the directives always come out sorted by name, whatever kind of
        // map the message holds.
        for (Map.Entry<String, String> directive : new TreeMap<>(message.getProcessingDirectives()).entrySet()) {
            BackEndMessage.Directive element = new BackEndMessage.Directive();
            element.setName(directive.getKey());
            element.setValue(directive.getValue());
            envelope.getProcessingDirectives().add(element);
        }
        try {
            // A new marshaller on each call: a JAXBContext may be shared across threads, but a
            // Marshaller may not.
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            marshaller.marshal(envelope, out);
            return out.toByteArray();
        } catch (JAXBException e) {
            throw new BackEndMessageException("Could not build the back-end envelope of " + message.getMessageId(), e);
        }
    }

    @Override
    public File writeBackEndMessage(XpMessage message, File folder) throws BackEndMessageException {
        File file = new File(folder, FILE_NAME);
        // Built first, so a marshalling failure leaves the folder and any old envelope untouched.
        byte[] xml = toBackEndMessage(message);
        try {
            Files.createDirectories(folder.toPath());
            // Files.write with no options creates the file, or truncates an existing envelope,
            // before writing.
            Files.write(file.toPath(), xml);
            return file;
        } catch (IOException e) {
            throw new BackEndMessageException("Could not write " + file, e);
        }
    }
}
