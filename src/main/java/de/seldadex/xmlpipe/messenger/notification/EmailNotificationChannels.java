/*
 * Turns logged message events into notification mails for the configured receivers whose event ids
 * include the event. When no cron send setting is active, notify mails at once on the caller's
 * thread. Otherwise it queues one shared Notification per receiver address in a concurrent map,
 * and each cron job drains those queues in batches through sendPending. reinit decides between the
 * two modes and runs at startup, while receivers and SMTP settings are read anew on every notify
 * and send.
 */
package de.seldadex.xmlpipe.messenger.notification;

import java.net.URI;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;
import org.springframework.web.util.HtmlUtils;

import de.callalor.xmlpipe.rest.message.MessageLogEvent;
import de.seldadex.xmlpipe.config.EMailSendSetting;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.NotificationReceiver;
import de.seldadex.xmlpipe.config.SubjectElement;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectVariable;

/**
 * The e-mail channels of the message log: a logged message event that a notification receiver asked for is
 * mailed to it through the configured SMTP server. With send settings (cron expressions) the notifications are
 * collected and sent at each cron time, at most the configured number in one mail; without, each is sent at
 * once. {@link #reinit()} rebuilds the send schedule from the stored send settings.
 */
@Component
public class EmailNotificationChannels {

    static final String DEFAULT_SUBJECT = "Notification for message";

    private static final Logger LOG = LoggerFactory.getLogger("Messenger." + EmailNotificationChannels.class.getName());

    private final IMessengerConfig messengerConfig;
    private final ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
    /**
     * Pending notifications keyed by receiver e-mail address; each deque is guarded by its own
     * monitor, since notify adds from logging threads while cron threads poll.
     */
    private final Map<String, Deque<Notification>> pending = new ConcurrentHashMap<>();
    private final List<ScheduledFuture<?>> schedules = new ArrayList<>();
    /** Whether notifications wait for a send time (a send setting was scheduled) or are sent at once. */
    private volatile boolean scheduled;

    public EmailNotificationChannels(IMessengerConfig messengerConfig) {
        this.messengerConfig = messengerConfig;
        scheduler.setThreadNamePrefix("EmailNotification-");
        // Daemon threads do not keep the JVM alive; the scheduler is initialized here because
        // reinit, run right after construction, already schedules on it.
        scheduler.setDaemon(true);
        scheduler.initialize();
    }

    /**
     * Rebuilds the send schedule from the stored send settings. Receivers and the SMTP server are read at each
     * notification, so their changes apply at once.
     */
    @PostConstruct
    public synchronized void reinit() {
        // Cancels without interrupting, so a batch already being mailed finishes; queued
        // notifications remain in pending.
        schedules.forEach(s -> s.cancel(false));
        schedules.clear();
        try {
            List<EMailSendSetting> sendSettings = messengerConfig.getEMailSendSettings();
            // Drops the queues of addresses that are no longer configured receivers; sendPending
            // only visits current receivers, so those queues would otherwise never drain.
            pending.keySet().retainAll(messengerConfig.getNotificationReceivers().stream()
                    .map(NotificationReceiver::getEmail).collect(Collectors.toSet()));
            for (EMailSendSetting setting : sendSettings) {
                try {
                    // A maximum of 0 or less becomes 1; otherwise sendPending would build only
                    // empty batches and never send.
                    int max = Math.max(1, setting.getMaxNotificationPerMail());
                    schedules.add(scheduler.schedule(() -> sendPending(max), new CronTrigger(setting.getCronExpression())));
                } catch (IllegalArgumentException e) {
                    LOG.warn("Notification send setting '{}' ignored: {}", setting.getCronExpression(), e.getMessage());
                }
            }
        } catch (JAXBException e) {
            // If the settings cannot be read, no schedule exists afterwards and notifications are
            // mailed at once.
            LOG.warn("Notification send settings not read: {}", e.toString());
        }
        // Set after the schedules are built; volatile makes the mode switch visible to the logging
        // threads calling notify.
        scheduled = !schedules.isEmpty();
    }

