// Stand-in for the Chromium engine library, which no registry serves here: the stand-in has no frames, so every load is of the main frame.
package com.teamdev.jxbrowser.chromium.events;

public class FailLoadingEvent {
    private final boolean mainFrame;

    public FailLoadingEvent(boolean mainFrame) {
        this.mainFrame = mainFrame;
    }

    public boolean isMainFrame() {
        return mainFrame;
    }
}
