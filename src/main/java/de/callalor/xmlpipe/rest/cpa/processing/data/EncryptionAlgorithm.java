/*
 * Payload content ciphers; unlike the AS4 set, these include triple DES and 192-bit AES.
 */
package de.callalor.xmlpipe.rest.cpa.processing.data;

/**
 * Payload content encryption algorithms.
 */
public enum EncryptionAlgorithm {
	TRIPLE_DES, AES128_CBC, AES192_CBC, AES256_CBC, AES128_GCM, AES192_GCM, AES256_GCM
}
