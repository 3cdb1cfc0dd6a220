/*
 * A checked exception that carries a numeric error code next to its text. The code is fixed at
 * construction and read back through getErrorCode.
 */
package de.seldadex.xmlpipe.messenger.database;

/**
 * A failed database operation, with the messenger's error code (130xx).
 */
public class DbException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public DbException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
