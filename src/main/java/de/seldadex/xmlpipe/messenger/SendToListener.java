/*
 * Delivers one outbound message to a partner. It first resolves the partner address from the
 * message's own agreement or from a lookup by sender and receiver. It then posts the payload file
 * over the shared HTTP client and turns the outcome into a SendToListenerResult. Only a 2xx answer
 * updates the message status to OK in the database. Every failure except a missing payload goes
 * through failed(), which writes a log row and returns a result instead of throwing.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.transport.XpHttpClientManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Sends an outbound message to the partner address that its agreement names for the sender and
 * receiver, over the messenger's HTTP transport: the payload is posted with its content type and
 * message ID. A 2xx answer counts as accepted; the message is then marked as sent.
 */
@Component
public class SendToListener implements ISendToListener {

    /**
     * Package-visible so that code in the same package can use the same header name.
     */
    static final String MESSAGE_ID_HEADER = "Message-ID";

    /**
     * Event codes passed to log2db; one is used for a successful send and one for every failed
     * send.
     */
    private static final int LOG_SEND_OK = 74;
    private static final int LOG_SEND_ERROR = 501;
    /**
     * Applies to the whole request, from sending until the answer arrives.
     */
    private static final Duration TIMEOUT = Duration.ofMinutes(1);

    private static final Logger LOG = LogManager.getLogger("Messenger." + SendToListener.class.getName());

    private final IAgreements agreements;
    private final XpHttpClientManager httpClientManager;
    private final IMessageDAO messageDAO;
    private final IMessengerLog messengerLog;

    public SendToListener(IAgreements agreements, XpHttpClientManager httpClientManager, IMessageDAO messageDAO,
                          IMessengerLog messengerLog) {
        this.agreements = agreements;
        this.httpClientManager = httpClientManager;
        this.messageDAO = messageDAO;
        this.messengerLog = messengerLog;
    }

    @Override
    public SendToListenerResult handleMessage(XpMessage message) throws IOException {
        String address;
        try {
            // An agreement already attached to the message is used as is; only when none is
            // attached is it looked up by the two local ids.
            Agreement agreement = message.getAgreement() != null ? message.getAgreement()
                    : agreements.getAgreement(message.getSenderLocalId(), message.getReceiverLocalId());
            address = agreement.getCommunication(message.getSenderLocalId(), message.getReceiverLocalId()).getAddress();
        } catch (AgreementNotFoundException | CommunicationNotFoundException e) {
            // A missing agreement and a missing communication entry both end as
            // NO_RECEIVER_ADDRESS, without any network call.
            return failed(message, SendToListenerResult.Result.NO_RECEIVER_ADDRESS, e.getMessage());
        }
        File payload = message.getCurrentContentReference();
        if (payload == null || !payload.isFile()) {
            // A missing payload is thrown rather than returned, so no error row is logged here and
            // the caller has to deal with it.
            throw new FileNotFoundException("the payload of message " + message.getMessageId() + " is missing: " + payload);
        }

        HttpRequest request = HttpRequest.newBuilder(URI.create(address))
                .timeout(TIMEOUT)
                .header("Content-Type", message.getCurrentContentType() == null ? "text/xml" : message.getCurrentContentType())
                .header(MESSAGE_ID_HEADER, message.getMessageId())
                .POST(HttpRequest.BodyPublishers.ofFile(payload.toPath()))
                .build();
        HttpResponse<String> response;
        try {
            // The answer body is read fully as a string, but only its status code is used.
            response = httpClientManager.getHttpClient(null, null).send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            return failed(message, SendToListenerResult.Result.MSG_SEND_FAILED, "could not send to " + address + ": " + e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared, so that the calling thread still
            // sees it.
            Thread.currentThread().interrupt();
            return failed(message, SendToListenerResult.Result.MSG_SEND_FAILED, "interrupted while sending to " + address);
        }
        // Integer division keeps the hundreds digit: 204 gives 2 and is accepted, while 302 gives
        // 3 and counts as MSG_REJECTED.
        if (response.statusCode() / 100 != 2) {
            return failed(message, SendToListenerResult.Result.MSG_REJECTED,
                    "the receiver at " + address + " answered with status " + response.statusCode());
        }
        // The status is set to OK only after the partner accepted the message; failed sends leave
        // the status unchanged.
        messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(), IMessageDAO.DIRECTION_OUTBOUND, IMessageDAO.MSTATUS_OK);
        messengerLog.log2db(LOG_SEND_OK, message.getDatabaseId(), address);
        LOG.info("Sent message {} to {}", message.getMessageId(), address);
        return new SendToListenerResult(SendToListenerResult.Result.MSG_SUCCESSFULLY_SENT, "sent to " + address);
    }

    /**
     * Writes the error log row, logs a warning and builds the result, so each failure path only
     * has to name its outcome and details.
     */
    private SendToListenerResult failed(XpMessage message, SendToListenerResult.Result result, String details) {
        messengerLog.log2db(LOG_SEND_ERROR, message.getDatabaseId(), details);
        LOG.warn("Could not send message {}: {}", message.getMessageId(), details);
        return new SendToListenerResult(result, details);
    }
}
