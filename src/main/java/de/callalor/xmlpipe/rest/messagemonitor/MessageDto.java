/*
 * Carries one search hit back to the client as JSON. Lombok generates the accessors, equals,
 * hashCode and toString. The chained setters return the instance, so a mapper can fill every field
 * in one expression.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One message found by a message monitor search.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Describes a message found by the message monitor")
public class MessageDto {

    /**
     * This is a Bean Validation constraint and is checked only where the object is validated. No
     * other field carries a constraint, so the other fields may be null or keep their defaults.
     */
    @NotNull
    @Schema(description = "The technical ID of the message")
    private Long id;

    /**
     * The field is a primitive, so it reads false when never set. Lombok names its getter
     * isInbound, which Jackson still exposes as the property inbound.
     */
    @Schema(description = "Whether the message is inbound")
    private boolean inbound;

    @Schema(description = "The status of the message")
    private MessageStatus status;

    @Schema(description = "Whether the message is a test message")
    private boolean test;

    /**
     * Jackson writes the date in its default time zone, which is UTC unless the mapper is
     * configured otherwise. The Z is a literal character in the pattern, not a parsed offset.
     */
    @Schema(description = "The creation time of the message")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private Date creationTime;

    @Schema(description = "The registration time of the message")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private Date registrationTime;

    @Schema(description = "The ID of the sender")
    private String senderId;

    @Schema(description = "The ID of the receiver")
    private String receiverId;

    @Schema(description = "The message ID")
    private String messageId;

    @Schema(description = "The conversation ID")
    private String conversationId;

    /**
     * A wrapper type, so null stands for a message without a sequence number rather than zero.
     */
    @Schema(description = "The sequence number, if any")
    private Long sequenceNumber;

    @Schema(description = "The schema set")
    private String schemaSet;

    @Schema(description = "The message type")
    private String messageType;

    @Schema(description = "The transmission protocol")
    private String transmissionProtocol;

    @Schema(description = "The packaging")
    private String packager;

    @Schema(description = "The ID of the adapter")
    private String adapterId;

    @Schema(description = "Whether an acknowledgement was received")
    private boolean ackReceived;

    @Schema(description = "The log info of the message")
    private String logInfo;

    @Schema(description = "The ID of the cluster node that handled the message")
    private Integer clusterNodeId;
}
