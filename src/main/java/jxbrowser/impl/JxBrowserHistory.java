/*
 * Lazy singleton holding visited URLs once each, in order of first visit.
 */
package jxbrowser.impl;

import java.util.Collection;
import java.util.LinkedHashSet;

public final class JxBrowserHistory {

  private JxBrowserHistory() {
  }

  public static JxBrowserHistory getInstance() {
    return JxBrowserHistory.Holder.INSTANCE;
  }

  private static class Holder {
    private static final JxBrowserHistory INSTANCE = new JxBrowserHistory();
  }

  /**
   * LinkedHashSet ignores duplicates and keeps insertion order; getAllHistory returns this live
   * set, not a copy.
   */
  private Collection<String> urls = new LinkedHashSet<>();

  public Collection<String> getAllHistory() {
    return urls;
  }

  public void addUrl(String url) {
    this.urls.add(url);
  }
}
