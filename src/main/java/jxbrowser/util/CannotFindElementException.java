/*
 * Unchecked exception with optional message and cause, so throwers need not declare it and callers
 * need not catch it.
 */
package jxbrowser.util;

public class CannotFindElementException extends RuntimeException {

    public CannotFindElementException() {
        super();
    }

    public CannotFindElementException(String message) {
        super(message);
    }

    public CannotFindElementException(String message, Throwable cause) {
        super(message, cause);
    }

}
