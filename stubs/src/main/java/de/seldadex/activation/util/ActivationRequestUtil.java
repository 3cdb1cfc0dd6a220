/*
 * Stand-in for the maker's licensing library (de.seldadex.activation), which cannot be had here.
 * It does NOT encrypt: encryptActivationRequest hands the request on as plain bytes. The Base64
 * encoding is real.
 */
package de.seldadex.activation.util;

import de.seldadex.activation.ActivationRequest;

import java.util.Base64;

/**
 * Turns an activation request into the text an operator carries to the licence server.
 */
public final class ActivationRequestUtil {

    private ActivationRequestUtil() {
    }

    /**
     * In this stand-in: the request's bytes, not encrypted.
     */
    public static byte[] encryptActivationRequest(ActivationRequest request) {
        return request.toByteArray();
    }

    public static String encodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
