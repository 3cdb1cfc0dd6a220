/*
 * AES key sizes and modes available for encrypting AS4 messages.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4.data;

/**
 * AS4 message encryption algorithms.
 */
public enum EncryptionAlgorithm {
	AES128_CBC, AES256_CBC, AES128_GCM, AES256_GCM
}
