/*
 * A checked exception that carries the adapter's answer for any status that is neither 2xx nor one
 * of the reject or retry codes.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.adapter.MessageResult;

/**
 * The adapter took the message but could not process it, and said why in its own words.
 */
public class AdapterCustomException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the result is not serialized and is null after deserialization; the message
     * text still holds it.
     */
    private final transient MessageResult result;

    public AdapterCustomException(MessageResult result) {
        super(result.toString());
        this.result = result;
    }

    public MessageResult getResult() {
        return result;
    }
}
