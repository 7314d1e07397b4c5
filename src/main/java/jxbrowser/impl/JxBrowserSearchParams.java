/*
 * Holds the text to search for, fixed when constructed and read by JxBrowserSearch for each
 * search.
 */
package jxbrowser.impl;

import org.jetbrains.annotations.NotNull;

public class JxBrowserSearchParams {

  @NotNull
  private final String text;

  public JxBrowserSearchParams(@NotNull String text) {
    this.text = text;
  }

  @NotNull
  public String getText() {
    return text;
  }
}
