/*
 * Runs scripts, dialogs, popups, console output, find, zoom, key events and editor commands
 * against a fresh browser showing PAGE. The browser is disposed after each test.
 */
package jxbrowser.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserKeyEvent;
import com.teamdev.jxbrowser.chromium.BrowserKeyEvent.KeyEventType;
import com.teamdev.jxbrowser.chromium.EditorCommand;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JxBrowserScriptTest {
  /**
   * Holds three matches of "cat" that differ only in case, for the find test.
   */
  private static final String PAGE = "<html><body><p>cat Cat CAT</p></body></html>";
  private Browser browser;
  private JxBrowser jxBrowser;

  @BeforeEach
  void setUp() throws InterruptedException {
    browser = JxBrowserTest.newBrowser();
    jxBrowser = new JxBrowser(browser);
    jxBrowser.setHtmlBlocked(PAGE);
  }

  @AfterEach
  void tearDown() {
    jxBrowser.dispose();
  }

  @Test
  void returnsStringsAndNumbersAsStrings() {
    // Numbers come back as text: 6 * 7 gives "42".
    assertEquals("ab", jxBrowser.executeJavaScriptReturnString("'a' + 'b'"));
    assertEquals("42", jxBrowser.executeJavaScriptReturnString("6 * 7"));
  }

  @Test
  void silentDialogHandlerCancels() {
    // The default dialog handling cancels: confirm gives false and prompt gives null, while alert
    // returns without blocking.
    assertEquals("false null", jxBrowser.executeJavaScriptReturnString(
        "alert('hi'); confirm('sure?') + ' ' + prompt('name?', 'Ann')"));
  }

  @Test
  void popupHandlerIsAskedForTheUrl() {
    List<String> urls = new CopyOnWriteArrayList<>();
    jxBrowser.setPopupHandler(params -> {
      urls.add(params.getURL());
      // Returning null offers no popup container, so only the requested URL, unresolved, is
      // recorded.
      return null;
    });
    jxBrowser.executeJavaScript("open('popup.html')");
    assertEquals(List.of("popup.html"), urls);
  }

  @Test
  void consoleListenerGetsTheMessage() {
    List<String> messages = new CopyOnWriteArrayList<>();
    jxBrowser.addConsoleListener(messages::add);
    jxBrowser.executeJavaScript("console.log('ready', 1)");
    // Arguments are joined by a space: 'ready' and 1 give "ready 1".
    assertEquals(List.of("ready 1"), messages);
  }

  @Test
  void findsNextAndPrevious() {
    JxBrowserSearchParams cat = new JxBrowserSearchParams("cat");
    // Case is ignored: the first search selects "cat" at 0 and the second "Cat" at 4. Going back
    // from 4 searches before index 3 and finds "cat" at 0 again.
    jxBrowser.findNext(cat);
    assertEquals("cat", jxBrowser.getSelectedHtml());
    jxBrowser.findNext(cat);
    assertEquals("Cat", jxBrowser.getSelectedHtml());
    jxBrowser.findPrevious(cat);
    assertEquals("cat", jxBrowser.getSelectedHtml());
  }

  @Test
  void zoomsWhenContentLoaded() throws InterruptedException {
    // The zoom is added when content loads, not at this call, so the page is loaded again before
    // the level is read.
    jxBrowser.addZoomLevelWhenContentLoaded(1.5);
    jxBrowser.setHtmlBlocked(PAGE);
    assertEquals(2.5, browser.getZoomLevel());
    jxBrowser.addZoomLevelWhenContentLoaded(5);
    jxBrowser.setHtmlBlocked(PAGE);
    assertEquals(10, browser.getZoomLevel());
  }

  @Test
  void ctrlKeyIsPressedTypedAndReleased() {
    // Per the assertions, one call sends pressed, typed and released events, each with Ctrl held.
    jxBrowser.forwardCtrlKeyEvent(BrowserKeyEvent.KeyCode.VK_A);
    List<BrowserKeyEvent> events = browser.getKeyEvents();
    assertEquals(List.of(KeyEventType.PRESSED, KeyEventType.TYPED, KeyEventType.RELEASED),
        events.stream().map(BrowserKeyEvent::getType).collect(Collectors.toList()));
    assertTrue(events.stream().allMatch(event -> event.getKeyModifiers().isControlDown()));
  }

  @Test
  void scrollToEndSendsTheCommand() {
    jxBrowser.scrollToEnd();
    // The Browser used here records commands instead of running them, so the list shows exactly
    // what was sent.
    assertEquals(List.of(EditorCommand.SCROLL_TO_END_OF_DOCUMENT), browser.getExecutedCommands());
  }

  @Test
  void javascriptReadyOnQuietPage() {
    // Runs on a separate thread and fails if waitJavascriptReady has not returned within 4
    // seconds.
    assertTimeoutPreemptively(Duration.ofSeconds(4), () -> jxBrowser.waitJavascriptReady());
  }
}
