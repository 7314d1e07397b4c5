/*
 * Command run against a browser, with a default that logs state errors instead of throwing.
 */
package jxbrowser.api;

import jxbrowser.impl.JxBrowser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface BrowserAction {

    Logger LOG = LoggerFactory.getLogger(BrowserAction.class);

    void execute(JxBrowser browser);

    /**
     * Only IllegalStateException is caught and logged; any other exception still reaches the
     * caller.
     */
    default void safeExecute(JxBrowser browser) {
        try {
            execute(browser);
        } catch (IllegalStateException e) {
            LOG.error(e.getMessage(), e);
        }
    }

}
