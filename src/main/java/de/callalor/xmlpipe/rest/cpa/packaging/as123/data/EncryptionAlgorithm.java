/*
 * JSON carries these constants by name, so renaming one changes the API.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123.data;

/**
 * AS1/AS2/AS3 message encryption algorithms.
 */
public enum EncryptionAlgorithm {
	TRIPLE_DES, AES128, AES192, AES256
}
