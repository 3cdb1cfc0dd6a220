/*
 * Gives REST clients the details of one exchanged message: its id, its progress state, the
 * artifacts that can be fetched and its log entries. The id and state are required. @Valid on the
 * list element type makes validation check each MessageLogDto, while the artifacts list gets no
 * such check. Setters return this for chaining.
 */
package de.callalor.xmlpipe.rest.message;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Describes message details of an exchanged message")
public class MessageDetailDto {

    @NotNull
    @Schema(description = "The technical ID of the message")
    private Long messageId;

    @NotNull
    @Schema(description = "The current progress state of the message")
    private ProgressState progressState;

    @Schema(description = "The list of available artifacts of the message")
    private List<MessageArtifact> messageArtifacts;

    /**
     * Either list may be null; validation checks elements only when the messageLogs list is
     * present.
     */
    @Schema(description = "The list message logs of the message")
    private List<@Valid MessageLogDto> messageLogs;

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

    public List<MessageArtifact> getMessageArtifacts() {
        return messageArtifacts;
    }

    public MessageDetailDto setMessageArtifacts(List<MessageArtifact> messageArtifacts) {
        this.messageArtifacts = messageArtifacts;
        return this;
    }

    public List<MessageLogDto> getMessageLogs() {
        return messageLogs;
    }

    public MessageDetailDto setMessageLogs(List<MessageLogDto> messageLogs) {
        this.messageLogs = messageLogs;
        return this;
    }
}
