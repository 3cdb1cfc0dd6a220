/*
 * Stand-in for the maker's licensing library (de.seldadex.activation), which cannot be had here.
 */
package de.seldadex.activation;

/**
 * Implemented by the product: the library asks it before it accepts an activation whether the
 * product is in a state that allows the import.
 */
public interface IProductStateChecker {

    /**
     * @throws ActivationException if the product's state does not allow an import
     */
    void checkProductState() throws ActivationException;
}
