/*
 * Receives the outcome of creating a browser: either the new JxBrowser or the cause of the
 * failure.
 */
package jxbrowser.impl;

public interface JxBrowserCreationCallback {

  void browserCreated(JxBrowser browser);

  void browserCreationFailed(Throwable e);

}
