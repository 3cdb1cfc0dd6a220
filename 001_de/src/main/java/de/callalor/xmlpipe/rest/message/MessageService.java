package de.callalor.xmlpipe.rest.message;

import de.seldadex.common.xml.DtdFilterStream;
import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.schlichtherle.truezip.file.TFileInputStream;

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
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;

@Component
public class MessageService {

	private final IMessages messages;
	private final IMessageDAO messageDAO;

	/**
	 * Both logger names are built from MessageController, so entries appear under that class's
	 * categories.
	 */
	private static final Logger LOG = LogManager.getLogger("Messenger." + MessageController.class.getName());
	private static final Logger AUDIT = LogManager.getLogger("Audit." + MessageController.class.getName());

	public MessageService(final IMessages messages, final IMessageDAO messageDAO) {
		this.messages = messages;
		this.messageDAO = messageDAO;
	}

	/**
	 * Streams one artifact of a stored message into the response. An unknown id gives
	 * IllegalArgumentException, and a null artifact fails in the switch with NullPointerException.
	 */
	public void viewMessage(HttpServletResponse response, MessageArtifact messageArtifact, String user, long messageDataID) throws IOException, DbException {
		MessageInfo messageInfo = messageDAO.getMessageInfo(messageDataID);
		if (messageInfo == null) {
			throw new IllegalArgumentException("No message found for the given id " + messageDataID);
		}

		File file;
		switch (messageArtifact) {
			case BACKEND_ENVELOPE:
				response.setContentType(MediaType.TEXT_XML_VALUE);
				file = new File(messageInfo.getMessageFolder(), "xp_backendmessage.xml");
				break;
			case PACKAGING_ENVELOPE:
				// Only EbXml20 and AS4 packagings have an XML envelope file. All others fall back
				// to plain-text headers.
				if ("EbXml20".equals(messageInfo.getPackagingId()) || "AS4".equals(messageInfo.getPackagingId())) {
					response.setContentType(MediaType.TEXT_XML_VALUE);
					file = new File(messageInfo.getMessageFolder(), "packaging_envelope.xml");
				} else {
					response.setContentType(MediaType.TEXT_PLAIN_VALUE);
					file = new File(messageInfo.getMessageFolder(), "headers.txt");
				}
				break;
			case HTML_RENDERED_PAYLOAD:
				response.setContentType(MediaType.TEXT_HTML_VALUE);
				renderHTML(response, messageInfo, user);
				// Returns early, so the HTML view gets no Content-Disposition header and no audit
				// line here. renderHTML logs its own.
				return;
			case RAW_PAYLOAD:
				response.setContentType(determineContentType(messageInfo));
				file = messageInfo.getPayloadFile();
				break;
			default:
				throw new IllegalArgumentException("Received not supported artifact '" + messageArtifact + "'.");
		}

		// Must follow setContentType, because the extension comes from the content type just set.
		// For example, id 42 gives "42" plus whatever MimeTypeMapper returns.
		response.setHeader("Content-Disposition", String.format("attachment; filename=\"%s\"", buildFileName(messageDataID, response.getContentType())));

		File realFile = messages.findFile(file.getParentFile(), file.getName());
		// The response stream is left open; only the file streams are closed.
		OutputStream out = response.getOutputStream();
		try (InputStream xmlIn = new TFileInputStream(realFile);
			 DtdFilterStream dfs = new DtdFilterStream(xmlIn)) {
			byte[] buffer = new byte[16 * 1024];
			int length = 0;
			while ((length = dfs.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		}

		// Only reached after the whole file was copied, so failed downloads are not audited.
		AUDIT.info("User '{}' viewed message artifact '{}' with content from file '{}'", user, messageArtifact, file);
	}

	private String buildFileName(long messageDataID, String contentType) {
		return messageDataID + MimeTypeMapper.getExtension(contentType);
	}

	/**
	 * An IO or class-loading failure while reading xp-backup.dat falls back to text/xml, and so
	 * does a null content type.
	 */
	private String determineContentType(MessageInfo messageInfo) {
		try {
			File usedFile = messages.findFile(messageInfo.getMessageFolder(), "xp-backup.dat");
			try (TFileInputStream fis = new TFileInputStream(usedFile);
				 ObjectInputStream ois = new ObjectInputStream(fis)) {
				XpMessage xpMessage = (XpMessage) ois.readObject();
				return xpMessage.getCurrentContentType() != null ? xpMessage.getCurrentContentType() : MediaType.TEXT_XML_VALUE;
			}
		} catch (IOException | ClassNotFoundException e) {
			return MediaType.TEXT_XML_VALUE;
		}
	}

	private void renderHTML(HttpServletResponse response, MessageInfo messageInfo, String user) throws IOException {
		OutputStream out = response.getOutputStream();
		// Logged before the transformation, so failed attempts are audited too.
		AUDIT.warn("User '{}' viewed HTML form of the message with messageId {} and id {}.", user, messageInfo.getMessageId(), messageInfo.getDatabaseId());
		try {
			messages.transform(messageInfo, out);
		} catch (FileNotFoundException e) {
			// Failures only change the status and are not rethrown, so output written before the
			// failure stays in the response.
			response.setStatus(HttpStatus.NOT_FOUND.value());
		} catch (Exception e) {
			response.setStatus(HttpStatus.UNSUPPORTED_MEDIA_TYPE.value());
		}
	}
}
