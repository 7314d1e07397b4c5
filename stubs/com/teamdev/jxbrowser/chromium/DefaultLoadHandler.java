// Stand-in for the Chromium engine library, which no registry serves here: lets every load go on.
package com.teamdev.jxbrowser.chromium;

public class DefaultLoadHandler {
    /**
     * @return true to cancel the load
     */
    public boolean onLoad(LoadParams params) {
        return false;
    }
}
