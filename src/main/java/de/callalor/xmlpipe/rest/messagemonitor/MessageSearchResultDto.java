/*
 * Response body of a message search: the messages returned, capped by the search limit, plus the
 * total count matching the filter, which can exceed the list size. Setters return this for
 * chaining.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Describes message search result")
public class MessageSearchResultDto {

    /**
     * Equals the list size unless the list reached the limit, in which case a separate row count
     * supplies the total.
     */
    @NotNull
    @Schema(description = "The total count of messages found.")
    private Integer totalResultCount;

    @NotNull
    @Schema(description = "Limited list of messages sorted by registration time (latest first).")
    private List<@Valid MessageDto> messages;

    public Integer getTotalResultCount() {
        return totalResultCount;
    }

    public MessageSearchResultDto setTotalResultCount(Integer totalResultCount) {
        this.totalResultCount = totalResultCount;
        return this;
    }

    public List<MessageDto> getMessages() {
        return messages;
    }

    public MessageSearchResultDto setMessages(List<MessageDto> messages) {
        this.messages = messages;
        return this;
    }
}
