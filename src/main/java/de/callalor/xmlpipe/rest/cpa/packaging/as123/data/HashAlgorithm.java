/*
 * The constant names are also used to build signature names in
 * SignatureEncryptionAlgorithm.asOptionValue.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123.data;

/**
 * AS1/AS2/AS3 hash (MIC) algorithms.
 */
public enum HashAlgorithm {
	MD5, SHA1, SHA256, SHA384, SHA512
}
