/*
 * Implements BrowserSearch on an engine Browser by passing the params' text to findText, with true
 * for the next match and false for the previous one.
 */
package jxbrowser.impl;

import com.teamdev.jxbrowser.chromium.Browser;

import jxbrowser.api.BrowserSearch;

import org.jetbrains.annotations.NotNull;

public class JxBrowserSearch implements BrowserSearch {

  @NotNull
  private final Browser browser;

  public JxBrowserSearch(@NotNull Browser browser) {
    this.browser = browser;
  }

  @Override
  public void findNext(@NotNull JxBrowserSearchParams params) {
    browser.findText(params.getText(), true);
  }

  @Override
  public void findPrevious(@NotNull JxBrowserSearchParams params) {
    browser.findText(params.getText(), false);
  }
}
