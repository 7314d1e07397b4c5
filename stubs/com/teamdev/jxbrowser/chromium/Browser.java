// Stand-in for the Chromium engine library, which no registry serves here: a browser whose page is the HTML
// it is given, as jsoup parses it. It lays out, paints and prints nothing.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.RenderAdapter;
import com.teamdev.jxbrowser.chromium.events.ScriptContextListener;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.internal.ChromiumBuild;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Browser {
    private final BrowserType type;
    private final BrowserContext context;
    private final List<LoadListener> loadListeners = new CopyOnWriteArrayList<>();
    private final List<RenderAdapter> renderListeners = new CopyOnWriteArrayList<>();
    private final List<DisposeListener<Browser>> disposeListeners = new CopyOnWriteArrayList<>();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<ScriptContextListener> scriptContextListeners = new CopyOnWriteArrayList<>();
    private final List<ConsoleListener> consoleListeners = new CopyOnWriteArrayList<>();
    private final List<BrowserKeyEvent> keyEvents = new CopyOnWriteArrayList<>();
    private final List<EditorCommand> commands = new CopyOnWriteArrayList<>();
    private final List<NavigationEntry> entries = new ArrayList<>();
    private int current = -1;
    private Document document;
    private int load;
    private volatile boolean loading;
    private volatile boolean disposed;
    private String userAgent = "Mozilla/5.0 Chrome/" + ChromiumBuild.version();
    private DialogHandler dialogHandler;
    private PopupHandler popupHandler;
    private DownloadHandler downloadHandler;
    private PrintHandler printHandler;
    private DefaultLoadHandler loadHandler;
    private ContextMenuHandler contextMenuHandler;
    private BrowserPreferences preferences;
    private Dimension size = new Dimension();
    private boolean audioMuted;
    private double zoomLevel;

    public Browser(BrowserType type, BrowserContext context) {
        this.type = type;
        this.context = context;
    }

    public BrowserContext getContext() {
        return context;
    }

    public void loadHTML(String html) {
        loadHTML(new LoadHTMLParams(html, "about:blank"));
    }

    public void loadHTML(LoadHTMLParams params) {
        int id = begin();
        run(() -> show(id, new NavigationEntry(params.url, params.html)));
    }

    public void loadURL(String url) {
    }

    public void loadURL(LoadURLParams params) {
    }

    private synchronized int begin() {
        loading = true;
        return ++load;
    }

    private static void run(Runnable task) {
        Thread thread = new Thread(task, "stand-in load");
        thread.setDaemon(true);
        thread.start();
    }

    // Shows the entry as the page, unless a later load or a stop came since load `id` began.
    private void show(int id, NavigationEntry entry) {
        synchronized (this) {
            if (id != load) {
                return;
            }
            entries.subList(current + 1, entries.size()).clear();
            entries.add(entry);
            current++;
            document = Jsoup.parse(entry.html, entry.getURL());
            loading = false;
        }
        loadListeners.forEach(listener -> listener.onFinishLoadingFrame(new FinishLoadingEvent(true)));
    }

    public boolean isLoading() {
        return loading;
    }

    public void stop() {
    }

    public void reload() {
    }

    public synchronized NavigationEntry getCurrentNavigationEntry() {
        return current < 0 ? null : entries.get(current);
    }

    public String getURL() {
        NavigationEntry entry = getCurrentNavigationEntry();
        return entry == null ? "about:blank" : entry.getURL();
    }

    public String getHTML() {
        NavigationEntry entry = getCurrentNavigationEntry();
        return entry == null ? "" : entry.html;
    }

    public synchronized String getTitle() {
        return document == null ? "" : document.title();
    }

    public synchronized DOMDocument getDocument() {
        return document == null ? null : new DOMDocument(document);
    }

    /**
     * @return null: the stand-in lays nothing out
     */
    public DOMNodeAtPoint getNodeAtPoint(int x, int y) {
        return null;
    }

    public boolean canGoBack() {
        return false;
    }

    public void goBack() {
    }

    public boolean canGoForward() {
        return false;
    }

    public void goForward() {
    }

    public void saveWebPage(String filePath, String dirPath, SavePageType type) {
    }

    public String getSelectedHTML() {
        return "";
    }

    public void findText(String text, boolean forward) {
    }

    public void executeJavaScript(String javaScript) {
    }

    public JSValue executeJavaScriptAndReturnValue(String javaScript) {
        return new JSValue(null);
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void zoomIn() {
    }

    public void zoomOut() {
    }

    public void forwardKeyEvent(BrowserKeyEvent event) {
    }

    public void executeCommand(EditorCommand command) {
    }

    public void executeCommand(EditorCommand command, String value) {
    }

    public void print() {
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setSize(int width, int height) {
        size = new Dimension(width, height);
    }

    public void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
    }

    public void setPreferences(BrowserPreferences preferences) {
        this.preferences = preferences;
    }

    public CookieStorage getCookieStorage() {
        return context.cookieStorage;
    }

    public CacheStorage getCacheStorage() {
        return context.cacheStorage;
    }

    public void setDialogHandler(DialogHandler dialogHandler) {
        this.dialogHandler = dialogHandler;
    }

    public PopupHandler getPopupHandler() {
        return popupHandler;
    }

    public void setPopupHandler(PopupHandler popupHandler) {
        this.popupHandler = popupHandler;
    }

    public void setDownloadHandler(DownloadHandler downloadHandler) {
        this.downloadHandler = downloadHandler;
    }

    public void setPrintHandler(PrintHandler printHandler) {
        this.printHandler = printHandler;
    }

    public void setLoadHandler(DefaultLoadHandler loadHandler) {
        this.loadHandler = loadHandler;
    }

    public void setContextMenuHandler(ContextMenuHandler contextMenuHandler) {
        this.contextMenuHandler = contextMenuHandler;
    }

    public void addLoadListener(LoadListener listener) {
        loadListeners.add(listener);
    }

    public void removeLoadListener(LoadListener listener) {
        loadListeners.remove(listener);
    }

    public void addRenderListener(RenderAdapter listener) {
        renderListeners.add(listener);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void addScriptContextListener(ScriptContextListener listener) {
        scriptContextListeners.add(listener);
    }

    public void addConsoleListener(ConsoleListener listener) {
        consoleListeners.add(listener);
    }

    public void addDisposeListener(DisposeListener<Browser> listener) {
        disposeListeners.add(listener);
    }

    public void removeDisposeListener(DisposeListener<Browser> listener) {
        disposeListeners.remove(listener);
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
        disposeListeners.forEach(listener -> listener.onDisposed(this));
    }
}
