// Stand-in for the Chromium engine library, which no registry serves here: a node of the page as jsoup parsed it.
package com.teamdev.jxbrowser.chromium.dom;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class DOMNode {
    private final Node node;

    DOMNode(Node node) {
        this.node = node;
    }

    static DOMNode of(Node node) {
        return node instanceof Element ? new DOMElement((Element) node) : new DOMNode(node);
    }

    public String getTextContent() {
        return node instanceof Element ? ((Element) node).wholeText() : node.nodeValue();
    }
}
