/*
 * Enumerates the system events with fixed numeric ids and maps an id back to its constant.
 */
package de.seldadex.xmlpipe.config;

import java.util.Arrays;

/**
 * System events a receiver can be notified of, by their id.
 */
public enum SystemEvent {
    MESSENGER_STARTED(1),
    MESSENGER_STOPPED(2),
    LICENSE_EXPIRES(3),
    CERTIFICATE_EXPIRES(4),
    DATABASE_ERROR(5);

    /**
     * A fixed number per event, independent of declaration order or ordinal.
     */
    private final int id;

    SystemEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static SystemEvent getSystemEvent(Integer id) {
        // A linear search over values(). An unknown id throws IllegalArgumentException, and a null
        // id throws NullPointerException when it is unboxed in the comparison.
        return Arrays.stream(values()).filter(e -> e.id == id).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown system event " + id));
    }
}
