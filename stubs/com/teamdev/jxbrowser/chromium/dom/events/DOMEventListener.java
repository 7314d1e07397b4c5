// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium.dom.events;

public interface DOMEventListener {
    void handleEvent(DOMEventType type);
}
