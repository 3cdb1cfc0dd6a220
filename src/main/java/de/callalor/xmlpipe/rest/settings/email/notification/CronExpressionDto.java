/*
 * Notification schedule and batch size. Here the cron text is checked only for presence and
 * length, not for syntax.
 */
package de.callalor.xmlpipe.rest.settings.email.notification;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds when notification mails are sent and how many notifications one mail holds.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds when notification mails are sent and how many notifications one mail holds.")
public class CronExpressionDto {

    @NotBlank
    @Size(max = 256)
    @TrimmedField
    @Schema(description = "A cron expression (seconds minutes hours day-of-month month day-of-week).", example = "0 */5 * * * *")
    private String cronExpression;

    /**
     * At least 1, so every mail holds one or more notifications.
     */
    @NotNull
    @Min(1)
    @Schema(description = "The most notifications one mail holds.")
    private Integer maxNotificationPerMail;
}