    @PreDestroy
    synchronized void stop() {
        scheduler.shutdown();
    }

    /** A logged message event: notifies every receiver that asked for the event. */
    public void notify(int eventId, long messageDataId, String text) {
        // One immutable Notification, stamped now, is shared by all matching receivers' queues.
        Notification notification = new Notification(Instant.now(), eventId, messageDataId, text);
        for (NotificationReceiver receiver : receivers()) {
            if (receiver.getEventIds().contains(eventId)) {
                if (scheduled) {
                    // computeIfAbsent on the ConcurrentHashMap creates the deque atomically, so
                    // two concurrent events for the same address end in one queue.
                    Deque<Notification> queue = pending.computeIfAbsent(receiver.getEmail(), e -> new ArrayDeque<>());
                    synchronized (queue) {
                        queue.add(notification);
                    }
                } else {
                    // Mailed synchronously on the logging thread, one mail per notification and
                    // receiver.
                    send(receiver, List.of(notification));
                }
            }
        }
    }

    /** Sends the collected notifications, at most {@code max} in one mail. */
    void sendPending(int max) {
        for (NotificationReceiver receiver : receivers()) {
            Deque<Notification> queue = pending.get(receiver.getEmail());
            // Drains the queue in batches: with 7 queued and max 3 the receiver gets mails of 3, 3
            // and 1, then the empty batch ends the loop; a missing queue sends nothing.
            while (queue != null) {
                List<Notification> batch = new ArrayList<>();
                // Only the polling is locked, so the SMTP send below does not block notify from
                // adding to the same queue.
                synchronized (queue) {
                    while (batch.size() < max && !queue.isEmpty()) {
                        batch.add(queue.poll());
                    }
                }
                if (batch.isEmpty()) {
                    break;
                }
                send(receiver, batch);
            }
        }
    }

    /**
     * An unreadable receiver list is logged and treated as empty, so nothing is sent or queued in
     * that call.
     */
    private Collection<NotificationReceiver> receivers() {
        try {
            return messengerConfig.getNotificationReceivers();
        } catch (JAXBException e) {
            LOG.warn("Notification receivers not read: {}", e.toString());
            return List.of();
        }
    }

    private void send(NotificationReceiver receiver, List<Notification> notifications) {
        try {
            // The sender is built anew per mail from the stored settings, so SMTP changes apply
            // without reinit; without a host the mail is dropped with a warning.
            JavaMailSenderImpl sender = mailSender();
            if (sender == null) {
                LOG.warn("No SMTP server configured: notification mail to {} not sent", receiver.getEmail());
                return;
            }
            MimeMessage mail = sender.createMimeMessage();
            // The multipart flag follows the attachment setting, since MimeMessageHelper only
            // accepts attachments on a multipart message.
            MimeMessageHelper helper = new MimeMessageHelper(mail, receiver.isWithHtmlAttachment(), "UTF-8");
            helper.setFrom(messengerConfig.getSmtpFromAddress());
            helper.setTo(receiver.getEmail());
            helper.setSubject(subject(receiver, notifications.get(0)));
            helper.setText(notifications.stream().map(Notification::line).collect(Collectors.joining("\n")));
            if (receiver.isWithHtmlAttachment()) {
                helper.addAttachment("notification.html", () -> new java.io.ByteArrayInputStream(html(notifications)), "text/html");
            }
            sender.send(mail);
        } catch (JAXBException | MessagingException | MailException e) {
            LOG.warn("Notification mail to {} not sent: {}", receiver.getEmail(), e.toString());
        }
    }

