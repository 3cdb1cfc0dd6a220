/*
 * A plain pair of settings with Lombok-generated accessors, equality and both an empty and a full
 * constructor.
 */
package de.seldadex.xmlpipe.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * When notification mails are sent (a cron expression) and how many notifications one mail holds.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EMailSendSetting {

    private String cronExpression;
    private int maxNotificationPerMail;
}
