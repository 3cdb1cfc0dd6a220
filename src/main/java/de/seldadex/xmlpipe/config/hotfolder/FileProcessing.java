/*
 * Names the two ways a hot folder takes a file into its work folder and maps each one to the
 * string used in the adapter configuration.
 */
package de.seldadex.xmlpipe.config.hotfolder;

/**
 * What a hot folder does with a file it has taken from its outbox: move it into its work folder,
 * or copy it there and delete the original.
 */
public enum FileProcessing {

    MOVE("move"),
    COPY_AND_DELETE("copyAndDelete");

    private final String value;

    FileProcessing(String value) {
        this.value = value;
    }

    /** The name of the constant in the adapter configuration file. */
    public String value() {
        return value;
    }

    /**
     * An exact, case-sensitive match on the stored string. For example, copyAndDelete gives
     * COPY_AND_DELETE, but COPY_AND_DELETE throws IllegalArgumentException with the value as its
     * message. A null value finds no match and throws as well.
     */
    public static FileProcessing fromValue(String value) {
        for (FileProcessing processing : values()) {
            if (processing.value.equals(value)) {
                return processing;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
