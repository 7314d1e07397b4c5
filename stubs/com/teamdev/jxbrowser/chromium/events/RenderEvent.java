// Stand-in for the Chromium engine library, which no registry serves here: how a page's renderer ended.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class RenderEvent {
    private final Browser browser;
    private final int errorCode;
    private final String terminationStatus;

    public RenderEvent(Browser browser, int errorCode, String terminationStatus) {
        this.browser = browser;
        this.errorCode = errorCode;
        this.terminationStatus = terminationStatus;
    }

    public Browser getBrowser() {
        return browser;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getTerminationStatus() {
        return terminationStatus;
    }
}
