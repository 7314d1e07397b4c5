/*
 * Checks what JxBrowser reads from a loaded page and how it looks up elements. It also covers
 * creating a browser before initialization, restoring the user agent, shutting down, history and
 * safeExecute. Each test starts from a fresh browser showing PAGE; newBrowser is shared with the
 * other test classes.
 */
package jxbrowser.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserContextParams;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.dom.By;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jxbrowser.api.BrowserAction;
import jxbrowser.util.CannotFindElementException;
import jxbrowser.util.JxBrowserNotInitializedException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JxBrowserTest {
  /**
   * Two li elements with class "item", the first with id "first", and one input named "q"; the
   * counts asserted below rest on this.
   */
  static final String PAGE = "<html><head><title>Shop</title></head><body><ul>"
      + "<li id=\"first\" class=\"item\">Apple</li><li class=\"item\">Pear</li></ul>"
      + "<input name=\"q\"></body></html>";

  private Browser browser;
  private JxBrowser jxBrowser;

  static Browser newBrowser() {
    return new Browser(BrowserType.LIGHTWEIGHT, new BrowserContext(new BrowserContextParams("profile")));
  }

  @BeforeEach
  void setUp() throws InterruptedException {
    browser = newBrowser();
    jxBrowser = new JxBrowser(browser);
    jxBrowser.setHtmlBlocked(PAGE);
  }

  @AfterEach
  void tearDown() {
    if (!jxBrowser.isDisposed()) {
      jxBrowser.dispose();
    }
  }

  @Test
  void showsHtmlAndTitle() {
    // The HTML comes back exactly as it was loaded.
    assertEquals(PAGE, jxBrowser.getHtml());
    assertEquals("Shop", jxBrowser.getTitle());
  }

  @Test
  void findsWhatThePageHolds() throws InterruptedException {
    assertEquals("Apple", jxBrowser.byId("first").getTextContent());
    assertEquals(2, jxBrowser.byTag("li").size());
    assertEquals(1, jxBrowser.byName("q").size());
    assertEquals(2, jxBrowser.byClass("item").size());
    // Matches come in document order, so index 1 is "Pear".
    assertEquals("Pear", jxBrowser.findElements(By.tagName("li")).get(1).getTextContent());
    // The first match is returned when several elements have the class.
    assertEquals("Apple", jxBrowser.findElement(By.className("item")).getTextContent());
  }

  @Test
  void missingIdEndsInExceptionNamingIt() {
    CannotFindElementException e = assertThrows(CannotFindElementException.class, () -> jxBrowser.byId("absent"));
    assertTrue(e.getMessage().contains("absent"));
  }

  @Test
  void createBrowserBeforeInitializeFails() throws Exception {
    // Without initialization, the blocking form throws a RuntimeException whose cause is
    // JxBrowserNotInitializedException. The callback form reports the same exception through
    // browserCreationFailed.
    RuntimeException e = assertThrows(RuntimeException.class, JxBrowserUtils::createBrowser);
    assertInstanceOf(JxBrowserNotInitializedException.class, e.getCause());

    CompletableFuture<Throwable> failure = new CompletableFuture<>();
    JxBrowserUtils.createBrowser(new JxBrowserCreationCallback() {
      @Override
      public void browserCreated(JxBrowser browser) {
        // Completing with null makes the assertion below fail if a browser is created after all.
        failure.complete(null);
      }

      @Override
      public void browserCreationFailed(Throwable cause) {
        failure.complete(cause);
      }
    });
    assertInstanceOf(JxBrowserNotInitializedException.class, failure.get(10, TimeUnit.SECONDS));
  }

  @Test
  void emptyUserAgentRestoresTheFirst() {
    String first = browser.getUserAgent();
    jxBrowser.setUserAgent("robot/1.0");
    assertEquals("robot/1.0", browser.getUserAgent());
    // An empty string restores the user agent the browser started with.
    jxBrowser.setUserAgent("");
    assertEquals(first, browser.getUserAgent());
  }

  @Test
  void shutDownDisposesEveryBrowser() {
    JxBrowser other = new JxBrowser(newBrowser());
    // Disposes every JxBrowser made so far, including the one from setUp; this is why tearDown
    // checks isDisposed.
    JxBrowserUtils.shutDown();
    assertTrue(jxBrowser.isDisposed());
    assertTrue(other.isDisposed());
  }

  @Test
  void historyKeepsEachUrlOnceInOrder() {
    JxBrowserHistory history = JxBrowserHistory.getInstance();
    history.addUrl("http://a/");
    history.addUrl("http://b/");
    history.addUrl("http://a/");
    assertEquals(List.of("http://a/", "http://b/"), List.copyOf(history.getAllHistory()));
  }

  @Test
  void safeExecuteLogsOnlyIllegalState() {
    // Standard error is captured, then restored in finally even if safeExecute throws.
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));
    try {
      ((BrowserAction) b -> {
        throw new IllegalStateException("browser gone");
      }).safeExecute(jxBrowser);
    } finally {
      System.setErr(err);
    }
    assertTrue(log.toString().contains("browser gone"));
    BrowserAction broken = b -> {
      throw new IllegalArgumentException();
    };
    assertThrows(IllegalArgumentException.class, () -> broken.safeExecute(jxBrowser));
  }
}
