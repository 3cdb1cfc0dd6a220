/*
 * Names the inbound message meters for success and failure, each overall and per sender or
 * receiver, as dotted names that MetricsService uses as registry keys.
 */
package de.callalor.xmlpipe.metrics;

/**
 * The meters of the messenger; the partner meters are kept per partner id.
 */
public enum XPMetrics {
    MESSAGES_INBOUND_SUCCESSFUL("messages.inbound.successful"),
    /**
     * The sender and receiver names are the bases to which MetricsService appends a partner id.
     */
    MESSAGES_INBOUND_SENDER_SUCCESSFUL("messages.inbound.sender.successful"),
    MESSAGES_INBOUND_RECEIVER_SUCCESSFUL("messages.inbound.receiver.successful"),
    MESSAGES_INBOUND_FAILED("messages.inbound.failed"),
    MESSAGES_INBOUND_SENDER_FAILED("messages.inbound.sender.failed"),
    MESSAGES_INBOUND_RECEIVER_FAILED("messages.inbound.receiver.failed");

    private final String metricName;

    XPMetrics(String metricName) {
        this.metricName = metricName;
    }

    public String getMetricName() {
        return metricName;
    }
}
