/*
 * Receives the search and batch-resend criteria as JSON. The controller passes the filter
 * unchanged to the monitor service or the resend service, which apply the constraints. Unlike the
 * result type, it has plain void setters.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * The filter of a message monitor search; a value left out places no constraint.
 */
@Data
@Schema(description = "Describes a filter for searching messages; fields left out place no constraint")
public class MessageFilterDto {

    @Schema(description = "The log info of the message; with '%' a LIKE pattern")
    private String logInfo;

    /**
     * For example, inboundStates [FAILED] with outboundStates left null selects failed inbound
     * messages together with outbound messages of any status.
     */
    @Schema(description = "The states of inbound messages; an empty list excludes inbound messages")
    private List<MessageStatus> inboundStates;

    @Schema(description = "The states of outbound messages; an empty list excludes outbound messages")
    private List<MessageStatus> outboundStates;

    @Schema(description = "The message ID of the message or its parent; with '%' a LIKE pattern")
    private String messageId;

    @Schema(description = "The conversation ID; with '%' a LIKE pattern")
    private String conversationId;

    @Schema(description = "The categories of the messages")
    private List<MessageCategory> messageCategories;

    @Schema(description = "The IDs of the adapters")
    private List<String> adapterIds;

    @Schema(description = "The message types")
    private List<String> messageTypes;

    @Schema(description = "The schema sets")
    private List<String> schemaSets;

    @Schema(description = "The IDs of the local partners, as sender or receiver")
    private List<String> localPartnerIds;

    @Schema(description = "The IDs of the remote partners, as sender or receiver")
    private List<String> remotePartnerIds;

    /**
     * Both bounds must match the same pattern as the result dates, milliseconds and trailing Z
     * included.
     */
    @Schema(description = "The earliest registration time (inclusive)")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private Date fromDate;

    @Schema(description = "The latest registration time (inclusive)")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private Date toDate;
}
