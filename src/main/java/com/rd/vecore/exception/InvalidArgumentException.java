/*
 * A checked exception, so callers of the filter-change methods must catch or declare it.
 */
package com.rd.vecore.exception;

/**
 * A value given to the video code that it cannot use.
 */
public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
