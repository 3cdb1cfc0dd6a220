/*
 * One message log entry as sent to REST clients: when it happened, its event, an optional text and
 * an optional id of another message it refers to. Setters return the instance so a builder can
 * fill every field in a single chained expression.
 */
package de.callalor.xmlpipe.rest.message;

import com.fasterxml.jackson.annotation.JsonFormat;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * DTO holding details of a message log entry.
 */
@Validated
@Schema(description = "Describes message log entry of an exchanged message")
public class MessageLogDto {

    /**
     * The timestamp of the message log entry.
     */
    @NotNull
    @Schema(description = "Timestamp of the message log")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private Date timestamp;

    /**
     * The event of the message log entry.
     */
    @NotNull
    @Schema(description = "Event of the message log")
    private MessageLogEvent event;

    /**
     * The additional text of the message log entry.
     */
    @Schema(description = "Additional text of the message log")
    @TrimmedField
    private String additionalText;

    /**
     * Reference to a message.
     */
    @Schema(description = "Technical ID of the referenced message")
    private Long referencedMessageId;

    /**
     * The JSON pattern ends in a literal Z, so the date is always written with that suffix.
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Separator entries carry a timestamp of 0, so a zero date here marks a separator rather than
     * a real time.
     */
    public MessageLogDto setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public MessageLogEvent getEvent() {
        return event;
    }

    public MessageLogDto setEvent(MessageLogEvent event) {
        this.event = event;
        return this;
    }

    public String getAdditionalText() {
        return additionalText;
    }

    public MessageLogDto setAdditionalText(String additionalText) {
        this.additionalText = additionalText;
        return this;
    }

    public Long getReferencedMessageId() {
        return referencedMessageId;
    }

    /**
     * Null when the log text holds no link with a messagedataid parameter.
     */
    public MessageLogDto setReferencedMessageId(Long referencedMessageId) {
        this.referencedMessageId = referencedMessageId;
        return this;
    }

}
