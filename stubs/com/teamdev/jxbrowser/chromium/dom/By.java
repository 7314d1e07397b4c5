// Stand-in for the Chromium engine library, which no registry serves here: how to find elements.
package com.teamdev.jxbrowser.chromium.dom;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class By {
    private final String type;
    private final String value;

    private By(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public static By id(String id) {
        return new By("id", id);
    }

    public static By tagName(String tagName) {
        return new By("tagName", tagName);
    }

    public static By name(String name) {
        return new By("name", name);
    }

    public static By className(String className) {
        return new By("className", className);
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * Each jsoup lookup here also matches the root element itself, which DOM queries on an element
     * leave out.
     */
    Elements find(Element root) {
        switch (type) {
            case "tagName":
                return root.getElementsByTag(value);
            case "className":
                return root.getElementsByClass(value);
            default:
                return root.getElementsByAttributeValue(type, value);
        }
    }
}
