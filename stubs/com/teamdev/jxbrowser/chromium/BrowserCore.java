// Stand-in for the Chromium engine library, which no registry serves here: there is no native core to load.
package com.teamdev.jxbrowser.chromium;

public class BrowserCore {
    public static void initialize() {
    }
}
