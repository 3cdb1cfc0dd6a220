/*
 * Maps a value object to its DTO in one direction.
 */
package de.callalor.xmlpipe.rest;

/**
 * Creates a DTO of type D from a value object of type V.
 */
public interface IDtoCreateFactory<D, V> {

    D create(V valueObject);
}
