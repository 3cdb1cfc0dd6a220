/*
 * Builds the detail view of a stored message from the database and the message's folder on disk.
 * One Hibernate session and transaction serve the whole build: it looks up the message, loads its
 * log entries, derives a progress state from the status and direction, and checks which artifacts
 * exist as files. Logs beyond a configured limit are cut down to the oldest and newest entries,
 * with a separator between them. Log texts that hold an HTML anchor are reduced to the link text,
 * and a messagedataid query parameter in the link becomes the referenced message id.
 */
package de.callalor.xmlpipe.rest.message;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.message.IBackEndMessageConverter;
import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.FileRef;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessageLog;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Service to retrieve message details of a message.
 */
@Component
public class MessageDetailService {

    /**
     * Group 1 is the single-quoted href and group 2 is the link text. Both groups are reluctant, so
     * if a text holds several anchors, the first match ends at the first anchor's closing tag.
     */
    private static final Pattern PATTERN = Pattern.compile("<a href='(.+?)'>(.*?)</a>");
    private final IHibernateSessionFactory hibernateSessionFactory;
    private final IFolders folders;
    private final IMessages messages;
    /**
     * Upper bound on how many log entries a detail view returns, separator not counted.
     */
    private final int maxMessageLogs;

    public MessageDetailService(
            IMessengerProperties messengerProperties,
            IHibernateSessionFactory hibernateSessionFactory,
            IFolders folders,
            IMessages messages) {
        // Defaults to 40 when the property is absent; a non-numeric value makes Integer.parseInt
        // throw, so construction fails.
        maxMessageLogs = Integer.parseInt(messengerProperties.getProperty("callalor.messenger.message_detail.limit", "40"));
        this.hibernateSessionFactory = hibernateSessionFactory;
        this.folders = folders;
        this.messages = messages;
    }

    /**
     * Builds a {@link MessageDetailDto} for the given message id.
     *
     * @param messageId the technical id of the message
     * @return the message detail dto
     */
    public MessageDetailDto buildMessageDetailDto(long messageId) {
        // A fresh session per call, closed by try-with-resources even when a lookup throws; the
        // helper queries below all run in it.
        try (Session session = hibernateSessionFactory.createNewSession()) {
            Transaction transaction = session.beginTransaction();
            Criteria criteria = session.createCriteria(Message.class);
            criteria.add(Restrictions.eq("id", messageId));
            // The id is the primary key, so at most one message is returned, and null when none
            // matches.
            Message dbMessage = (Message) criteria.uniqueResult();
            if (dbMessage == null) {
                // Thrown before commit, so the transaction is left open and ends when the session
                // is closed.
                throw new ResourceNotFoundException("Could not get message logs for unknown message with id " + messageId);
            }
            // Logs, state and artifacts are all read inside the still-open transaction, which is
            // committed only afterwards.
            MessageDetailDto messageDetailDto = new MessageDetailDto()
                    .setMessageId(messageId)
                    .setMessageLogs(getMessageLogs(messageId, session))
                    .setProgressState(determineProgressState(dbMessage, session))
                    .setMessageArtifacts(determineMessageArtifacts(dbMessage));
            transaction.commit();
            return messageDetailDto;
        }
    }

