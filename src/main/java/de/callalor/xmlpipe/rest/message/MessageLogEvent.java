/*
 * Resolves integer ids through a lookup map filled once when the enum is initialized. Single and
 * batch lookups both read that map, and getEventId returns the id unchanged.
 */
package de.callalor.xmlpipe.rest.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the numeric ids stored with message log entries to names. Ids are not contiguous and not
 * unique, since 73 is declared twice.
 */
public enum MessageLogEvent {
	/**
	 * -1 is an ordinary key, so ofEventId(-1) returns SEPARATOR.
	 */
	SEPARATOR(-1),
	SEND_TRY(0),
	ACK_SEND_TRY(1),
	ACK_OK_CREATED(2),
	RULE_MATCH_FOR_ADAPTER_CHANGE(3),
	ACK_INFO(5),
	ADD_INBOUND_QUEUE(6),
	ACK_ERROR_CREATED(7),
	CHANGED_ADAPTER(8),
	VALIDATION_DISABLED(9),
	ACK_TO_ADAPTER(59),
	RECEIVED(60),
	VALIDATED_OK(61),
	COMPRESSED_OK(62),
	SIGNED_OK(63),
	ENCRYPTED_OK(64),
	ACK_RECEIVED(66),
	TO_ADAPTER(67),
	FROM_ADAPTER(68),
	DECOMPRESSED(69),
	DECRYPTED(70),
	SIGNATURE_OK(71),
	XML_SIGNATURE_VERIFIED_OK(72),
	XML_SIGNATURE_CREATED_OK(73),
	SEND_OK(74),
	MESSAGE_CONTENT_MATCHED(76),
	ACK_SEND_OK(77),
	ARCHIVED(78),
	PACKAGE_OK(79),
	ACK_CONVERTED(80),
	CUSTOM_FILTER_OK(81),
	DELIVERYRESPONSE_FROM_ADAPTER(82),
	SMIME_SIGNATURE_VERIFIED_OK(83),
	/**
	 * Declared after XML_SIGNATURE_CREATED_OK with the same id, so a lookup of 73 never yields
	 * XML_SIGNATURE_CREATED_OK, although both constants report 73 from getEventId.
	 */
	SMIME_XML_SIGNATURE_CREATED_OK(73),
	SMIME_DECRYPTION_OK(85),
	SMIME_ENCRYPTION_OK(86),
	SMIME_DECOMPRESSION_OK(87),
	SMIME_COMPRESSION_OK(88),
	/**
	 * Out of numeric order, which only affects ordinal and values(); lookups go by id, so
	 * ofEventId(84) still finds this constant.
	 */
	SMIME_SIGNATURE_CREATED_OK(84),
	ACK_IGNORED(89),
	XML_ENCRYPTION_ENCRYPTED_OK(90),
	XML_ENCRYPTION_DECRYPTED_OK(91),
	CREATED_STATUS_REQUEST_FOR_MSG(92),
	RECEIVED_STATUS_REQUEST_FOR_MSG(93),
	CREATED_STATUS_REQUEST(94),
	RECEIVED_STATUS_RESPONSE(95),
	RECEIVED_STATUS_REQUEST(96),
	CREATED_STATUS_RESPONSE(97),
	STATUS_RESPONSE_IGNORED(98),
	INBOUND_COMPLETED(101),
	OUTBOUND_COMPLETED(102),
	ACK_INBOUND_COMPLETED(103),
	ACK_OUTBOUND_COMPLETED(104),
	XML_MODIFICATION(105),
	IGNORE_DUPLICATE(106),

	ACK_CONTAINS_WARNING(201),
	ADAPTER_NOT_CONTACTED_SINCE(203),
	CONTENT_TRIGGER_WAS_TRUE(204),
	CERT_INSTALLED(205),
	INTERNAL_ACK(206),
	CUSTOM_FILTER_WARNING(207),
	NO_ACK_EXPECTED(208),
	NO_REF_MESSAGE_FOUND(209),
	NO_STATUS_RESPONSE_EXPECTED(210),
	MESSAGE_HAS_TO_WAIT_FOR_SUCCESSFUL_DELIVERY_OF_PREVIOUS_MESSAGE(211),
	MESSAGE_MANUALLY_DELETED_FROM_QUEUE(212),
	MESSAGE_RESENT(214),
	ACK_COULD_NOT_BE_PROCESSED(215),
	MESSAGE_REQUEUE(216),

	SEND_ERROR(501),
	COMPRESSION_ERROR(502),
	DECOMPRESSION_ERROR(503),
	SIGNATURE_ERROR(504),
	SIGNING_ERROR(505),
	DECRYPT_ERROR(506),
	ENCRYPT_ERROR(507),
	XML_VALIDATION_FAILED(508),
	SENT_TO_ADAPTER_ERROR(514),
	RECEIVE_FROM_ADAPTER_ERROR(515),
	ACK_CONTAINS_ERROR(516),
	XML_SIGNATURE_ERROR(521),
	PACKAGE_ERROR(522),
	XML_VALIDATION_DETAILS(523),
	ACK_CONVERSION_PROBLEM(524),
	ADD_INBOUND_QUEUE_ERROR(525),
	COULD_NOT_BE_PROCESSED(527),
	ADAPTER_REJECTED_MESSAGE(530),
	MESSAGE_HAD_LOCAL_TIMEOUT(532),
	ADAPTER_DELIVERY_TIMEOUT(533),
	SMIME_SIGNATURE_VERIFICATION_FAILED(534),
	SMIME_SIGNATURE_ERROR(535),
	SMIME_DECRYPTION_ERROR(536),
	SMIME_ENCRYPTION_ERROR(537),
	SMIME_DECOMPRESSION_ERROR(538),
	SMIME_COMPRESSION_ERROR(539),
	UNEXPECTED_MESSAGE_PROCESSING_INTERRUPTION(540),
	XML_ENCRYPTION_ENCRYPT_ERROR(541),
	XML_ENCRYPTION_DECRYPT_ERROR(542),
	CONTENT_TRIGGER_ERROR(544);

	/**
	 * Filled once at class load. Where two constants share an id, the one declared later
	 * overwrites the earlier one, so 73 resolves to SMIME_XML_SIGNATURE_CREATED_OK.
	 */
	private static final Map<Integer, MessageLogEvent> BY_EVENT_ID = new HashMap<>();

	static {
		// values() runs in declaration order, which is why a later duplicate id replaces an
		// earlier one in the map.
		for (MessageLogEvent event : values()) {
			BY_EVENT_ID.put(event.eventId, event);
		}
	}

	public static MessageLogEvent ofEventId(int eventId) {
		// Ids with no constant, such as 4 or 75, return null rather than throwing.
		return BY_EVENT_ID.get(eventId);
	}

	/**
	 * A null array fails with NullPointerException at eventIds.length.
	 */
	public static List<MessageLogEvent> ofEventIds(Integer... eventIds) {
		List<MessageLogEvent> messageLogEvents = new ArrayList<>(eventIds.length);
		for (Integer eventId : eventIds) {
			// Null ids are dropped, but unknown ids still add a null element. For example,
			// ofEventIds(4, null, 60) returns [null, RECEIVED].
			if (eventId != null) {
				messageLogEvents.add(ofEventId(eventId));
			}
		}
		return messageLogEvents;
	}

	private final int eventId;

	MessageLogEvent(final int eventId) {
		this.eventId = eventId;
	}

	/**
	 * Boxes the stored int on every call.
	 */
	public Integer getEventId() {
		return eventId;
	}
}
