// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMNode;

public class XPathResult {
    private final DOMNode singleNode;

    public XPathResult(DOMNode singleNode) {
        this.singleNode = singleNode;
    }

    public DOMNode getSingleNode() {
        return singleNode;
    }
}
