/*
 * Checked IOException subtype that always takes a message, optionally with a cause.
 */
package jxbrowser.util;

import java.io.IOException;

public class JxBrowserFailedException extends IOException {

    public JxBrowserFailedException(String message) {
       super(message);

    }

    public JxBrowserFailedException(String message, Throwable cause) {
       super(message, cause);
    }

}
