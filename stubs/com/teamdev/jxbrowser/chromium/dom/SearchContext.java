// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium.dom;

import com.teamdev.jxbrowser.chromium.XPathResult;
import com.teamdev.jxbrowser.chromium.XPathResultType;

import java.util.List;

public interface SearchContext {
    /**
     * @return the first element found, or null
     */
    DOMElement findElement(By by);

    List<DOMElement> findElements(By by);

    XPathResult evaluate(String expression, XPathResultType type);
}
