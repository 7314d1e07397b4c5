// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium;

import java.awt.Rectangle;

public interface PopupContainer {
    void insertBrowser(Browser browser, Rectangle bounds);
}
