/*
 * Stand-in for the maker's licensing library (de.seldadex.activation), which cannot be had here.
 */
package de.seldadex.activation;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request for an activation: the installation's identifier and public key, its name and the
 * product's own entries. {@link #toByteArray()} gives it as "name=value" lines in UTF-8.
 */
public class ActivationRequest {

    private final Map<String, String> entries = new LinkedHashMap<>();

    public ActivationRequest(String installationId, PublicKey publicKey, String installationName,
            Map<String, String> extensions) {
        entries.put("installationId", installationId);
        entries.put("installationName", installationName == null ? "" : installationName);
        entries.put("publicKey", Base64.getEncoder().encodeToString(publicKey.getEncoded()));
        entries.putAll(extensions);
    }

    public byte[] toByteArray() {
        StringBuilder text = new StringBuilder();
        entries.forEach((name, value) -> text.append(name).append('=').append(value).append('\n'));
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
