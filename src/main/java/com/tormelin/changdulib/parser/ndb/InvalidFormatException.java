package com.tormelin.changdulib.parser.ndb;

import java.io.IOException;

/**
 * Thrown when a book file holds data its format does not allow.
 */
public class InvalidFormatException extends RuntimeException {

    public InvalidFormatException() {
        super();
    }

    public InvalidFormatException(String message) {
        super(message);
    }
}
