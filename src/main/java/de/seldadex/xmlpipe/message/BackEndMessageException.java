/*
 * Checked exception wrapping the JAXB or I/O cause of a failed envelope build or write.
 */
package de.seldadex.xmlpipe.message;

/**
 * A message's back-end envelope could not be built or written.
 */
public class BackEndMessageException extends Exception {

    private static final long serialVersionUID = 1L;

    public BackEndMessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
