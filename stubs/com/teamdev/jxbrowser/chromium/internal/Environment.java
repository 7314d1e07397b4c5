// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium.internal;

public class Environment {
    public static boolean isMac() {
        return System.getProperty("os.name").startsWith("Mac");
    }
}
