/*
 * Holds one row of a message's process log. Lombok's @Data gives accessors, equals, hashCode and
 * toString, and the constructor takes all nine fields in declared order.
 */
package de.seldadex.xmlpipe.messagemonitor;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One process log entry of a message with the text of its log code. For a code without a text,
 * logType, logMessageId and the components are -1 and logText is null.
 */
@Data
@AllArgsConstructor
public class MessageDetailItem {

    private long messageDbId;
    private String messageId;
    private long timestamp;
    private int logType;
    private int logMessageId;
    private String logText;
    private String additionalText;
    private int beginComponent;
    private int endComponent;
}
