package jxbrowser;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserContextParams;
import com.teamdev.jxbrowser.chromium.BrowserType;

import jxbrowser.impl.JxBrowser;

/**
 * What a caller does: shows a page, reads its title and finds its elements. Run: mvn -B -q test-compile exec:java
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Browser browser = new Browser(BrowserType.LIGHTWEIGHT, new BrowserContext(new BrowserContextParams("profile")));
        JxBrowser jxBrowser = new JxBrowser(browser);
        // Returns once the page is shown, so the reads below see it.
        jxBrowser.setHtmlBlocked("<html><head><title>Groceries</title></head><body><h1 id=\"heading\">To buy</h1>"
                + "<ul><li>Milk</li><li>Bread</li><li>Eggs</li></ul></body></html>");
        System.out.println("title: " + jxBrowser.getTitle());
        System.out.println("heading: " + jxBrowser.byId("heading").getTextContent());
        // Prints 3, one per li element.
        System.out.println("items: " + jxBrowser.byTag("li").size());
        jxBrowser.dispose();
    }
}
