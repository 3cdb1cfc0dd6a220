/*
 * Hash algorithms for payload signatures, from SHA-1 up to SHA-512.
 */
package de.callalor.xmlpipe.rest.cpa.processing.data;

/**
 * Payload signature hash algorithms.
 */
public enum HashAlgorithm {
	SHA1, SHA256, SHA384, SHA512
}
