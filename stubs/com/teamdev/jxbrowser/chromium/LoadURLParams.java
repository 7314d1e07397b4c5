// Stand-in for the Chromium engine library, which no registry serves here: a URL, and the data to post to it, or null.
package com.teamdev.jxbrowser.chromium;

public class LoadURLParams {
    final String url;
    final String postData;

    public LoadURLParams(String url, String postData) {
        this.url = url;
        this.postData = postData;
    }
}
