// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public interface ScriptContextListener {
    /**
     * Called when a new page of the browser has a new script context.
     */
    void onScriptContextCreated(Browser browser);
}