    /**
     * The receiver's subject elements, separated by blanks: texts, and variables of the (first) notification.
     * XPath elements stay empty, since a log entry does not carry the payload.
     */
    static String subject(NotificationReceiver receiver, Notification notification) {
        // Example: a text element "Order" and the message id variable with messageDataId 42 give
        // "Order 42"; when every value is empty the subject becomes "Notification for message 42".
        String subject = receiver.getSubjectElements().stream()
                .map(element -> subjectValue(element, notification))
                .filter(value -> !value.isEmpty())
                .collect(Collectors.joining(" "));
        return subject.isEmpty() ? DEFAULT_SUBJECT + " " + notification.messageDataId : subject;
    }

    private static String subjectValue(SubjectElement element, Notification notification) {
        switch (element.getType()) {
            case SubjectElement.TYPE_TEXT:
                return element.getValue();
            case SubjectElement.TYPE_VARIABLE:
                switch (XpSubjectVariable.ofXmlName(element.getValue())) {
                    case MESSAGE_ID:
                        return String.valueOf(notification.messageDataId);
                    case EVENT_ID:
                        return String.valueOf(notification.eventId);
                    case EVENT_NAME:
                        return notification.eventName();
                    case EVENT_TEXT:
                        return notification.text == null ? "" : notification.text;
                    default:
                        return notification.time.toString();
                }
            // Any other element type yields an empty value, which subject then filters out.
            default:
                return "";
        }
    }

    private static byte[] html(List<Notification> notifications) {
        // Event name and text are HTML-escaped because they can hold arbitrary characters; time
        // and message id are an ISO instant and a number.
        StringBuilder html = new StringBuilder("<html><body><table border=\"1\"><tr><th>Time</th><th>Message</th><th>Event</th><th>Text</th></tr>");
        for (Notification n : notifications) {
            html.append("<tr><td>").append(n.time).append("</td><td>").append(n.messageDataId).append("</td><td>")
                    .append(HtmlUtils.htmlEscape(n.eventName())).append("</td><td>")
                    .append(HtmlUtils.htmlEscape(n.text == null ? "" : n.text)).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The sender of the stored SMTP settings, or null when no SMTP server is configured. */
    private JavaMailSenderImpl mailSender() throws JAXBException {
        String host = messengerConfig.getSmtpServerHost();
        if (host == null || host.isBlank()) {
            return null;
        }
        JavaMailSenderImpl sender = new JavaMailSenderImpl();
        String protocol = messengerConfig.getSmtpServerProtocol();
        sender.setProtocol(protocol == null || protocol.isBlank() ? "smtps" : protocol.toLowerCase());
        URI uri = URI.create(host.contains("://") ? host : "smtp://" + host);
        sender.setHost(uri.getHost());
        // Without a port in the host value, URI returns -1, which JavaMailSenderImpl treats as the
        // protocol's default port.
        sender.setPort(uri.getPort());
        String user = messengerConfig.getSmtpUser();
        if (user != null && !user.isBlank()) {
            sender.setUsername(user);
            sender.setPassword(messengerConfig.getSmtpPassword());
            // The auth property name follows the protocol, for example mail.smtps.auth, and is
            // only set when a user name is configured.
            sender.getJavaMailProperties().setProperty("mail." + sender.getProtocol() + ".auth", "true");
        }
        sender.setDefaultEncoding("UTF-8");
        return sender;
    }

    static final class Notification {
        final Instant time;
        final int eventId;
        final long messageDataId;
        final String text;

        Notification(Instant time, int eventId, long messageDataId, String text) {
            this.time = time;
            this.eventId = eventId;
            this.messageDataId = messageDataId;
            this.text = text;
        }

        String eventName() {
            MessageLogEvent event = MessageLogEvent.ofEventId(eventId);
            return event == null ? String.valueOf(eventId) : event.name();
        }

        String line() {
            // Example: message 42, event id 3 and text "done" give the time, "message 42", the
            // event name with "(3)", and "done", separated by two blanks; a null text adds
            // nothing.
            return time + "  message " + messageDataId + "  " + eventName() + " (" + eventId + ")" + (text == null ? "" : "  " + text);
        }
    }
}
