/*
 * Builds Hibernate Criteria restrictions from a message filter and runs the message monitor
 * search, returning DTOs with a total count. findMessages opens a session and lets prepareCriteria
 * add every filter restriction. It then orders by messageTime descending and caps the list at the
 * configured limit. Only when the cap is reached does it prepare a second Criteria with a
 * row-count projection to get the real total. prepareCriteria is public so the batch resend can
 * apply the same filtering to its own Criteria. Most list filters become an OR of their values,
 * and the separate filters are ANDed because each is added to the Criteria in turn.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.LogicalExpression;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.springframework.stereotype.Component;

@Component
public class MessageMonitorService {

    /**
     * The logger name is prefixed with "Messenger.", so its category sits under that prefix rather
     * than the bare class name.
     */
    private static final Log LOG = LogFactory.getFactory().getInstance("Messenger." + MessageMonitorService.class.getName());

    private final IHibernateSessionFactory hibernateSessionFactory;

    /**
     * Row cap for findMessages, read once at construction from the message monitor limit property
     * with a default of 2000. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException, and the bean is not created.
     */
    private final int maxMessages;

    public MessageMonitorService(IHibernateSessionFactory hibernateSessionFactory, IMessengerProperties messengerProperties) {
        this.hibernateSessionFactory = hibernateSessionFactory;
        this.maxMessages = Integer.parseInt(messengerProperties.getProperty("callalor.messenger.message_monitor.limit", "2000"));
    }

    /**
     * Adds one (direction AND status) branch per requested state to the given junction. For
     * inbound with [OK, FAILED] it yields (inbound AND OK) OR (inbound AND FAILED). A duplicate
     * state adds an identical branch and does not change the matches.
     */
    private void updateDisjunctionForMessageStatus(Junction disjunction, List<MessageStatus> messageStates, boolean inbound) {
        messageStates.forEach(messageStatus -> {
            switch (messageStatus) {
                case OK:
                    disjunction.add(buildRestriction(inbound, IMessageDAO.MSTATUS_OK));
                    break;
                case FAILED:
                    disjunction.add(buildRestriction(inbound, IMessageDAO.MSTATUS_FAILED));
                    break;
                case RESOLVED:
                    disjunction.add(buildRestriction(inbound, IMessageDAO.MSTATUS_RESOLVED));
                    break;
                case ARCHIVED:
                    disjunction.add(buildRestriction(inbound, IMessageDAO.MSTATUS_ARCHIVED));
                    break;
                case IN_PROCESS:
                    disjunction.add(buildRestriction(inbound, IMessageDAO.MSTATUS_IN_PROCESS));
                    break;
                case IN_TRANSIT:
                    disjunction.add(buildRestriction(inbound, IMessageDAO.MSTATUS_IN_TRANSIT));
                    break;
                default:
                    LOG.warn(String.format("Received unknown MessageStatus: %s", messageStatus));
                    break;
            }
        });
    }

    /**
     * A null list leaves that direction unconstrained: it adds a branch for the whole direction to
     * the disjunction shared by both directions. An empty list excludes that direction entirely. A
     * non-empty list adds branches for its states.
     */
    private void handleStates(Criteria criteria, Junction statusDisjunction, List<MessageStatus> states, boolean isInbound) {
        if (states == null) {
            statusDisjunction.add(Restrictions.eq("inbound", isInbound ? IMessageDAO.DIRECTION_INBOUND : IMessageDAO.DIRECTION_OUTBOUND));
        } else if (states.isEmpty()) {
            // This goes on the Criteria itself, not into the disjunction, so it is ANDed with
            // everything else. With an empty inbound list and a null outbound list, only outbound
            // messages of any status are returned.
            criteria.add(Restrictions.ne("inbound", isInbound ? IMessageDAO.DIRECTION_INBOUND : IMessageDAO.DIRECTION_OUTBOUND));
        } else {
            updateDisjunctionForMessageStatus(statusDisjunction, states, isInbound);
        }
    }

    /**
     * The boolean picks the direction constant that is paired with the database status code. For
     * example, (true, MSTATUS_FAILED) matches failed inbound messages.
     */
    private LogicalExpression buildRestriction(boolean isInbound, int msgDbStatus) {
        return Restrictions.and(Restrictions.eq("inbound", isInbound ? IMessageDAO.DIRECTION_INBOUND : IMessageDAO.DIRECTION_OUTBOUND),
                Restrictions.eq("status", msgDbStatus));
    }

    /**
     * Business messages are those outside the "callalor" schema set whose test flag matches.
     */
    private Junction getBusinessConjunction(boolean isTestMessage) {
        Conjunction conjunction = Restrictions.conjunction();
        // The test flag is stored as an integer, 1 for test and 0 otherwise.
        conjunction.add(Restrictions.eq("testflag", isTestMessage ? 1 : 0));
        conjunction.add(Restrictions.ne("schemaSet", "callalor"));
        return conjunction;
    }

    /**
     * <p>This method prepares a {@link Criteria} to be used to fetch messages.</p>
     * <p>It is invoked also for a batch resend of messages, so it is declared public to be callable from the
     * {@link MessageResendService}.</p>
     * @param criteria the base {@link Criteria}.
     * @param filter the {@link MessageFilterDto} to apply.
     */
    public void prepareCriteria(Criteria criteria, MessageFilterDto filter) {

        // A "%" anywhere in the text switches to SQL LIKE, otherwise an exact match is used.
        // Callers therefore supply their own wildcards: "abc%" matches log info starting with abc,
        // and "abc" matches only abc. Message id and conversation id follow the same rule below.
        if (filter.getLogInfo() != null) {
            if (filter.getLogInfo().contains("%")) {
                criteria.add(Restrictions.like("loginfo", filter.getLogInfo()));
            } else {
                criteria.add(Restrictions.eq("loginfo", filter.getLogInfo()));
            }
        }

        // Inbound and outbound status branches share one disjunction, so they combine with OR. If
        // both lists are empty, the empty disjunction is still added and places no constraint.
        Junction statusDisjunction = Restrictions.disjunction();
        handleStates(criteria, statusDisjunction, filter.getInboundStates(), true);
        handleStates(criteria, statusDisjunction, filter.getOutboundStates(), false);
        criteria.add(statusDisjunction);

        if (filter.getMessageId() != null) {
            if (filter.getMessageId().contains("%")) {
                // The parent alias is a left outer join, so messages without a parent still
                // qualify. A message matches when either its own id or its parent's message id
                // fits the pattern.
                criteria.createAlias("parent", "messageParent", JoinType.LEFT_OUTER_JOIN);

                Junction junction = Restrictions.disjunction();
                junction.add(Restrictions.like("messageId", filter.getMessageId()));
                junction.add(Restrictions.like("messageParent.messageId", filter.getMessageId()));

                criteria.add(junction);
            } else {
                // Same join and OR as the LIKE branch, but with exact equality on both ids.
                criteria.createAlias("parent", "messageParent", JoinType.LEFT_OUTER_JOIN);

                Junction junction = Restrictions.disjunction();
                junction.add(Restrictions.eq("messageId", filter.getMessageId()));
                junction.add(Restrictions.eq("messageParent.messageId", filter.getMessageId()));

                criteria.add(junction);
            }
        }

        // This alias is created whether or not a conversation id is filtered. As a left outer join
        // it keeps messages that have no conversation.
        criteria.createAlias("conversation", "conversation", JoinType.LEFT_OUTER_JOIN);
        if (filter.getConversationId() != null) {
            if (filter.getConversationId().contains("%")) {
                criteria.add(Restrictions.like("conversation.conversationId", filter.getConversationId()));
            } else {
                criteria.add(Restrictions.eq("conversation.conversationId", filter.getConversationId()));
            }
        }

        if (filter.getMessageCategories() != null && !filter.getMessageCategories().isEmpty()) {
            // Categories only narrow the result when the list is non-empty. A null or empty list
            // leaves categories unconstrained.
            criteria.add(getDisjunctionForMessageCategories(filter.getMessageCategories()));
        }

        if (filter.getAdapterIds() != null && !filter.getAdapterIds().isEmpty()) {
            Disjunction disjunction = Restrictions.disjunction();
            // Each adapter id matches the stored value exactly, or as the part before a tab. So
            // "A1" matches "A1" and "A1\tX" but not "A10", because MatchMode.START turns "A1\t"
            // into the prefix pattern.
            filter.getAdapterIds().forEach(adapterId -> disjunction.add(Restrictions.or(Restrictions.eq("adapterId", adapterId), Restrictions.like("adapterId", adapterId + "\t", MatchMode.START))));
            criteria.add(disjunction);
        }

        if (filter.getMessageTypes() != null && !filter.getMessageTypes().isEmpty()) {
            Disjunction disjunction = Restrictions.disjunction();
            filter.getMessageTypes().forEach(messageType -> disjunction.add(Restrictions.eq("messageType", messageType)));
            criteria.add(disjunction);
        }

        if (filter.getSchemaSets() != null && !filter.getSchemaSets().isEmpty()) {
            Disjunction disjunction = Restrictions.disjunction();
            // Schema sets are ORed among themselves and ANDed with any category filter, which also
            // constrains schemaSet.
            filter.getSchemaSets().forEach(schemaSet -> disjunction.add(Restrictions.eq("schemaSet", schemaSet)));
            criteria.add(disjunction);
        }

        if (filter.getLocalPartnerIds() != null && !filter.getLocalPartnerIds().isEmpty()) {
            // Local and remote partner lists use the same sender-or-receiver disjunction. When
            // both are given, they form two separate AND terms.
            criteria.add(getDisjunctionForPartners(filter.getLocalPartnerIds()));
        }

        if (filter.getRemotePartnerIds() != null && !filter.getRemotePartnerIds().isEmpty()) {
            criteria.add(getDisjunctionForPartners(filter.getRemotePartnerIds()));
        }

        if (filter.getFromDate() != null) {
            // Both bounds are inclusive and compare epoch milliseconds from Date.getTime against
            // the numeric messageTime column.
            criteria.add(Restrictions.ge("messageTime", filter.getFromDate().getTime()));
        }
        if (filter.getToDate() != null) {
            criteria.add(Restrictions.le("messageTime", filter.getToDate().getTime()));
        }
    }

    /**
     * SIGNAL means the "callalor" schema set. TEST and PRODUCTION mean every other schema set with
     * the test flag at 1 or 0. The caller skips an empty list.
     */
    private Junction getDisjunctionForMessageCategories(List<MessageCategory> messageCategories) {
        Junction junction = Restrictions.disjunction();
        messageCategories.forEach(messageCategory -> {
            switch (messageCategory) {
                case SIGNAL:
                    junction.add(Restrictions.eq("schemaSet", "callalor"));
                    break;
                case TEST:
                    junction.add(getBusinessConjunction(true));
                    break;
                case PRODUCTION:
                    junction.add(getBusinessConjunction(false));
                    break;
                default:
                    LOG.warn(String.format("Received unknown MessageStatus: %s", messageCategory));
                    break;
            }
        });

        return junction;
    }

    /**
     * For each partner id, adds sender = id and receiver = id. A message matches if any listed
     * partner appears on either side, so ["P1", "P2"] produces four ORed equalities.
     */
    private Junction getDisjunctionForPartners(List<String> partnerList) {
        Junction junction = Restrictions.disjunction();
        partnerList.forEach(partner -> {
            junction.add(Restrictions.eq("senderId", partner));
            junction.add(Restrictions.eq("receiverId", partner));
        });
        return junction;
    }

    /**
     * <p>Searches the messages matching the filter, newest first and limited to the configured maximum.</p>
     * @param filter the {@link MessageFilterDto} to apply.
     * @return a new {@link MessageSearchResultDto}.
     */
    public MessageSearchResultDto findMessages(MessageFilterDto filter) {

        MessageSearchResultDto result = new MessageSearchResultDto();

        // Try-with-resources closes the session only after both queries and the DTO mapping, so
        // entity getters such as getConversation run while it is open.
        try (Session session = hibernateSessionFactory.createNewSession()) {
            Criteria criteria = session.createCriteria(Message.class);
            prepareCriteria(criteria, filter);

            // Ordering and the row cap are applied after prepareCriteria and only to the list
            // query.
            criteria.addOrder(Order.desc("messageTime"));
            criteria.setMaxResults(maxMessages);

            @SuppressWarnings("unchecked")
            List<Message> messages = criteria.list();
            int count = messages.size();

            int totalCount;
            // A full page means more rows may exist, so the total is counted separately. With a
            // limit of 2000, 2000 rows trigger the count, while 1500 rows are taken as the total.
            // A fresh Criteria is prepared again instead of reusing the first one, which carries
            // the order and row limit.
            if (count == maxMessages) {
                Criteria countCriteria = session.createCriteria(Message.class);
                prepareCriteria(countCriteria, filter);
                countCriteria.setProjection(Projections.rowCount());
                Long realCount = (Long) countCriteria.uniqueResult();
                // The row count arrives as a Long and is narrowed to int for the DTO.
                totalCount = realCount.intValue();
            } else {
                totalCount = count;
            }

            result.setTotalResultCount(totalCount);

            List<MessageDto> messageList = new ArrayList<>();
            // Mapping keeps the query order, newest first.
            messages.forEach(dbMessage -> messageList.add(createMessageDto(dbMessage)));
            result.setMessages(messageList);
        }

        return result;
    }

    /**
     * Copies entity fields into a DTO. Null flags become false, null timestamps stay null, and
     * messageTime is exposed as the registration time. The stored adapter id is cut at the first
     * tab, so "A1\tX" is reported as "A1", the counterpart of the prefix match in prepareCriteria.
     */
    private MessageDto createMessageDto(Message message) {
        return new MessageDto()
                .setId(message.getId())
                .setInbound(message.getInbound() == IMessageDAO.DIRECTION_INBOUND)
                .setStatus(getMessageStatus(message.getStatus()))
                .setTest(message.getTestflag() != null && message.getTestflag() == 1)
                .setCreationTime(getDate(message.getCreationTime()))
                .setRegistrationTime(getDate(message.getMessageTime()))
                .setSenderId(message.getSenderId())
                .setReceiverId(message.getReceiverId())
                .setMessageId(message.getMessageId())
                .setConversationId(message.getConversation() == null ? null : message.getConversation().getConversationId())
                // a stored sequence number of -1 means none
                .setSequenceNumber(message.getSequenceNumber() != null && message.getSequenceNumber() != -1 ? message.getSequenceNumber() : null)
                .setSchemaSet(message.getSchemaSet())
                .setMessageType(message.getMessageType())
                .setTransmissionProtocol(message.getProtocol())
                .setPackager(message.getPackagingId())
                .setAdapterId(message.getAdapterId() != null ? message.getAdapterId().split("\t")[0] : null)
                .setAckReceived(message.getAckReceived() != null && message.getAckReceived() == 1)
                .setLogInfo(message.getLoginfo())
                .setClusterNodeId(message.getMessengerId());
    }

    /**
     * Converts epoch milliseconds to a Date and passes null through.
     */
    private Date getDate(Long timestamp) {
        if (timestamp == null) {
            return null;
        }
        return new Date(timestamp);
    }

    /**
     * Reverses the status mapping used when building restrictions. A null code yields null, and an
     * unlisted code also yields null after a warning.
     */
    private MessageStatus getMessageStatus(Integer status) {
        if (status == null) {
            return null;
        }

        switch (status) {
            case IMessageDAO.MSTATUS_IN_PROCESS:
                return MessageStatus.IN_PROCESS;
            case IMessageDAO.MSTATUS_IN_TRANSIT:
                return MessageStatus.IN_TRANSIT;
            case IMessageDAO.MSTATUS_OK:
                return MessageStatus.OK;
            case IMessageDAO.MSTATUS_FAILED:
                return MessageStatus.FAILED;
            case IMessageDAO.MSTATUS_ARCHIVED:
                return MessageStatus.ARCHIVED;
            case IMessageDAO.MSTATUS_RESOLVED:
                return MessageStatus.RESOLVED;
            default:
                LOG.warn(String.format("Could not build MessageStatus from '%s'.", status));
                return null;
        }
    }
}
