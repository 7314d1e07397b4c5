// Stand-in for the Chromium engine library, which no registry serves here: the version of the stand-in engine.
package com.teamdev.jxbrowser.chromium.internal;

public class ChromiumBuild {
    public static String version() {
        return "0.0-stand-in";
    }
}
