// Stand-in for the Chromium engine library, which no registry serves here: there is no window to show a popup in, so none is shown.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.PopupContainer;
import com.teamdev.jxbrowser.chromium.PopupHandler;
import com.teamdev.jxbrowser.chromium.PopupParams;

public class DefaultPopupHandler implements PopupHandler {
    @Override
    public PopupContainer handlePopup(PopupParams params) {
        // The library's own handler opens each popup in a new window.
        return null;
    }
}
