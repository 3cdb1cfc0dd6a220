/*
 * Stand-in for the maker's licensing library (de.seldadex.activation), which cannot be had here.
 */
package de.seldadex.activation;

import java.util.Map;

/**
 * Implemented by the product: adds the product's own entries to an activation request.
 */
public interface IRequestExtensionBuilder {

    /**
     * @return the entries to add to the request, by name
     */
    Map<String, String> buildExtensions();
}
