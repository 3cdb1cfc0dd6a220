/*
 * Formats of payload encryption: S/MIME or XML Encryption.
 */
package de.callalor.xmlpipe.rest.cpa.processing.data;

/**
 * Formats of encrypted payloads.
 */
public enum EncryptionFormat {
	SMIME, XML_ENCRYPTION
}
