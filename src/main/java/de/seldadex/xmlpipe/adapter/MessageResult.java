/*
 * Holds an adapter's answer to a delivered message as an immutable pair of status code and
 * description; toString joins them with one space, so 202 and "queued" give "202 queued".
 */
package de.seldadex.xmlpipe.adapter;

/**
 * An adapter's answer to a delivered message: a status code (HTTP style, 2xx = taken) and the
 * adapter's description.
 */
public class MessageResult {

    private final int code;
    private final String description;

    public MessageResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return code + " " + description;
    }
}