    /**
     * Checks each artifact by looking up its file in the message's folder; a missing file only
     * leaves that artifact out, so the list may be empty.
     */
    private List<MessageArtifact> determineMessageArtifacts(Message dbMessage) {
        List<MessageArtifact> messageArtifacts = new ArrayList<>();
        // A message with no folder recorded, or one that cannot be resolved to a folder, ends up
        // with no artifacts.
        File folder = dbMessage.getFolder() == null ? null : folders.convertStringToFolder(dbMessage.getFolder());
        if (folder == null) {
            return messageArtifacts;
        }

        try {
            // Only whether the lookup throws matters; the file it finds is not used.
            messages.findFile(folder, IBackEndMessageConverter.FILE_NAME);
            messageArtifacts.add(MessageArtifact.BACKEND_ENVELOPE);
        } catch (FileNotFoundException ignored) {
            // nothing to do only indicator of existence is of interest
        }

        try {
            // For these two packagings the envelope is an XML file; for any other packaging,
            // headers.txt counts as the envelope.
            if ("EbXml20".equals(dbMessage.getPackagingId()) || "AS4".equals(dbMessage.getPackagingId())) {
                messages.findFile(folder, "packaging_envelope.xml");
                messageArtifacts.add(MessageArtifact.PACKAGING_ENVELOPE);
            } else {
                messages.findFile(folder, "headers.txt");
                messageArtifacts.add(MessageArtifact.PACKAGING_ENVELOPE);
            }
        } catch (FileNotFoundException ignored) {
            // nothing to do only indicator of existence is of interest
        }

        // Only the first element of the set is checked, so which file reference wins depends on
        // the set's iteration order.
        Set<FileRef> fileRefs = dbMessage.getFileRefs();
        fileRefs.stream().findFirst().ifPresent(fileRef -> {
            try {
                messages.findFile(folder, fileRef.getFileName());
                messageArtifacts.add(MessageArtifact.RAW_PAYLOAD);
                // The HTML rendering is offered only for payloads whose name ends in .xml in any
                // letter case, such as "Order.XML".
                if (fileRef.getFileName().toLowerCase().endsWith(".xml")) {
                    messageArtifacts.add(MessageArtifact.HTML_RENDERED_PAYLOAD);
                }
            } catch (FileNotFoundException ignored) {
                // nothing to do only indicator of existence is of interest
            }
        });

        return messageArtifacts;
    }

    /**
     * Maps the stored status and direction to a progress state; any status not listed, including
     * unknown codes, counts as processed.
     */
    private ProgressState determineProgressState(Message dbMessage, Session session) {
        // Any direction value other than the inbound constant is treated as outbound.
        boolean isInbound = dbMessage.getInbound() == IMessageDAO.DIRECTION_INBOUND;
        Integer dbStatus = dbMessage.getStatus();

        // The switch unboxes the Integer status, so a null status throws NullPointerException.
        switch (dbStatus) {
            case IMessageDAO.MSTATUS_IN_PROCESS:
                return isInbound ? ProgressState.IN_RECEIVED_FROM_LISTENER : ProgressState.OUT_RECEIVED_FROM_ADAPTER;
            case IMessageDAO.MSTATUS_IN_TRANSIT:
                return isInbound ? ProgressState.IN_PROCESSED : ProgressState.OUT_PROCESSED;
            case IMessageDAO.MSTATUS_OK:
                return isInbound ? ProgressState.IN_DELIVERED_TO_ADAPTER : ProgressState.OUT_DELIVERED_TO_RECEIVER;
            case IMessageDAO.MSTATUS_FAILED:
            // Failed and resolved messages take their state from the newest failure log event, falling back to
            // a generic failed state.
            case IMessageDAO.MSTATUS_RESOLVED:
                Optional<MessageLogEvent> logEventOptional = determineLastFailedLogEvent(dbMessage.getId(), session);
                if (logEventOptional.isPresent()) {
                    return ProgressState.getProgressStateFor(logEventOptional.get(), isInbound);
                }
                return isInbound ? ProgressState.IN_PROCESSING_FAILED : ProgressState.OUT_PROCESSING_FAILED;
            case IMessageDAO.MSTATUS_ARCHIVED:
                // An archived message maps to OUT_RECEIVED_FROM_ADAPTER regardless of direction.
                return ProgressState.OUT_RECEIVED_FROM_ADAPTER;
            default:
                return isInbound ? ProgressState.IN_PROCESSED : ProgressState.OUT_PROCESSED;
        }
    }

    /**
     * Finds the newest log entry with an event id of 500 or more, by descending row id with a
     * limit of one; fewer than one match yields empty.
     */
    private Optional<MessageLogEvent> determineLastFailedLogEvent(long messageId, Session session) {
        Criteria criteria = session.createCriteria(MessageLog.class);
        criteria.add(Restrictions.eq("messageID", messageId));
        criteria.add(Restrictions.ge("logMessageID", 500));
        criteria.setFirstResult(0);
        criteria.setMaxResults(1);
        criteria.addOrder(Order.desc("id"));
        List<MessageLog> messageLogs = criteria.list();
        if (messageLogs == null || messageLogs.isEmpty()) {
            return Optional.empty();
        }

        // ofNullable allows for an event id that ofEventId cannot resolve, in which case the
        // caller uses the generic failed state.
        return Optional.ofNullable(MessageLogEvent.ofEventId(messageLogs.get(0).getLogMessageID()));
    }

