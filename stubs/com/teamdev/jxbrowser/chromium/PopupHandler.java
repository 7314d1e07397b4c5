// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium;

public interface PopupHandler {
    /**
     * @return where the popup's browser goes, or null to show no popup
     */
    PopupContainer handlePopup(PopupParams params);
}
