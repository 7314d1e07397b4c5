/*
 * Value key pairing a data directory name with a browser configuration, compared by both.
 */
package jxbrowser.impl;

import jxbrowser.util.JxBrowserConfiguration;

public class JxBrowserId {

  private final String dataDir;
  private final JxBrowserConfiguration browserConfiguration;

  public static boolean flag;

  public JxBrowserId(String dataDir, JxBrowserConfiguration browserConfiguration) {
    this.dataDir = dataDir;
    this.browserConfiguration = browserConfiguration;
  }

  public String getDataDir() {
    return dataDir;
  }

  public JxBrowserConfiguration getBrowserConfiguration() {
    return browserConfiguration;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JxBrowserId)) return false;
    JxBrowserId that = (JxBrowserId) o;
    // Both instances need non-null dataDir and configuration, since equals and hashCode call
    // methods on them directly.
    if (!dataDir.equals(that.dataDir)) return false;
    return browserConfiguration.equals(that.browserConfiguration);
  }

  @Override
  public int hashCode() {
    // Standard 31-multiplier combination, e.g. hashes 2 and 5 give 31*2+5 = 67.
    int result = dataDir.hashCode();
    result = 31 * result + browserConfiguration.hashCode();
    return result;
  }

}
