/*
 * A chainable bean with the retry interval and the number of retries. Both are boxed, so either
 * may be null.
 */
package de.seldadex.xmlpipe.config.model.messenger.communication;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Default retransmission of unanswered messages.
 */
@Data
@Accessors(chain = true)
public class XpRetransmissionDto {

    private Integer retryInterval;
    private Integer numberOfRetries;
}
