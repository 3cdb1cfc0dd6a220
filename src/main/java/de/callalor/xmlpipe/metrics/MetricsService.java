/*
 * Creates or returns named meters in one in-memory registry, so every caller asking for the same
 * metric and partner shares one meter.
 */
package de.callalor.xmlpipe.metrics;

import org.springframework.stereotype.Service;

import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;

/**
 * Holds the messenger's meters (message counts and rates), overall and per partner.
 */
@Service
public class MetricsService {

    /**
     * In memory only; the counts start from zero on every start.
     */
    private final MetricRegistry registry = new MetricRegistry();

    public Meter getMeter(XPMetrics metric) {
        return registry.meter(metric.getMetricName());
    }

    /**
     * The meter of the metric for one partner; a null partner id counts under the metric itself.
     */
    public Meter getMeter(XPMetrics metric, String partnerId) {
        // MetricRegistry.name leaves out null parts, so partner "p1" gives
        // messages.inbound.failed.p1 and null gives messages.inbound.failed.
        return registry.meter(MetricRegistry.name(metric.getMetricName(), partnerId));
    }
}
