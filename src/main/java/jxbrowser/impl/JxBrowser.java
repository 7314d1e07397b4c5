/*
 * Wraps a Chromium Browser for unattended automated use and forwards most calls to it unchanged.
 * The constructor installs handlers that silence dialogs, discard popups, refuse downloads and
 * cancel printing, adds a listener that reloads the page when the renderer dies, and registers the
 * wrapper with JxBrowserUtils. The blocking load methods add a temporary load listener and wait on
 * a latch until the main frame finishes or fails. Element lookups re-read the document on each try
 * and poll every 250 ms until a non-empty result appears. Message and XPath fragments come from
 * the STRINGS table, which the static initializer fills before any instance exists.
 */
package jxbrowser.impl;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserKeyEvent;
import com.teamdev.jxbrowser.chromium.CacheStorage;
import com.teamdev.jxbrowser.chromium.CertificatesDialogParams;
import com.teamdev.jxbrowser.chromium.CloseStatus;
import com.teamdev.jxbrowser.chromium.ColorChooserParams;
import com.teamdev.jxbrowser.chromium.ContextMenuHandler;
import com.teamdev.jxbrowser.chromium.CookieStorage;
import com.teamdev.jxbrowser.chromium.DataReceivedParams;
import com.teamdev.jxbrowser.chromium.DefaultLoadHandler;
import com.teamdev.jxbrowser.chromium.DialogHandler;
import com.teamdev.jxbrowser.chromium.DialogParams;
import com.teamdev.jxbrowser.chromium.DownloadHandler;
import com.teamdev.jxbrowser.chromium.DownloadItem;
import com.teamdev.jxbrowser.chromium.EditorCommand;
import com.teamdev.jxbrowser.chromium.FileChooserParams;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.LoadHTMLParams;
import com.teamdev.jxbrowser.chromium.LoadParams;
import com.teamdev.jxbrowser.chromium.LoadURLParams;
import com.teamdev.jxbrowser.chromium.NavigationEntry;
import com.teamdev.jxbrowser.chromium.NetworkDelegate;
import com.teamdev.jxbrowser.chromium.NetworkService;
import com.teamdev.jxbrowser.chromium.PopupContainer;
import com.teamdev.jxbrowser.chromium.PopupHandler;
import com.teamdev.jxbrowser.chromium.PopupParams;
import com.teamdev.jxbrowser.chromium.PrintHandler;
import com.teamdev.jxbrowser.chromium.PrintJob;
import com.teamdev.jxbrowser.chromium.PrintStatus;
import com.teamdev.jxbrowser.chromium.PromptDialogParams;
import com.teamdev.jxbrowser.chromium.ReloadPostDataParams;
import com.teamdev.jxbrowser.chromium.SavePageType;
import com.teamdev.jxbrowser.chromium.UnloadDialogParams;
import com.teamdev.jxbrowser.chromium.XPathResultType;
import com.teamdev.jxbrowser.chromium.dom.By;
import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;
import com.teamdev.jxbrowser.chromium.dom.SearchContext;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventListener;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventType;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.RenderAdapter;
import com.teamdev.jxbrowser.chromium.events.RenderEvent;
import com.teamdev.jxbrowser.chromium.events.ScriptContextListener;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPCException;
import com.teamdev.jxbrowser.chromium.swing.DefaultPopupHandler;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import jxbrowser.api.BrowserSearch;
import jxbrowser.api.NavigationUrlAcceptor;
import jxbrowser.util.CannotFindElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JxBrowser {
	private static final Logger log = LoggerFactory.getLogger(JxBrowser.class);
	/**
	 * Overall limit for the no-argument waitJavascriptReady; the wait ends once the summed
	 * quiet-check intervals exceed it.
	 */
	public static final int JS_TIMEOUT_MILLIS = 5000;
	/**
	 * Length of one quiet-check interval in waitJavascriptReady; a whole interval with no DOM
	 * event counts as ready.
	 */
	public static final long JS_READY_REPEAT_CHECK_TIMEOUT_MILLIS = 1500L;
	public static boolean e;
	// encrypted string table, decoded at class load
	private static final String[] STRINGS = new String[8];
	@NotNull
	private final Browser browser;
	@NotNull
	private final BrowserSearch search;
	/**
	 * User agent read when the wrapper was built; setUserAgent restores it when given null or an
	 * empty string.
	 */
	private String userAgent;

	static {
		// The table is filled in two passes; the index returned by the first call is where the
		// second starts writing, so the passes do not overwrite each other.
		int index = 0;
		index = unpack("", 5, index);
		unpack("", 3, index);
	}

	// Splits a packed string into length-prefixed segments (the first length is given) and decodes each one
	private static int unpack(String packed, int firstLength, int index) {
		if (packed.isEmpty()) {
			Arrays.fill(STRINGS, "");
			return STRINGS.length;
		}
		// Only the first segment's length comes from the argument; each later length is the char
		// value just before that segment. Example: firstLength 2 and the input "ab", then char 1,
		// then "c" gives segments "ab" and "c" and returns index + 2.
		int pos = 0;
		int length = firstLength;
		while (true) {
			STRINGS[index++] = decode(packed.substring(pos, pos + length));
			pos += length;
			// The loop ends once the read position reaches the end of the input, so the last
			// segment must end exactly at the input's end.
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Takes each char and XORs it with one of seven keys chosen by its position modulo 7, so chars
	 * 0, 7, 14 and so on share a key. The result is interned.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 102;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 1;
					break;
				case 4:
					key = 82;
					break;
				case 5:
					key = 4;
					break;
				default:
					key = 79;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * The original user agent is read before any handler is set. Each silent handler replaces
	 * whatever handler the Browser had, and the wrapper is registered with JxBrowserUtils only
	 * after all of them are in place.
	 */
	public JxBrowser(@NotNull Browser browser) {
		this.userAgent = browser.getUserAgent();
		this.browser = browser;

		this.search = new JxBrowserSearch(browser);
		browser.setDialogHandler(new SilentDialogHandler());
		browser.setPopupHandler(new SilentPopupHandler());
		browser.setDownloadHandler(new SilentDownloadHandler());
		browser.setPrintHandler(new SilentPrintHandler());
		browser.addRenderListener(new RenderGoneListener());
		JxBrowserUtils.registerBrowser(this);
	}

	/**
	 * Handles each dialog callback with no UI: alerts are ignored and each of the other callbacks
	 * returns null instead of a CloseStatus.
	 */
	public static class SilentDialogHandler implements DialogHandler {
		public void onAlert(DialogParams params) {
			return;
		}

		public CloseStatus onConfirmation(DialogParams params) {
			return null;
		}

		public CloseStatus onPrompt(PromptDialogParams params) {
			return null;
		}

		public CloseStatus onFileChooser(FileChooserParams params) {
			return null;
		}

		public CloseStatus onBeforeUnload(UnloadDialogParams params) {
			return null;
		}

		public CloseStatus onSelectCertificate(CertificatesDialogParams params) {
			return null;
		}

		@Override
		public CloseStatus onReloadPostData(ReloadPostDataParams params) {
			return null;
		}

		@Override
		public CloseStatus onColorChooser(ColorChooserParams params) {
			return null;
		}
	}

	/**
	 * The returned container's insert callback is empty, so a popup browser is never placed in any
	 * window.
	 */
	public static class SilentPopupHandler extends DefaultPopupHandler {
		@Override
		public PopupContainer handlePopup(PopupParams params) {
			return (popupBrowser, bounds) -> {

			};
		}
	}

	/**
	 * Refuses every download. setDownloadHandler replaces this handler when downloads are wanted.
	 */
	public static class SilentDownloadHandler implements DownloadHandler {
		@Override
		public boolean allowDownload(DownloadItem item) {
			return false;
		}
	}

	/**
	 * Cancels every print job. setPrintHandler replaces this handler.
	 */
	public static class SilentPrintHandler implements PrintHandler {
		@Override
		public PrintStatus onPrint(PrintJob printJob) {
			return PrintStatus.CANCEL;
		}
	}

	/**
	 * Package-private, so only classes in this package can reach the raw Browser.
	 */
	@NotNull
	Browser getBrowser() {
		return browser;
	}

	public void load(@NotNull String url) {
		browser.loadURL(url);
	}

	public void loadBlocked(@NotNull final String url) throws InterruptedException {
		final long timeout = 60 * 1000;
		loadBlocked(url, timeout);
	}

	/**
	 * Waits until the main frame finishes or fails. If neither happens within timeout
	 * milliseconds, it throws an unchecked RuntimeException that wraps a TimeoutException carrying
	 * the current URL.
	 */
	public void loadBlocked(@NotNull final String url, long timeout) throws InterruptedException {
		blockUntilLoaded(() -> load(url), timeout);
	}

	public void load(@NotNull LoadURLParams url) {
		browser.loadURL(url);
	}

	public void loadBlocked(@NotNull LoadURLParams url) throws InterruptedException {
		final long timeout = 60 * 1000;
		loadBlocked(url, timeout);
	}

	public void loadBlocked(@NotNull LoadURLParams params, long timeout) throws InterruptedException {
		blockUntilLoaded(() -> load(params), timeout);
	}

	/**
	 * Unlike the blocking loads, this polls isLoading and returns quietly when the 60 s limit
	 * passes instead of throwing.
	 */
	public void waitReady() throws InterruptedException {
		final long timeout = 60 * 1000;
		waitBrowserLoaded(this.browser, timeout);
	}

	@NotNull
	public String getHtml() {
		return this.browser.getHTML();
	}

	public void setHtml(@NotNull String html) {
		browser.loadHTML(html);
	}

	/**
	 * Uses blockUntilLoaded's 60 s default.
	 */
	public void setHtmlBlocked(@NotNull String html) throws InterruptedException {
		blockUntilLoaded(() -> setHtml(html));
	}

	public void setHtml(@NotNull LoadHTMLParams params) {
		browser.loadHTML(params);
	}

	public void setHtmlBlocked(@NotNull LoadHTMLParams params) throws InterruptedException {
		final long timeout = 60 * 1000;
		setHtmlBlocked(params, timeout);
	}

	/**
	 * Loads through browser.loadHTML directly, which matches what setHtml(LoadHTMLParams) does.
	 */
	public void setHtmlBlocked(LoadHTMLParams params, long timeout) throws InterruptedException {
		blockUntilLoaded(() -> browser.loadHTML(params), timeout);
	}

	/**
	 * Saves only the page's HTML through SavePageType.ONLY_HTML. The resources path is still
	 * passed to the library.
	 */
	public void saveHtml(@NotNull String pagePath, @NotNull String resourcesPath) {
		browser.saveWebPage(pagePath, resourcesPath, SavePageType.ONLY_HTML);
	}

	public void setDownloadHandler(@NotNull DownloadHandler downloadHandler) {
		browser.setDownloadHandler(downloadHandler);
	}

	public void executeCommand(@NotNull EditorCommand command) {
		browser.executeCommand(command);
	}

	public void executeCommand(@NotNull EditorCommand command, @Nullable String arg) {
		browser.executeCommand(command, arg);
	}

	public void setSize(int width, int height) {
		browser.setSize(width, height);
	}

	public void setAudioMuted(boolean muted) {
		browser.setAudioMuted(muted);
	}

	public void stop() {
		browser.stop();
	}

	public void refresh() {
		browser.reload();
	}

	/**
	 * The reload runs inside blockUntilLoaded, so the listener is attached before reload starts.
	 */
	public void refreshBlocked() throws InterruptedException {
		blockUntilLoaded(this::refresh);
	}

	@NotNull
	public String getCurrentLocation() {
		return browser.getURL();
	}

	public boolean canGoBack() {
		return browser.canGoBack();
	}

	public void goBack() {
		browser.goBack();
	}

	public boolean canGoForward() {
		return browser.canGoForward();
	}

	public void goForward() {
		browser.goForward();
	}

	public void zoomIn() {
		browser.zoomIn();
	}

	public void zoomOut() {
		browser.zoomOut();
	}

	public void executeJavaScript(@NotNull String nodeJavaScript) {
		browser.executeJavaScript(nodeJavaScript);
	}

	@NotNull
	public JSValue executeJavaScriptAndReturnValue(@NotNull String nodeJavaScript) {
		return browser.executeJavaScriptAndReturnValue(nodeJavaScript);
	}

	/**
	 * Non-string values come back through JSValue.toString, so the result never depends on the
	 * value's type being a string.
	 */
	@NotNull
	public String executeJavaScriptReturnString(@NotNull String nodeJavaScript) {
		JSValue jsValue = executeJavaScriptAndReturnValue(nodeJavaScript);
		if (jsValue.isString()) {
			return jsValue.getStringValue();
		} else {
			return jsValue.toString();
		}
	}

	@NotNull
	public String getSelectedHtml() {
		return browser.getSelectedHTML();
	}

	@Nullable
	public DOMDocument getDocument() {
		return browser.getDocument();
	}

	@NotNull
	public DOMDocument getReadyDocument() throws InterruptedException {
		return getReadyDocument(this.browser);
	}

	@NotNull
	private static DOMDocument getReadyDocument(@NotNull Browser browser) throws InterruptedException {
		int maxRetries = 600;
		while (true) {
			DOMDocument domDocument = browser.getDocument();
			if (domDocument != null && domDocument.getDocumentElement() != null) {
				return domDocument;
			}
			if (maxRetries-- < 0) {
				throw new RuntimeException(new TimeoutException());
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Locking on the browser serialises concurrent dispose calls, and the isDisposed check makes a
	 * repeat call skip stop and dispose. IPCException and IllegalStateException are logged, not
	 * rethrown.
	 */
	public void dispose() {
		synchronized (this.browser) {
			try {
				if (!this.browser.isDisposed()) {
					this.browser.stop();
					this.browser.dispose();
				}
				JxBrowserUtils.unregisterBrowser(this);
			} catch (IPCException | IllegalStateException e) {
				log.error("", e);
			}
		}
	}

	@NotNull
	public CookieStorage getCookieStorage() {
		return browser.getCookieStorage();
	}

	@NotNull
	public CacheStorage getCacheStorage() {
		return browser.getCacheStorage();
	}

	@NotNull
	public BrowserSearch getSearch() {
		return search;
	}

	/**
	 * Forwards to the shared search object. findNext does the same.
	 */
	public void findPrevious(@NotNull JxBrowserSearchParams query) {
		search.findPrevious(query);
	}

	public void findNext(@NotNull JxBrowserSearchParams query) {
		search.findNext(query);
	}

	/**
	 * Turns a NavigationUrlAcceptor into the library's load handler by negating its answer: onLoad
	 * returns true exactly for URLs the acceptor rejects.
	 */
	private static class NavigationAcceptorLoadHandler extends DefaultLoadHandler {
		@NotNull
		private final NavigationUrlAcceptor acceptor;

		public NavigationAcceptorLoadHandler(@NotNull NavigationUrlAcceptor acceptor) {
			this.acceptor = acceptor;
		}

		@Override
		public boolean onLoad(LoadParams params) {
			return !acceptor.acceptURL(params.getURL());
		}
	}

	/**
	 * Replaces any load handler set earlier, including one from an earlier call to this method.
	 */
	public void setNavigationUrlAcceptor(@NotNull NavigationUrlAcceptor acceptor) {
		browser.setLoadHandler(new NavigationAcceptorLoadHandler(acceptor));
	}

	@NotNull
	public PopupHandler getPopupHandler() {
		return browser.getPopupHandler();
	}

	public void setPopupHandler(PopupHandler popupHandler) {
		browser.setPopupHandler(popupHandler);
	}

	/**
	 * <p>
	 * Registers a new LoadListener with a Browser.
	 *
	 * @param listener a load listener
	 * @see LoadListener
	 */
	public void addLoadListener(LoadListener listener) {
		browser.addLoadListener(listener);
	}

	/**
	 * <p>
	 * Removes a LoadListener from a Browser.
	 *
	 * @param listener a load listener
	 * @see LoadListener
	 */
	public void removeLoadListener(LoadListener listener) {
		browser.removeLoadListener(listener);
	}

	/**
	 * <p>
	 * Registers a new StatusListener with a Browser.
	 *
	 * @param listener a status listener
	 * @see StatusListener
	 */
	public void addStatusListener(StatusListener listener) {
		browser.addStatusListener(listener);
	}

	/**
	 * <p>
	 * Registers a new ScriptContextListener with a Browser.
	 *
	 * @param listener a script context listener
	 * @see ScriptContextListener
	 */
	public void addScriptContextListener(ScriptContextListener listener) {
		browser.addScriptContextListener(listener);
	}

	/**
	 * Maps a scale factor to a library zoom level each time any frame, not only the main frame,
	 * finishes loading. Example: 1.3 fails the 1.25 test, matches the 1.5 test and sets 2.5.
	 * Values above 0.75 up to 1.0 leave zoom unchanged. Values above 4 are doubled, so 5 gives 10.
	 */
	private static class ZoomOnLoadListener extends LoadAdapter {
		@NotNull
		private final Browser browser;
		private final double zoomLevel;

		private ZoomOnLoadListener(Browser browser, double lvl) {
			this.browser = browser;
			zoomLevel = lvl;
		}

		@Override
		public void onFinishLoadingFrame(FinishLoadingEvent e) {
			if (Double.compare(zoomLevel, 0.5) <= 0) {
				browser.setZoomLevel(-3.2);
			} else if (Double.compare(zoomLevel, 0.75) <= 0) {
				browser.setZoomLevel(-1.2);
			} else if (Double.compare(zoomLevel, 1.0) <= 0) {
				// nothing
			} else if (Double.compare(zoomLevel, 1.25) <= 0) {
				browser.setZoomLevel(1.3);
			} else if (Double.compare(zoomLevel, 1.5) <= 0) {
				browser.setZoomLevel(2.5);
			} else if (Double.compare(zoomLevel, 1.75) <= 0) {
				browser.setZoomLevel(3.);
			} else if (Double.compare(zoomLevel, 2.) <= 0) {
				browser.setZoomLevel(4.);
			} else if (Double.compare(zoomLevel, 2.25) <= 0) {
				browser.setZoomLevel(4.5);
			} else if (Double.compare(zoomLevel, 2.5) <= 0) {
				browser.setZoomLevel(5.25);
			} else if (Double.compare(zoomLevel, 2.75) <= 0) {
				browser.setZoomLevel(5.5);
			} else if (Double.compare(zoomLevel, 3.) <= 0) {
				browser.setZoomLevel(6.25);
			} else if (Double.compare(zoomLevel, 3.25) <= 0) {
				browser.setZoomLevel(6.75);
			} else if (Double.compare(zoomLevel, 3.5) <= 0) {
				browser.setZoomLevel(7.25);
			} else if (Double.compare(zoomLevel, 3.75) <= 0) {
				browser.setZoomLevel(7.4);
			} else if (Double.compare(zoomLevel, 4.) <= 0) {
				browser.setZoomLevel(7.75);
			} else {
				browser.setZoomLevel(zoomLevel * 2);
			}
		}
	}

	/**
	 * <p>
	 * Registers a new ZoomOnLoadListener with a Browser.
	 *
	 * @param zoomLevel specified zoom level when the web document content is loaded
	 * @see ZoomOnLoadListener
	 */
	public void addZoomLevelWhenContentLoaded(double zoomLevel) {
		// Each call adds another listener and this class never removes them, so repeated calls
		// leave several zoom listeners active at once.
		addLoadListener(new ZoomOnLoadListener(this.browser, zoomLevel));
	}

	/**
	 * <p>
	 * Sets a ContextMenuHandler object that handles an event when a context menu has been requested to be shown.
	 *
	 * @param contextMenuHandler a handler that is called when a context menu has been requested to be shown
	 * @see ContextMenuHandler
	 */
	public void setContextMenuHandler(ContextMenuHandler contextMenuHandler) {
		browser.setContextMenuHandler(contextMenuHandler);
	}

	/**
	 * <p>
	 * Registers a new DisposeListener with a Browser.
	 *
	 * @param listener a disposable listener
	 * @see DisposeListener
	 */
	public void addDisposeListener(DisposeListener<Browser> listener) {
		browser.addDisposeListener(listener);
	}

	/**
	 * <p>
	 * Removes a DisposableListener from a Browser.
	 *
	 * @param listener a disposable listener.
	 * @see DisposeListener
	 */
	public void removeDisposeListener(DisposeListener<Browser> listener) {
		browser.removeDisposeListener(listener);
	}

	/**
	 * @return true if the browser is disposed
	 */
	public boolean isDisposed() {
		return browser.isDisposed();
	}

	public boolean isLoading() {
		return browser.isLoading();
	}

	@NotNull
	public NavigationEntry getCurrentNavigationEntry() {
		return browser.getCurrentNavigationEntry();
	}

	@Nullable
	public DOMNodeAtPoint getNodeAtPoint(int x, int y) {
		return browser.getNodeAtPoint(x, y);
	}

	/**
	 * Two wrappers are equal when they wrap equal Browser objects, which matches hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof JxBrowser)) return false;
		JxBrowser view = (JxBrowser) o;
		return browser.equals(view.browser);
	}

	@Override
	public int hashCode() {
		return browser.hashCode();
	}

	/**
	 * The supplier re-reads the document on every retry, so a document replaced by navigation is
	 * picked up. A missing document yields null, which findWithRetry treats as a miss.
	 */
	@NotNull
	public DOMElement byId(@NotNull String id) throws CannotFindElementException, InterruptedException {
		return byId(() -> {
			DOMDocument doc = browser.getDocument();
			return doc != null ? doc.getDocumentElement() : null;
		}, id);
	}

	/**
	 * On failure it rethrows with STRINGS[0] followed by the id as the message and keeps the
	 * original exception as the cause.
	 */
	@NotNull
	public static DOMElement byId(@NotNull Supplier<SearchContext> ctx, @NotNull String id) throws CannotFindElementException, InterruptedException {
		try {
			return findWithRetry(ctx, ctx1 -> ctx1.findElement(By.id(id)));
		} catch (CannotFindElementException e) {
			throw new CannotFindElementException(STRINGS[0] + id, e);
		}
	}

	@NotNull
	public List<DOMElement> byTag(@NotNull String tag) throws CannotFindElementException, InterruptedException {
		return byTag(() -> {
			DOMDocument doc = this.browser.getDocument();
			return doc != null ? doc.getDocumentElement() : null;
		}, tag);
	}

	/**
	 * An empty list counts as not found, so a tag that is truly absent waits the full retry period
	 * and then throws.
	 */
	@NotNull
	public static List<DOMElement> byTag(@NotNull Supplier<SearchContext> ctx, @NotNull String tag) throws CannotFindElementException, InterruptedException {
		try {
			return findWithRetry(ctx, ctx1 -> ctx1.findElements(By.tagName(tag)));
		} catch (CannotFindElementException e) {
			throw new CannotFindElementException(STRINGS[5] + tag, e);
		}
	}

	@NotNull
	public List<DOMElement> byName(@NotNull String name) throws CannotFindElementException, InterruptedException {
		return byName(() -> {
			DOMDocument doc = browser.getDocument();
			return doc != null ? doc.getDocumentElement() : null;
		}, name);
	}

	/**
	 * Unlike the other context-taking overloads, this one is an instance method, but it uses no
	 * instance state.
	 */
	@NotNull
	public List<DOMElement> byName(@NotNull Supplier<SearchContext> ctx, @NotNull String name) throws CannotFindElementException, InterruptedException {
		try {
			return findWithRetry(ctx, ctx1 -> ctx1.findElements(By.name(name)));
		} catch (CannotFindElementException e) {
			throw new CannotFindElementException(STRINGS[1] + name, e);
		}
	}

	@NotNull
	public List<DOMElement> byClass(@NotNull String className) throws CannotFindElementException, InterruptedException {
		return byClass(() -> {
			DOMDocument doc = browser.getDocument();
			return doc != null ? doc.getDocumentElement() : null;
		}, className);
	}

	@NotNull
	public static List<DOMElement> byClass(@NotNull Supplier<SearchContext> ctx, @NotNull String className) throws CannotFindElementException, InterruptedException {
		try {
			return findWithRetry(ctx, ctx1 -> ctx1.findElements(By.className(className)));
		} catch (CannotFindElementException e) {
			throw new CannotFindElementException(STRINGS[7] + className, e);
		}
	}

	@NotNull
	public DOMNode byText(@NotNull String text) throws CannotFindElementException, InterruptedException {
		return byText(() -> {
			DOMDocument doc = browser.getDocument();
			return doc != null ? doc.getDocumentElement() : null;
		}, text);
	}

	@NotNull
	public static DOMNode byText(@NotNull Supplier<SearchContext> ctx, @NotNull String text) throws CannotFindElementException, InterruptedException {
		try {
			return findWithRetry(ctx, ctx1 -> byText(ctx1, text));
		} catch (CannotFindElementException e) {
			throw new CannotFindElementException(STRINGS[4] + text, e);
		}
	}

	/**
	 * Builds the XPath from STRINGS[3], the text unchanged and STRINGS[6], and returns the first
	 * matching node in document order. Called directly, it does not retry and returns whatever
	 * getSingleNode gives.
	 */
	@NotNull
	public static DOMNode byText(@NotNull SearchContext ctx, @NotNull String text) {
		String xPath = STRINGS[3] + text + STRINGS[6];
		return ctx.evaluate(xPath, XPathResultType.FIRST_ORDERED_NODE_TYPE).getSingleNode();
	}

	@NotNull
	public List<DOMElement> findElements(@NotNull By query) throws CannotFindElementException, InterruptedException {
		return findElements(() -> {
			DOMDocument doc = browser.getDocument();
			return doc != null ? doc.getDocumentElement() : null;
		}, query);
	}

	@NotNull
	public static List<DOMElement> findElements(@NotNull Supplier<SearchContext> ctx, @NotNull By query) throws CannotFindElementException, InterruptedException {
		try {
			return findWithRetry(ctx, ctx1 -> ctx1.findElements(query));
		} catch (CannotFindElementException e) {
			// The failure message is the query type and value joined by a space.
			throw new CannotFindElementException(query.getType() + " " + query.getValue(), e);
		}
	}

	@NotNull
	public DOMElement findElement(@NotNull By query) throws CannotFindElementException, InterruptedException {
		return findElement(() -> {
			DOMDocument doc = browser.getDocument();
			return doc != null ? doc.getDocumentElement() : null;
		}, query);
	}

	@NotNull
	public static DOMElement findElement(@NotNull Supplier<SearchContext> ctx, @NotNull By query) throws CannotFindElementException, InterruptedException {
		try {
			return findWithRetry(ctx, ctx1 -> ctx1.findElement(query));

		} catch (CannotFindElementException e) {
			throw new CannotFindElementException(query.getType() + " " + query.getValue(), e);
		}
	}

	/**
	 * 240 attempts with a 250 ms sleep after each miss means giving up after about 60 s.
	 */
	private static <T, S extends SearchContext> T findWithRetry(@NotNull Supplier<S> ctx, @NotNull Function<S, T> fn) throws CannotFindElementException, InterruptedException {
		return findWithRetry(ctx, fn, 240); //try for one min
	}

	/**
	 * The counter is raised before each attempt, so maxRetries 240 allows 240 attempts and 240
	 * sleeps before the throw. Zero or a negative value throws at once without an attempt. A null
	 * context, a null result or an empty Collection counts as a miss. Exceptions thrown by fn
	 * propagate unchanged. The exception has no message, so the public callers add one.
	 */
	private static <T, S extends SearchContext> T findWithRetry(@NotNull Supplier<S> ctx, @NotNull Function<S, T> fn, int maxRetries) throws CannotFindElementException, InterruptedException {
		int retries = 0;
		while (true) {
			if (++retries > maxRetries) {
				throw new CannotFindElementException();
			}
			S context = ctx.get();
			T result = null;
			if (context != null) {
				result = fn.apply(context);
			}
			if (result == null || (result instanceof Collection && ((Collection) result).isEmpty())) {
				Thread.sleep(250);
			} else {
				return result;
			}
		}
	}

	public String getTitle() {
		return browser.getTitle();
	}

	public String getURL() {
		return browser.getURL();
	}

	/**
	 * Default limit of 60 s.
	 */
	private void blockUntilLoaded(@NotNull final Runnable activity) throws InterruptedException {
		final long timeout = 60 * 1000;
		blockUntilLoaded(activity, timeout);
	}

	/**
	 * The listener is added before the activity runs, so a load that finishes at once is not
	 * missed. A main-frame failure also releases the latch, so a failed load returns normally, and
	 * subframe events are ignored. The listener is removed in finally after success, timeout or
	 * interrupt.
	 */
	private void blockUntilLoaded(@NotNull final Runnable activity, long timeout) throws InterruptedException {
		final CountDownLatch latch = new CountDownLatch(1);
		LoadAdapter lst = new LoadAdapter() {
			@Override
			public void onFinishLoadingFrame(final FinishLoadingEvent event) {
				if (event.isMainFrame()) {
					latch.countDown();
				}
			}

			@Override
			public void onFailLoadingFrame(FailLoadingEvent event) {
				if (event.isMainFrame()) {
					latch.countDown();
				}
			}
		};
		browser.addLoadListener(lst);
		try {
			activity.run();
			if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
				throw new RuntimeException(new TimeoutException(browser.getURL()));
			}
		} finally {
			browser.removeLoadListener(lst);
		}
	}

	/**
	 * t grows by 250 per sleep and is checked before each sleep. With 60000 the loop stops after
	 * 241 sleeps, when t reaches 60250, and returns without error. A timeout of 0 never advances
	 * t, so the wait lasts as long as loading does. A negative timeout returns at once.
	 */
	private static void waitBrowserLoaded(@NotNull Browser browser, long timeout) throws InterruptedException {
		final int delta = 250; //poll time
		long t = 0;
		while (browser.isLoading()) {
			if (t > timeout) {
				break;
			}
			t += timeout > 0 ? delta : 0;
			TimeUnit.MILLISECONDS.sleep(delta);
		}
	}

	public void waitJavascriptReady() throws InterruptedException {
		waitJavascriptReady(JS_READY_REPEAT_CHECK_TIMEOUT_MILLIS, JS_TIMEOUT_MILLIS);
	}

	/**
	 * With the defaults of 1500 and 5000, a page that stays busy causes sleeps while timeSpent
	 * goes 1500, 3000, 4500 and 6000. The loop stops when 6000 exceeds 5000, after about 6 s,
	 * without an error. getReadyDocument can still throw after about 60 s if no document appears.
	 */
	public void waitJavascriptReady(long repeatTimeOutMillis, long timeoutMillis) throws InterruptedException {
		//sleep for an interval each time and see if any DOM event comes
		//if no event during a whole interval, then js is ready
		long timeSpent = 0;
		// An AtomicBoolean lets a flag set in the DOM callback be seen by this sleeping thread
		// whichever thread runs the callback.
		AtomicBoolean haveEvent = new AtomicBoolean(false);
		DOMEventType domEventType = new DOMEventType(STRINGS[2]);
		DOMEventListener listener = event -> haveEvent.set(true);
		DOMDocument doc = getReadyDocument();
		DOMElement root = doc.getDocumentElement();
		// Listens on the root element in the bubbling phase (useCapture false). The finally block
		// removes the listener, so none is left behind after return or interrupt.
		root.addEventListener(domEventType, listener, false);
		try {
			while (true) {
				if (timeSpent > timeoutMillis) {
					break;
				}
				Thread.sleep(repeatTimeOutMillis); //see if any DOM event happens meanwhile
				//no event during the interval means no JS activity
				if (!haveEvent.get()) {
					break;
				}
				// The flag is cleared before the next interval, so only events inside that
				// interval decide whether the page is quiet.
				haveEvent.set(false);
				timeSpent += repeatTimeOutMillis;
			}
		} finally {
			root.removeEventListener(domEventType, listener, false);
		}
	}

	public void forwardKeyEvent(@NotNull BrowserKeyEvent.KeyCode code, char keyChar) {
		forwardKeyEvent(browser, code, keyChar);
	}

	/**
	 * Ctrl is held in each of the three events, and no typed character is supplied.
	 */
	public void forwardCtrlKeyEvent(@NotNull BrowserKeyEvent.KeyCode code) {
		forwardKeyEvent(browser, code, new BrowserKeyEvent.KeyModifiersBuilder().ctrlDown().build());
	}

	/**
	 * Sends pressed, typed and released in that order so the page sees one full keystroke.
	 */
	private static void forwardKeyEvent(@NotNull Browser target, @NotNull BrowserKeyEvent.KeyCode code, char keyChar) {
		target.forwardKeyEvent(new BrowserKeyEvent(BrowserKeyEvent.KeyEventType.PRESSED, code, keyChar));
		target.forwardKeyEvent(new BrowserKeyEvent(BrowserKeyEvent.KeyEventType.TYPED, code, keyChar));
		target.forwardKeyEvent(new BrowserKeyEvent(BrowserKeyEvent.KeyEventType.RELEASED, code, keyChar));

	}

	private static void forwardKeyEvent(Browser target, @NotNull BrowserKeyEvent.KeyCode code, BrowserKeyEvent.KeyModifiers modifiers) {
		target.forwardKeyEvent(new BrowserKeyEvent(BrowserKeyEvent.KeyEventType.PRESSED, code, modifiers));
		target.forwardKeyEvent(new BrowserKeyEvent(BrowserKeyEvent.KeyEventType.TYPED, code, modifiers));
		target.forwardKeyEvent(new BrowserKeyEvent(BrowserKeyEvent.KeyEventType.RELEASED, code, modifiers));
	}

	public void scrollToEnd() {
		executeCommand(EditorCommand.SCROLL_TO_END_OF_DOCUMENT);
	}

	/**
	 * Null or empty restores the user agent captured by the constructor. A value equal to the
	 * current one is not set again.
	 */
	public void setUserAgent(String userAgent) {
		if (userAgent == null || userAgent.isEmpty()) {
			this.browser.setUserAgent(this.userAgent);
		} else if (!userAgent.equals(this.browser.getUserAgent())) {
			this.browser.setUserAgent(userAgent);
		}
	}

	/**
	 * The delegate belongs to the network service of the browser's context, not to this Browser
	 * alone. An existing DataReceiverNetworkDelegate just gets the new consumer, another delegate
	 * is wrapped so it keeps working, and with no delegate a SilentNetworkDelegate that forwards
	 * only onDataReceived is installed.
	 */
	public void setDataReceiver(@NotNull Consumer<DataReceivedParams> dataReceiver) {
		NetworkService networkService = browser.getContext().getNetworkService();
		NetworkDelegate networkDelegate = networkService.getNetworkDelegate();
		if (networkDelegate instanceof DataReceiverNetworkDelegate) {
			((DataReceiverNetworkDelegate) networkDelegate).setDataReceiver(dataReceiver);
		} else if (networkDelegate != null) {
			networkService.setNetworkDelegate(new DataReceiverNetworkDelegate(networkDelegate, dataReceiver));
		} else {
			networkService.setNetworkDelegate(new JxBrowserUtils.SilentNetworkDelegate() {
				@Override
				public void onDataReceived(final DataReceivedParams params) {
					dataReceiver.accept(params);
				}
			});
		}
	}

	public void setPrintHandler(PrintHandler printHandler) {
		browser.setPrintHandler(printHandler);
	}

	public void print() {
		browser.print();
	}

	public void addConsoleListener(ConsoleListener consoleListener) {
		browser.addConsoleListener(consoleListener);
	}

	private static class RenderGoneListener extends RenderAdapter {
		private static final String msg;

		static {
			// Uses the same position-modulo-7 XOR scheme as decode with its own seven keys. msg
			// serves as the SLF4J format string for the error code and termination status.
			char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 7) {
					case 0:
						key = 55;
						break;
					case 1:
						key = 107;
						break;
					case 2:
						key = 112;
						break;
					case 3:
						key = 71;
						break;
					case 4:
						key = 49;
						break;
					case 5:
						key = 52;
						break;
					default:
						key = 81;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			msg = new String(chars).intern();
		}

		@Override
		public void onRenderGone(RenderEvent event) {
			// A null event is ignored. Otherwise the failure is logged and the browser that lost
			// its renderer loads its current URL again, once per render-gone event.
			if (event != null) {
				log.error(msg, event.getErrorCode(), event.getTerminationStatus());
				Browser browser = event.getBrowser();
				browser.loadURL(browser.getURL());
			}
		}
	}
}
