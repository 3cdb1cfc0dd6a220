/*
 * Describes one recipient of message-event notification emails: the address, whether an HTML
 * attachment is included, which message log events trigger a mail and how the subject is composed.
 * The subject is a list of ISubjectElement entries, and the Swagger schema offers text, variable
 * and XPath element types as its alternatives. List setters copy their input while getters return
 * the stored list, and Bean Validation checks the limits only when a validator runs.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.message;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.message.MessageLogEvent;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.Email;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the information about a message event receiver for the E-Mail notification configuration of the "
                      + "messenger.")
public class MessageEventReceiverDto
{
    @NotNull
    @Size(max = 256)
    @Email
    @Schema(description = "The email address to which the notification email will be sent.")
    @TrimmedField
    private String email;

    /**
     * A primitive, so an absent value defaults to false and no null check is needed.
     */
    @Schema(description = "Set to 'true' if an HTML attachment should be sent with the email, otherwise set to 'false'.")
    private boolean withHtmlAttachment;

    /**
     * Unlike the other list here, this one needs at least one entry: an empty list fails
     * validation, as does a list with 1001 events or with a null element.
     */
    @NotNull
    @Size(min = 1, max = 1000)
    @Schema(description = "A list of eventId's for which notification emails should be sent.")
    private List<@NotNull MessageLogEvent> messageEventIds;

    @NotNull
    @Valid
    @Size(max = 100)
    @Schema(description = "The subject of the email notification can be customized. If no subject elements are defined, the "
                          + "subject with the text 'Notification for message' followed by the message id is used. Each subject "
                          + "element will be separated with a blank. You can choose between predefined variables, a xpath "
                          + "value in the payload message or some text. Please notice that using xpath values may decrease "
                          + "the performance because the whole payload message is parsed.",
            oneOf = {
                    SubjectElementTextDto.class,
                    SubjectElementVariableDto.class,
                    SubjectElementXPathDto.class
            })
    private List<@NotNull @Valid ISubjectElement> subjectElements;



    public String getEmail()
    {
        return email;
    }

    public MessageEventReceiverDto setEmail(String email)
    {
        this.email = email;
        return this;
    }

    public boolean isWithHtmlAttachment()
    {
        return withHtmlAttachment;
    }

    public MessageEventReceiverDto setWithHtmlAttachment(boolean withHtmlAttachment)
    {
        this.withHtmlAttachment = withHtmlAttachment;
        return this;
    }

    public List<MessageLogEvent> getMessageEventIds()
    {
        return messageEventIds;
    }

    /**
     * Copies into a new ArrayList; a null argument throws NullPointerException instead of clearing
     * the field.
     */
    public MessageEventReceiverDto setMessageEventIds(List<MessageLogEvent> messageEventIds)
    {
        this.messageEventIds = new ArrayList<>(messageEventIds);
        return this;
    }

    public List<ISubjectElement> getSubjectElements()
    {
        return subjectElements;
    }

    public MessageEventReceiverDto setSubjectElements(List<ISubjectElement> subjectElements)
    {
        this.subjectElements = new ArrayList<>(subjectElements);
        return this;
    }

    /**
     * Compares the boolean with == and the other fields with Objects.equals, so two null emails
     * count as equal, and lists must match in both order and content.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof MessageEventReceiverDto))
        {
            return false;
        }
        MessageEventReceiverDto that = (MessageEventReceiverDto) o;
        return withHtmlAttachment == that.withHtmlAttachment &&
               Objects.equals(email, that.email) &&
               Objects.equals(messageEventIds, that.messageEventIds) &&
               Objects.equals(subjectElements, that.subjectElements);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(email, withHtmlAttachment, messageEventIds, subjectElements);
    }

    @Override
    public String toString()
    {
        return "MessageEventReceiverDto{" + "email='" + email + '\'' + ", withHtmlAttachment=" + withHtmlAttachment
               + ", messageEventIds=" + messageEventIds + ", subjectElements=" + subjectElements + '}';
    }
}
