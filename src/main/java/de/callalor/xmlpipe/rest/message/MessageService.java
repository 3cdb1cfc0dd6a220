/*
 * Streams one stored artifact of a message to an HTTP response as a download. viewMessage looks up
 * the message by database id, picks the file and content type for the requested artifact and sets
 * attachment headers. It then copies the file through a DTD-filtering stream and writes an audit
 * entry. The HTML artifact goes to renderHTML instead, which transforms the message straight into
 * the response. Archives touched while reading are unmounted afterwards.
 */
package de.callalor.xmlpipe.rest.message;

import de.seldadex.common.xml.DtdFilterStream;
import de.seldadex.xmlpipe.message.IBackEndMessageConverter;
import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TVFS;
import de.schlichtherle.truezip.fs.FsSyncException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
public class MessageService {

    private final IMessages messages;

    private final IMessageDAO messageDAO;

    private static final Logger LOG = LogManager.getLogger("Messenger." + MessageController.class.getName());

    private static final Logger AUDIT = LogManager.getLogger("Audit." + MessageController.class.getName());

    public MessageService(IMessages messages, IMessageDAO messageDAO) {
        this.messages = messages;
        this.messageDAO = messageDAO;
    }

    /**
     * Each branch sets the content type before any bytes are written, because headers can no
     * longer change once output starts. An unknown id or artifact throws IllegalArgumentException.
     */
    public void viewMessage(HttpServletResponse response, MessageArtifact messageArtifact, String user, long messageDataID) throws IOException, DbException {

        MessageInfo messageInfo = messageDAO.getMessageInfo(messageDataID);
        if (messageInfo == null) {
            throw new IllegalArgumentException("No message found for the given id " + messageDataID);
        }

        File file;
        switch (messageArtifact) {
            case HTML_RENDERED_PAYLOAD:
                response.setContentType("text/html");
                setDownloadHeaders(response, messageDataID, "rendered.html");
                renderHTML(response, messageInfo, user);
                // Returns early because the rendered output is not a stored file, so the copy, the
                // unmount and the info audit below are skipped; renderHTML writes its own audit
                // entry.
                return;

            case PACKAGING_ENVELOPE:
                // Only the EbXml20 and AS4 packagings have an XML envelope file; any other
                // packaging id, including null, falls back to the plain-text headers file.
                if ("EbXml20".equals(messageInfo.getPackagingId()) || "AS4".equals(messageInfo.getPackagingId())) {
                    response.setContentType("text/xml");
                    file = new File(messageInfo.getMessageFolder(), "packaging_envelope.xml");
                } else {
                    response.setContentType("text/plain");
                    file = new File(messageInfo.getMessageFolder(), "headers.txt");
                }
                break;
            case RAW_PAYLOAD:
                response.setContentType(determineContentType(messageInfo));
                file = messageInfo.getPayloadFile();
                break;

            case BACKEND_ENVELOPE:
                response.setContentType("text/xml");
                file = new File(messageInfo.getMessageFolder(), IBackEndMessageConverter.FILE_NAME);
                break;
            default:
                throw new IllegalArgumentException("Received not supported artifact '" + messageArtifact + "'.");
        }

        // The download name comes from the logical file name, so id 42 with headers.txt gives
        // 42_headers.txt.
        setDownloadHeaders(response, messageDataID, file.getName());


        // The file that is found may be a TFile inside an archive, and TFileInputStream reads both
        // plain and archived files.
        File realFile = messages.findFile(file.getParentFile(), file.getName());
        OutputStream out = response.getOutputStream();
        try (InputStream xmlIn = new TFileInputStream(realFile);
             DtdFilterStream dfs = new DtdFilterStream(xmlIn)) {

            final byte[] buffer = new byte[16384];
            int length = 0;

            while ((length = dfs.read(buffer)) != -1)
                out.write(buffer, 0, length);
        } finally {
            // Runs even when the copy fails, so the archives opened for reading are still
            // unmounted.
            if (realFile instanceof TFile) {
                unmountFile((TFile) realFile.getParentFile());
            }
        }

        // Reached only after a complete copy; a failed read or write throws past it, so no audit
        // entry is written.
        AUDIT.info("User '{}' viewed message artifact '{}' with content from file '{}'", user, messageArtifact, file);

    }

    /**
     * Unmounts the parent if it is itself an archive; for a plain directory, it unmounts each
     * archive directly inside it, one level deep. TVFS.umount can throw FsSyncException.
     */
    private void unmountFile(TFile sourceFile) throws FsSyncException {
        if (sourceFile.isArchive()) {
            TVFS.umount(sourceFile);
        } else if (sourceFile.isDirectory()) {
            TFile[] files = sourceFile.listFiles();
            for (TFile file : files) {
                if (file.isArchive()) {
                    TVFS.umount(file);
                }
            }
        }
    }

    private String buildFileName(long messageDataID, String fileName) {
        return messageDataID + "_" + fileName;
    }

    private void setDownloadHeaders(HttpServletResponse response, long messageDataID, String filename) {
        response.setHeader(
                "Content-Disposition",
                String.format("attachment; filename=\"%s\"", buildFileName(messageDataID, filename)));
        // Without this CORS header, a browser script from another origin cannot read
        // Content-Disposition and so cannot see the file name.
        response.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
    }

    /**
     * Deserializes the XpMessage backup stored with the message and uses its current content type;
     * a read failure, an unknown class or a null content type all give text/xml.
     */
    private String determineContentType(MessageInfo messageInfo) {
        try {
            File usedFile = messages.findFile(messageInfo.getMessageFolder(), ArchiveProcessor.XP_BACKUP_FILE);
            try (TFileInputStream fis = new TFileInputStream(usedFile);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {

                XpMessage xpMessage = (XpMessage) ois.readObject();
                return xpMessage.getCurrentContentType() == null ? "text/xml" : xpMessage.getCurrentContentType();
            }
        } catch (IOException | ClassNotFoundException e) {
            return "text/xml";
        }
    }

    private void renderHTML(HttpServletResponse response, MessageInfo messageInfo, String user) throws IOException {
        OutputStream out = response.getOutputStream();
        // Logged before the transform, so an attempt is recorded even when rendering fails.
        AUDIT.warn("User '{}' viewed HTML form of the message with messageId {} and id {}.", user, messageInfo.getMessageId(), messageInfo.getDatabaseId());
        try {
            messages.transform(messageInfo, out);
        } catch (FileNotFoundException e) {
            response.setStatus(HttpStatus.NOT_FOUND.value());
        } catch (Exception e) {
            LOG.error("Could not render the message with id {} as HTML", messageInfo.getDatabaseId(), e);
            if (response.isCommitted()) {
                // part of the output is sent already: the connection is aborted, not ended as a success
                throw new IOException(e);
            }
            // Nothing has been sent yet, so the status can still change to 415 to show that this
            // message cannot be rendered as HTML.
            response.setStatus(HttpStatus.UNSUPPORTED_MEDIA_TYPE.value());
        }
    }
}
