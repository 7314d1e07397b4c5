// Stand-in for the Chromium engine library, which no registry serves here: the page as jsoup parsed it.
package com.teamdev.jxbrowser.chromium.dom;

import org.jsoup.nodes.Document;

public class DOMDocument {
    private final DOMElement documentElement;

    public DOMDocument(Document document) {
        this.documentElement = new DOMElement(document.child(0));
    }

    public DOMElement getDocumentElement() {
        return documentElement;
    }
}
