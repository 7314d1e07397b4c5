// Stand-in for the Chromium engine library, which no registry serves here: HTML and the URL it shows under.
package com.teamdev.jxbrowser.chromium;

public class LoadHTMLParams {
    final String html;
    final String url;

    public LoadHTMLParams(String html, String url) {
        this.html = html;
        this.url = url;
    }
}
