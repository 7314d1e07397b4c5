// Stand-in for the Chromium engine library, which no registry serves here: the bytes a response brought.
package com.teamdev.jxbrowser.chromium;

public class DataReceivedParams {
    private final String url;
    private final String mimeType;
    private final byte[] data;

    public DataReceivedParams(String url, String mimeType, byte[] data) {
        this.url = url;
        this.mimeType = mimeType;
        this.data = data;
    }

    public String getURL() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data;
    }
}
