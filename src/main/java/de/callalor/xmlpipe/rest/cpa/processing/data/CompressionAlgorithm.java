/*
 * Algorithms a payload's compression can be configured with.
 */
package de.callalor.xmlpipe.rest.cpa.processing.data;

/**
 * Payload compression algorithms.
 */
public enum CompressionAlgorithm {
	ZLIB, GZIP
}
