/*
 * Drives JxBrowser through real HTTP loads covering history, load timeouts, URL refusal, data
 * receivers, downloads, recovery from a crashed renderer and saving. Each test gets a fresh
 * JxBrowser from setUp. The static requests map counts hits per path across all tests and is never
 * cleared, so count assertions only use paths that a single test requests.
 */
package jxbrowser.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Loads pages that the test serves on 127.0.0.1: "/slow" answers late, "*.bin" is a file, any other path
// is a page titled with the path.
class JxBrowserLoadTest {
  /**
   * Maps each request path to its hit count; it is concurrent because the server handles requests
   * on pool threads.
   */
  private static final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
  private static HttpServer server;
  private JxBrowser jxBrowser;

  @BeforeAll
  static void startServer() throws IOException {
    // Port 0 lets the system pick a free port, and url() reads it back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      // Counted before the delay, so a /slow request is counted even when the client has already
      // given up.
      requests.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
      if (path.equals("/slow")) {
        try {
          // Two seconds, well beyond the 200 ms limit that lateAnswerTimesOut allows.
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      boolean file = path.endsWith(".bin");
      // The title is the path itself, so loading "/one" gives the title "/one".
      byte[] body = (file ? "binary data" : "<html><head><title>" + path + "</title></head></html>").getBytes();
      exchange.getResponseHeaders().set("Content-Type", file ? "application/octet-stream" : "text/html");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    // A cached pool keeps a sleeping /slow request from holding up later requests.
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
  }

  @AfterAll
  static void stopServer() {
    server.stop(0);
  }

  private static String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  @BeforeEach
  void setUp() {
    jxBrowser = new JxBrowser(JxBrowserTest.newBrowser());
  }

  @AfterEach
  void tearDown() {
    // Skips tests that already disposed the browser.
    if (!jxBrowser.isDisposed()) {
      jxBrowser.dispose();
    }
  }

  @Test
  void goesBackAndForward() throws InterruptedException {
    jxBrowser.loadBlocked(url("/one"));
    jxBrowser.loadBlocked(url("/two"));
    // In the Browser used here, going back shows the entry on a separate thread, so waitReady must
    // come before the URL and title are read.
    jxBrowser.goBack();
    jxBrowser.waitReady();
    assertEquals(url("/one"), jxBrowser.getURL());
    assertEquals("/one", jxBrowser.getTitle());
    jxBrowser.goForward();
    jxBrowser.waitReady();
    assertEquals("/two", jxBrowser.getTitle());
    // /two is the last history entry, so there is nothing ahead.
    assertFalse(jxBrowser.canGoForward());
  }

  @Test
  void lateAnswerTimesOut() {
    // 200 ms against the server's 2 s delay; loadBlocked reports the timeout as the cause of a
    // RuntimeException.
    RuntimeException e = assertThrows(RuntimeException.class, () -> jxBrowser.loadBlocked(url("/slow"), 200));
    assertInstanceOf(TimeoutException.class, e.getCause());
  }

  @Test
  void refusedUrlLeavesThePage() throws InterruptedException {
    jxBrowser.loadBlocked(url("/one"));
    // Refuses only URLs that end in "/refused"; the page stays at /one and the server never sees
    // that path.
    jxBrowser.setNavigationUrlAcceptor(url -> !url.endsWith("/refused"));
    jxBrowser.loadBlocked(url("/refused"));
    assertEquals(url("/one"), jxBrowser.getURL());
    assertFalse(requests.containsKey("/refused"));
  }

  @Test
  void dataReceiversGetThePageAndALaterOneReplacesTheSecond() throws InterruptedException {
    List<String> first = new CopyOnWriteArrayList<>();
    List<String> second = new CopyOnWriteArrayList<>();
    // Per the assertions below, this first receiver keeps getting every load. Each later
    // setDataReceiver call replaces only the receiver that was set after it.
    jxBrowser.setDataReceiver(params -> first.add(new String(params.getData())));
    jxBrowser.setDataReceiver(params -> second.add(params.getMimeType() + " " + params.getURL()));
    jxBrowser.loadBlocked(url("/one"));
    // The received bytes are the page as fetched, which equal what getHtml returns.
    assertEquals(List.of(jxBrowser.getHtml()), first);
    assertEquals(List.of("text/html " + url("/one")), second);

    List<String> third = new CopyOnWriteArrayList<>();
    jxBrowser.setDataReceiver(params -> third.add(params.getURL()));
    jxBrowser.loadBlocked(url("/two"));
    // The first receiver now holds both pages, while the replaced second one still holds only
    // /one.
    assertEquals(2, first.size());
    assertEquals(1, second.size());
    assertEquals(List.of(url("/two")), third);
  }

  @Test
  void downloadHandlerSavesTheFile(@TempDir Path dir) throws Exception {
    File file = dir.resolve("saved.bin").toFile();
    jxBrowser.loadBlocked(url("/one"));
    // With no download handler set, the binary answer shows no page and writes no file, so the
    // browser stays at /one.
    jxBrowser.loadBlocked(url("/silent.bin"));
    assertEquals(url("/one"), jxBrowser.getURL());
    assertFalse(new File(System.getProperty("java.io.tmpdir"), "silent.bin").exists());

    CountDownLatch latch = new CountDownLatch(1);
    AtomicReference<File> downloaded = new AtomicReference<>();
    // Per the assertions, the handler saves into file, counts down the latch and passes the saved
    // file to the consumer.
    DownloadHandlerImpl handler = new DownloadHandlerImpl(file, latch, downloaded::set);
    jxBrowser.setDownloadHandler(handler);
    // load returns at once, and the latch wait of up to 10 seconds covers the download.
    jxBrowser.load(url("/file.bin"));
    assertTrue(latch.await(10, TimeUnit.SECONDS));
    assertEquals("binary data", Files.readString(file.toPath()));
    // The download ends with its final update at 100 percent.
    assertEquals(100, handler.getPercentComplete());
    assertEquals(file, downloaded.get());
  }

  @Test
  void crashedPageIsLoadedAgain() throws InterruptedException {
    jxBrowser.loadBlocked(url("/crashing"));
    jxBrowser.loadBlocked("chrome://crash");
    assertEquals(2, requests.get("/crashing").get());
    assertEquals(url("/crashing"), jxBrowser.getURL());
  }

  @Test
  void savesThePage(@TempDir Path dir) throws Exception {
    jxBrowser.loadBlocked(url("/one"));
    Path page = dir.resolve("page.html");
    // The Browser used here writes only the current HTML to the file, so the saved file matches
    // getHtml.
    jxBrowser.saveHtml(page.toString(), dir.toString());
    assertEquals(jxBrowser.getHtml(), Files.readString(page));
  }
}
