// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium;

public class PopupParams {
    private final String url;

    public PopupParams(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
