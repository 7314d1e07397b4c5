// Stand-in for the Chromium engine library, which no registry serves here: a browser whose page is the HTML
// it is given or fetches with java.net, as jsoup parses it, with scripts run by Rhino. It lays out, paints and
// prints nothing.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.RenderAdapter;
import com.teamdev.jxbrowser.chromium.events.RenderEvent;
import com.teamdev.jxbrowser.chromium.events.ScriptContextListener;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.internal.ChromiumBuild;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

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
    private Scriptable scope;
    private int selection = -1;
    private String selectedHTML = "";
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
        loadURL(new LoadURLParams(url, null));
    }

    public void loadURL(LoadURLParams params) {
        int id = begin();
        run(() -> fetch(id, params.url, params.postData));
    }

    private void fetch(int id, String url, String postData) {
        if (loadHandler != null && loadHandler.onLoad(new LoadParams(url))) {
            fail(id);
        } else if (url.equals("chrome://crash")) {
            if (end(id)) {
                // as a renderer ended by a segmentation fault; the page stays
                renderListeners.forEach(listener -> listener.onRenderGone(new RenderEvent(this, 139, "crashed")));
            }
        } else {
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                if (postData != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(postData.getBytes(StandardCharsets.UTF_8));
                    }
                }
                byte[] data;
                try (InputStream in = connection.getInputStream()) {
                    data = in.readAllBytes();
                }
                String mimeType = String.valueOf(connection.getContentType()).split(";")[0].trim();
                NetworkDelegate delegate = context.getNetworkService().getNetworkDelegate();
                if (delegate != null) {
                    delegate.onDataReceived(new DataReceivedParams(url, mimeType, data));
                }
                String disposition = connection.getHeaderField("Content-Disposition");
                if (mimeType.equals("text/html") && (disposition == null || !disposition.startsWith("attachment"))) {
                    show(id, new NavigationEntry(url, new String(data, StandardCharsets.UTF_8)));
                } else {
                    download(url, data);
                    fail(id);
                }
            } catch (IOException e) {
                fail(id);
            }
        }
    }

    private void download(String url, byte[] data) throws IOException {
        String name = new File(new URL(url).getPath()).getName();
        DownloadItem item = new DownloadItem(new File(System.getProperty("java.io.tmpdir"), name));
        if (downloadHandler == null || !downloadHandler.allowDownload(item)) {
            return;
        }
        try (OutputStream out = new FileOutputStream(item.getDestinationFile())) {
            for (int written = 0; written < data.length; ) {
                int length = Math.min(8192, data.length - written);
                out.write(data, written, length);
                written += length;
                item.update((int) (100L * written / data.length), false);
            }
        }
        item.update(100, true);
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

    // Ends load `id`, unless a later load or a stop came since it began.
    private synchronized boolean end(int id) {
        if (id != load) {
            return false;
        }
        loading = false;
        return true;
    }

    private void fail(int id) {
        if (end(id)) {
            loadListeners.forEach(listener -> listener.onFailLoadingFrame(new FailLoadingEvent(true)));
        }
    }

    private void show(int id, NavigationEntry entry) {
        synchronized (this) {
            if (!end(id)) {
                return;
            }
            int index = entries.indexOf(entry);
            if (index < 0) {
                // a new page goes after the current one, or takes its place when it has the same URL
                index = current >= 0 && getURL().equals(entry.getURL()) ? current : current + 1;
                entries.subList(index, entries.size()).clear();
                entries.add(entry);
            }
            current = index;
            document = Jsoup.parse(entry.html, entry.getURL());
            scope = null;
            selection = -1;
            selectedHTML = "";
        }
        scriptContextListeners.forEach(listener -> listener.onScriptContextCreated(this));
        loadListeners.forEach(listener -> listener.onFinishLoadingFrame(new FinishLoadingEvent(true)));
    }

    public boolean isLoading() {
        return loading;
    }

    public void stop() {
        if (loading) {
            fail(begin());
        }
    }

    public void reload() {
        loadURL(getURL());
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

    public synchronized boolean canGoBack() {
        return current > 0;
    }

    public void goBack() {
        go(-1);
    }

    public synchronized boolean canGoForward() {
        return current < entries.size() - 1;
    }

    public void goForward() {
        go(1);
    }

    private synchronized void go(int offset) {
        int index = current + offset;
        if (index >= 0 && index < entries.size()) {
            int id = begin();
            NavigationEntry entry = entries.get(index);
            run(() -> show(id, entry));
        }
    }

    public void saveWebPage(String filePath, String dirPath, SavePageType type) {
        try {
            // Writes only the current HTML to filePath and ignores dirPath and type, whereas
            // JxBrowser also saves the page's resources into dirPath according to the save type.
            Files.writeString(Path.of(filePath), getHTML());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized String getSelectedHTML() {
        return selectedHTML;
    }

    // Selects the next (or previous) match in the page's text, case aside, wrapping round at the ends.
    public synchronized void findText(String text, boolean forward) {
        String page = document == null ? "" : document.body().text();
        String lower = page.toLowerCase(Locale.ROOT);
        String query = text.toLowerCase(Locale.ROOT);
        int index = forward ? lower.indexOf(query, selection + 1) : lower.lastIndexOf(query, selection - 1);
        if (index < 0) {
            index = forward ? lower.indexOf(query) : lower.lastIndexOf(query);
        }
        selection = index;
        selectedHTML = index < 0 ? "" : page.substring(index, index + text.length());
    }

    public void executeJavaScript(String javaScript) {
        // Runs the script and waits for it to finish, whereas JxBrowser's executeJavaScript
        // returns without waiting for the script.
        executeJavaScriptAndReturnValue(javaScript);
    }

    public JSValue executeJavaScriptAndReturnValue(String javaScript) {
        Context cx = Context.enter();
        try {
            return new JSValue(cx.evaluateString(scope(cx), javaScript, getURL(), 1, null));
        } finally {
            Context.exit();
        }
    }

    // The page's script scope, made at its first script, with the dialogs, open and console.log.
    private synchronized Scriptable scope(Context cx) {
        if (scope == null) {
            scope = cx.initStandardObjects();
            define(scope, "alert", args -> {
                if (dialogHandler != null) {
                    dialogHandler.onAlert(new DialogParams(text(args, 0)));
                }
                return Undefined.instance;
            });
            define(scope, "confirm", args -> dialogHandler != null
                    && dialogHandler.onConfirmation(new DialogParams(text(args, 0))) == CloseStatus.OK);
            define(scope, "prompt", args -> {
                PromptDialogParams params = new PromptDialogParams(text(args, 0), text(args, 1));
                boolean ok = dialogHandler != null && dialogHandler.onPrompt(params) == CloseStatus.OK;
                return ok ? params.getPromptText() : null;
            });
            define(scope, "open", args -> {
                String url = text(args, 0);
                PopupContainer container = popupHandler == null ? null : popupHandler.handlePopup(new PopupParams(url));
                if (container != null) {
                    Browser popup = new Browser(type, context);
                    container.insertBrowser(popup, new Rectangle());
                    popup.loadURL(url);
                }
                return Undefined.instance;
            });
            Scriptable console = cx.newObject(scope);
            scope.put("console", scope, console);
            define(console, "log", args -> {
                String message = Arrays.stream(args).map(Context::toString).collect(Collectors.joining(" "));
                consoleListeners.forEach(listener -> listener.onMessage(message));
                return Undefined.instance;
            });
        }
        return scope;
    }

    private void define(Scriptable target, String name, Function<Object[], Object> body) {
        target.put(name, target, new LambdaFunction(scope, name, 1, (cx, callScope, thisObj, args) -> body.apply(args)));
    }

    private static String text(Object[] args, int index) {
        return index < args.length ? Context.toString(args[index]) : "";
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void zoomIn() {
        zoomLevel++;
    }

    public void zoomOut() {
        zoomLevel--;
    }

    public void forwardKeyEvent(BrowserKeyEvent event) {
        // Only records the event for getKeyEvents; unlike JxBrowser, nothing reaches the page.
        keyEvents.add(event);
    }

    public List<BrowserKeyEvent> getKeyEvents() {
        return keyEvents;
    }

    public void executeCommand(EditorCommand command) {
        // Only records the command; unlike JxBrowser, the page is left unchanged.
        commands.add(command);
    }

    public void executeCommand(EditorCommand command, String value) {
        // The value is dropped here, whereas JxBrowser hands it to the command, such as the text
        // to insert.
        executeCommand(command);
    }

    public List<EditorCommand> getExecutedCommands() {
        return commands;
    }

    public void print() {
        if (printHandler != null) {
            // Nothing is printed and the handler's answer is ignored, unlike JxBrowser, which
            // prints when the handler lets the job continue.
            printHandler.onPrint(new PrintJob());
        }
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public Dimension getSize() {
        return size;
    }

    public void setSize(int width, int height) {
        size = new Dimension(width, height);
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
    }

    public void setPreferences(BrowserPreferences preferences) {
        // Stored but never applied, unlike JxBrowser, where preferences take effect on the page.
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
        // Status listeners are kept but never called here, whereas JxBrowser notifies them when
        // the status text changes.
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
