/*
 * Declares forward and backward text search over a browser's page.
 */
package jxbrowser.api;

import jxbrowser.impl.JxBrowserSearchParams;

public interface BrowserSearch {

    void findNext(JxBrowserSearchParams params);

    void findPrevious(JxBrowserSearchParams params);

}
