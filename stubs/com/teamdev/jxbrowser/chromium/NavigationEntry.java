// Stand-in for the Chromium engine library, which no registry serves here: a page in the back/forward list.
package com.teamdev.jxbrowser.chromium;

public class NavigationEntry {
    private final String url;
    final String html;

    NavigationEntry(String url, String html) {
        this.url = url;
        this.html = html;
    }

    public String getURL() {
        return url;
    }
}
