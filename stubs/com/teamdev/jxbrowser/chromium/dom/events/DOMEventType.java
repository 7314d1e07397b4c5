// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium.dom.events;

public class DOMEventType {
    private final String name;

    public DOMEventType(String name) {
        this.name = name;
    }
}
