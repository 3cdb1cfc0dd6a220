/*
 * Adds the reverse direction, from the DTO back to its value object.
 */
package de.callalor.xmlpipe.rest;

/**
 * Creates a DTO of type D from a value object of type V and parses it back.
 */
public interface IDtoFactory<D, V> extends IDtoCreateFactory<D, V> {

    V parse(D valueObject);
}
