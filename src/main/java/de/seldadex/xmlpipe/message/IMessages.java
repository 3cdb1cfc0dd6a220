package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.TransformerException;

/**
 * The stored files of messages: finding them, also inside an archived (ZIP) message folder, and
 * rendering a message's XML payload.
 */
public interface IMessages {

    /**
     * The file of the given name in the message folder; when the folder is not there as such, the
     * file inside the folder's ZIP archive ({@code <folder>.zip}) or inside an archive on the
     * folder's path, as a TrueZIP {@link de.schlichtherle.truezip.file.TFile}.
     *
     * @throws FileNotFoundException if the file is in none of these places
     */
    File findFile(File folder, String name) throws FileNotFoundException;

    /**
     * Writes the message's XML payload as an HTML page.
     *
     * @throws FileNotFoundException if the message has no payload file or it is missing
     * @throws TransformerException  if the payload is no well-formed XML
     */
    void transform(MessageInfo messageInfo, OutputStream out) throws IOException, TransformerException;
}
