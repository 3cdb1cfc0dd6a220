/*
 * Finds a message file whether its folder is on disk or has been packed into a ZIP, and renders an
 * XML payload as HTML with a stylesheet compiled once at construction. findFile tries a plain file
 * first. It then tries a TrueZIP path that may run through an archive, and finally the folder's
 * sibling ZIP. transform calls findFile with the payload's folder and name, streams the file
 * through the compiled templates and unmounts any archive it opened.
 */
package de.seldadex.xmlpipe.message;

import de.seldadex.common.xml.DtdFilterStream;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TVFS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Finds message files in plain and archived message folders and renders XML payloads as HTML with
 * the stylesheet {@code xslt/xml-to-html.xsl} of the classpath.
 */
@Component
public class Messages implements IMessages {

    static final String STYLESHEET = "/xslt/xml-to-html.xsl";

    private static final Logger LOG = LogManager.getLogger("Messenger." + Messages.class.getName());

    /**
     * The compiled stylesheet; JAXP Templates may be shared across threads, and each call makes
     * its own Transformer.
     */
    private final Templates templates;

    public Messages() throws TransformerConfigurationException, IOException {
        TransformerFactory factory = TransformerFactory.newInstance();
        // Turns on JAXP secure processing for compiling the stylesheet and for the transformers
        // made from it.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        try (InputStream xsl = Messages.class.getResourceAsStream(STYLESHEET)) {
            if (xsl == null) {
                // A missing stylesheet makes construction fail, rather than the first render.
                throw new FileNotFoundException("stylesheet " + STYLESHEET + " is missing on the classpath");
            }
            templates = factory.newTemplates(new StreamSource(xsl));
        }
    }

    @Override
    public File findFile(File folder, String name) throws FileNotFoundException {
        File plain = new File(folder, name);
        if (plain.isFile()) {
            return plain;
        }
        // TFile treats archive files on the path as directories, so this finds the file when some
        // part of the folder path is an archive.
        TFile inArchivePath = new TFile(folder, name);
        if (inArchivePath.isFile()) {
            return inArchivePath;
        }
        // E.g. folder msg/42 and name payload.xml look for payload.xml inside msg/42.zip.
        TFile inFolderArchive = new TFile(new TFile(folder.getPath() + ".zip"), name);
        if (inFolderArchive.isFile()) {
            return inFolderArchive;
        }
        // Reports the plain path, not the archive paths that were tried.
        throw new FileNotFoundException(plain.getPath());
    }

    @Override
    public void transform(MessageInfo messageInfo, OutputStream out) throws IOException, TransformerException {
        File payload = messageInfo.getPayloadFile();
        if (payload == null) {
            throw new FileNotFoundException("message " + messageInfo.getDatabaseId() + " has no payload");
        }
        // Going through findFile lets an archived payload be found too.
        File file = findFile(payload.getParentFile(), payload.getName());
        // TFileInputStream reads plain files and files inside archives alike; the stream is
        // wrapped in DtdFilterStream before the XML is parsed.
        try (InputStream in = new DtdFilterStream(new TFileInputStream(file))) {
            Transformer transformer = templates.newTransformer();
            transformer.transform(new StreamSource(in), new StreamResult(out));
        } finally {
            if (file instanceof TFile && ((TFile) file).getTopLevelArchive() != null) {
                // Unmounts the archive's virtual file system even when the transform fails, so the
                // ZIP is not left open.
                TVFS.umount(((TFile) file).getTopLevelArchive());
            }
        }
        LOG.debug("Rendered the payload {} of message {} as HTML", file, messageInfo.getDatabaseId());
    }
}
