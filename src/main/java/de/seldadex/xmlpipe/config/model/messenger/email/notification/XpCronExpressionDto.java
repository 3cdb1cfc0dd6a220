/*
 * Pairs a cron expression with the most notifications one mail may hold, using chained setters and
 * value-based equals and hashCode over both fields.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification;

import java.util.Objects;

public class XpCronExpressionDto {

    /**
     * Kept as a raw string; it is not parsed or validated here, so any text passes through
     * unchanged.
     */
    private String cronExpression;
    /**
     * Boxed, so null means not set; zero or negative values are stored as given.
     */
    private Integer maxNotificationPerMail;

    public String getCronExpression() {
        return cronExpression;
    }

    public XpCronExpressionDto setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
        return this;
    }

    public Integer getMaxNotificationPerMail() {
        return maxNotificationPerMail;
    }

    public XpCronExpressionDto setMaxNotificationPerMail(Integer maxNotificationPerMail) {
        this.maxNotificationPerMail = maxNotificationPerMail;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpCronExpressionDto)) return false;
        XpCronExpressionDto that = (XpCronExpressionDto) o;
        // Both fields must match: the same expression text with limits 10 and 20 gives two unequal
        // instances.
        return Objects.equals(cronExpression, that.cronExpression) &&
            Objects.equals(maxNotificationPerMail, that.maxNotificationPerMail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cronExpression, maxNotificationPerMail);
    }

    @Override
    public String toString() {
        return "XpCronExpressionDto{" +
            "cronExpression='" + cronExpression + '\'' +
            ", maxNotificationPerMail=" + maxNotificationPerMail +
            '}';
    }
}
