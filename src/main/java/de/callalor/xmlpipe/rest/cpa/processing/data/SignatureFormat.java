/*
 * Formats of payload signatures: S/MIME or XML Signature.
 */
package de.callalor.xmlpipe.rest.cpa.processing.data;

/**
 * Formats of signed payloads.
 */
public enum SignatureFormat {
	SMIME, XML_SIGNATURE
}
