/*
 * Static helpers that turn a JAXB-annotated object into an XML file and back, building a new
 * JAXBContext on every call.
 */
package de.seldadex.xmlpipe.config;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Reads and writes a settings object as an XML file with JAXB.
 */
final class XmlStore {

    private XmlStore() {
    }

    static <T> T read(File file, Class<T> type) throws JAXBException {
        // cast checks the unmarshalled root against type rather than relying on an unchecked cast.
        return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(file));
    }

    static void write(File file, Object settings) throws JAXBException {
        // The context uses the runtime class of settings, so a subclass is marshalled with its own
        // mapping.
        Marshaller marshaller = JAXBContext.newInstance(settings.getClass()).createMarshaller();
        // Makes the written file line-broken and indented.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(settings, file);
    }
}
