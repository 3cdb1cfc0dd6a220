/*
 * Signature algorithms for payloads: plain RSA or RSA-PSS.
 */
package de.callalor.xmlpipe.rest.cpa.processing.data;

/**
 * Payload signature encryption algorithms.
 */
public enum SignatureEncryptionAlgorithm {
	RSA, RSA_PSS
}
