// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium;

public enum BrowserType {
    LIGHTWEIGHT
}