    /**
     * Counts the log rows first so it can decide between returning all of them and returning a
     * head and tail around a separator.
     */
    private List<MessageLogDto> getMessageLogs(long messageId, Session session) {
        List<MessageLogDto> result = new ArrayList<>();

        Criteria countCriteria = session.createCriteria(MessageLog.class);
        countCriteria.add(Restrictions.eq("messageID", messageId));
        countCriteria.setProjection(Projections.rowCount());
        Long realCount = (Long) countCriteria.uniqueResult();
        // Example with limit 40 and 100 rows: entries 0 to 19 and 80 to 99 are returned with a
        // separator between them; a limit of 41 gives 20 head and 21 tail entries.
        if (realCount > maxMessageLogs) {
            // get first message logs
            int resultPart1Size = maxMessageLogs / 2;
            int resultPart2Size = maxMessageLogs - resultPart1Size;
            // The head starts at offset 0; the separator added next uses timestamp 0 and its own
            // event type so that clients can tell it apart, and the tail's offset is the row count
            // minus the tail size.
            result.addAll(getMessageLogDtos(messageId, 0, resultPart1Size, session));
            // add a separator entry
            result.add(new MessageLogDto()
                    .setTimestamp(new Date(0L))
                    .setEvent(MessageLogEvent.SEPARATOR)
                    .setAdditionalText("------------------------------"));
            // get last message logs
            result.addAll(getMessageLogDtos(messageId, realCount.intValue() - resultPart2Size, resultPart2Size, session));
        } else {
            // get all message logs
            result.addAll(getMessageLogDtos(messageId, 0, realCount.intValue(), session));
        }

        return result;
    }

    /**
     * Pages through one message's logs in ascending row id order, so that offsets taken from the
     * row count select the oldest or newest entries.
     */
    private List<MessageLogDto> getMessageLogDtos(long messageId, int firstResult, int maxResults, Session session) {
        List<MessageLogDto> result = new ArrayList<>();
        Criteria criteria = session.createCriteria(MessageLog.class);
        criteria.add(Restrictions.eq("messageID", messageId));
        criteria.setFirstResult(firstResult);
        criteria.setMaxResults(maxResults);
        criteria.addOrder(Order.asc("id"));
        List<MessageLog> messageLogs = criteria.list();
        // Each stored timestamp is treated as epoch milliseconds, and the same stored text feeds
        // both the plain text and the referenced id.
        messageLogs.forEach(messageLog -> result.add(new MessageLogDto()
                .setTimestamp(new Date(messageLog.getTimestamp()))
                .setEvent(MessageLogEvent.ofEventId(messageLog.getLogMessageID()))
                .setAdditionalText(getPlainText(messageLog.getAdditionalText()))
                .setReferencedMessageId(getReferencedMessageId(messageLog.getAdditionalText()))));
        return result;
    }

    /**
     * Reads the first anchor's href and takes its messagedataid query parameter; for "see <a
     * href='view?messagedataid=7'>msg</a>" this returns 7.
     */
    private Long getReferencedMessageId(String additionalText) {
        if (additionalText == null) {
            return null;
        }
        Matcher matcher = PATTERN.matcher(additionalText);
        if (matcher.find()) {
            String url = matcher.group(1);
            UriComponents uriComponents = UriComponentsBuilder.fromUriString(url).build();
            MultiValueMap<String, String> parameters = uriComponents.getQueryParams();
            List<String> param = parameters.get("messagedataid");
            // Only the first value counts when the parameter repeats, and a non-numeric value
            // makes Long.parseLong throw.
            if (param != null && param.size() > 0) {
                return Long.parseLong(param.get(0));
            }
        }
        return null;
    }

    /**
     * When the text holds an anchor, only the first anchor's link text is kept, so "see <a
     * href='x'>msg</a> now" becomes "msg"; text without an anchor is returned unchanged.
     */
    private String getPlainText(String originalText) {
        if (originalText == null) {
            return null;
        }
        Matcher matcher = PATTERN.matcher(originalText);
        if (matcher.find()) {
            return matcher.group(2);
        }
        return originalText;
    }
}
