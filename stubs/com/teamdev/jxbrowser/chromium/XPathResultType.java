// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium;

public enum XPathResultType {
    FIRST_ORDERED_NODE_TYPE
}
