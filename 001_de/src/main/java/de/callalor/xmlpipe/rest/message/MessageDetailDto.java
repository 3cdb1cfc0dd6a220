package de.callalor.xmlpipe.rest.message;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * DTO holding details of a transported message.
 */
@Validated
@Schema(description = "Describes message details of an exchanged message")
public class MessageDetailDto {

    /**
     * The technical ID of the message.
     */
    @NotNull
    @Schema(description = "The technical ID of the message")
    private Long messageId;

    /**
     * The current progress state of the message.
     */
    @NotNull
    @Schema(description = "The current progress state of the message")
    private ProgressState progressState;

    /**
     * The list of available artifacts of the message.
     */
    @Schema(description = "The list of available artifacts of the message")
    private List<MessageArtifact> messageArtifacts;

    /**
     * The list message logs of the message.
     */
    @Schema(description = "The list message logs of the message")
    private List<MessageLogDto> messageLogs;

    public Long getMessageId() {
        return messageId;
    }

    public MessageDetailDto setMessageId(Long messageId) {
        this.messageId = messageId;
        return this;
    }

    public ProgressState getProgressState() {
        return progressState;
    }

    public MessageDetailDto setProgressState(ProgressState progressState) {
        this.progressState = progressState;
        return this;
    }

    /**
     * MessageDetailService fills this with a list that may be empty but is never null. Artifacts
     * appear in the order they were probed: backend, packaging, raw, HTML.
     */
    public List<MessageArtifact> getMessageArtifacts() {
        return messageArtifacts;
    }

    public MessageDetailDto setMessageArtifacts(List<MessageArtifact> messageArtifacts) {
        this.messageArtifacts = messageArtifacts;
        return this;
    }

    /**
     * When the logs were truncated, this list holds a SEPARATOR entry between the first and the
     * last entries.
     */
    public List<MessageLogDto> getMessageLogs() {
        return messageLogs;
    }

    public MessageDetailDto setMessageLogs(List<MessageLogDto> messageLogs) {
        this.messageLogs = messageLogs;
        return this;
    }
}
