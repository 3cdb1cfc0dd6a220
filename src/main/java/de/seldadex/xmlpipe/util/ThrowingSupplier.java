/*
 * Lets code that throws checked exceptions be passed where a java.util.function.Supplier is
 * needed.
 */
package de.seldadex.xmlpipe.util;

import java.util.function.Supplier;

/**
 * A supplier that may throw a checked exception.
 */
@FunctionalInterface
public interface ThrowingSupplier<T, E extends Exception> {

    T get() throws E;

    /**
     * A plain supplier that rethrows a checked exception of the given one unchecked.
     */
    static <T> Supplier<T> unchecked(ThrowingSupplier<T, ?> supplier) {
        // Runtime exceptions pass through unchanged; any other exception is wrapped in
        // IllegalStateException with the original as its cause.
        return () -> {
            try {
                return supplier.get();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }
}
