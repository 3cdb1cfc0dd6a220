/*
 * Holds what one WebDAV request to the partner registry returned. Lombok's @Data generates
 * getters, setters, equals, hashCode and toString for the five fields.
 */
package de.seldadex.xmlpipe.registry.client;

import java.util.Map;

import lombok.Data;

/**
 * The answer of the partner registry to one WebDAV request: whether it failed or was refused for
 * authorization, its text, its body and its headers.
 */
@Data
public class WebDAVResponse {

    private boolean authorizationFailed;
    private boolean failed;
    private String responseText;
    private byte[] responseMessage;
    private Map<String, String> mimeHeaders;
}
