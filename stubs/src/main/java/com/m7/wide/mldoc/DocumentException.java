package com.m7.wide.mldoc;

/**
 * Stand-in for the host IDE's DocumentException: a document could not be read or parsed.
 */
public class DocumentException extends Exception {
    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
