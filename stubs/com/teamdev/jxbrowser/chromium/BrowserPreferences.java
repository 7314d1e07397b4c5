// Stand-in for the Chromium engine library, which no registry serves here: preferences are kept, not applied; the switches and variables go to the engine process.
package com.teamdev.jxbrowser.chromium;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserPreferences {
    private static final Map<String, String> chromiumVariables = new HashMap<>();
    private static List<String> chromiumSwitches = List.of();
    private WebRTCIPHandlingPolicy webRTCIPHandlingPolicy;
    private boolean javaScriptEnabled;
    private boolean loadsImagesAutomatically;
    private boolean imagesEnabled;
    private boolean pluginsEnabled;
    private boolean localStorageEnabled;
    private boolean databasesEnabled;
    private boolean applicationCacheEnabled;

    public static Map<String, String> getChromiumVariables() {
        return chromiumVariables;
    }

    public static List<String> getChromiumSwitches() {
        return chromiumSwitches;
    }

    public static void setChromiumSwitches(String... switches) {
        chromiumSwitches = Arrays.asList(switches);
    }

    public void setWebRTCIPHandlingPolicy(WebRTCIPHandlingPolicy policy) {
        this.webRTCIPHandlingPolicy = policy;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        this.javaScriptEnabled = enabled;
    }

    public void setLoadsImagesAutomatically(boolean enabled) {
        this.loadsImagesAutomatically = enabled;
    }

    public void setImagesEnabled(boolean enabled) {
        this.imagesEnabled = enabled;
    }

    public void setPluginsEnabled(boolean enabled) {
        this.pluginsEnabled = enabled;
    }

    public void setLocalStorageEnabled(boolean enabled) {
        this.localStorageEnabled = enabled;
    }

    public void setDatabasesEnabled(boolean enabled) {
        this.databasesEnabled = enabled;
    }

    public void setApplicationCacheEnabled(boolean enabled) {
        this.applicationCacheEnabled = enabled;
    }
}
