/*
 * Sets up and manages a shared embedded Chromium runtime and the browsers built on it. initialize
 * runs once under the contexts lock: it stores the proxy settings, sets Chromium switches and
 * system properties, and then starts the core. Browsers are created either on the caller's thread
 * or on a new BrowserCreationThread; both paths go through createBrowserNow, which reuses or
 * builds a BrowserContext per JxBrowserId with accept-language, proxy and authentication settings.
 * updateProxyConfiguration pushes proxy changes into every cached context. Live browsers are
 * tracked in a registry so shutDown can dispose them all.
 */
package jxbrowser.impl;

import com.teamdev.jxbrowser.chromium.AuthRequiredParams;
import com.teamdev.jxbrowser.chromium.BeforeRedirectParams;
import com.teamdev.jxbrowser.chromium.BeforeSendHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeSendProxyHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeURLRequestParams;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserContextParams;
import com.teamdev.jxbrowser.chromium.BrowserCore;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.CustomProxyConfig;
import com.teamdev.jxbrowser.chromium.DataReceivedParams;
import com.teamdev.jxbrowser.chromium.DirectProxyConfig;
import com.teamdev.jxbrowser.chromium.HeadersReceivedParams;
import com.teamdev.jxbrowser.chromium.NetworkDelegate;
import com.teamdev.jxbrowser.chromium.PACScriptErrorParams;
import com.teamdev.jxbrowser.chromium.RequestCompletedParams;
import com.teamdev.jxbrowser.chromium.RequestParams;
import com.teamdev.jxbrowser.chromium.ResponseStartedParams;
import com.teamdev.jxbrowser.chromium.SendHeadersParams;
import com.teamdev.jxbrowser.chromium.WebRTCIPHandlingPolicy;
import com.teamdev.jxbrowser.chromium.internal.ChromiumBuild;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import jxbrowser.util.JxBrowserConfiguration;
import jxbrowser.util.JxBrowserNotInitializedException;
import jxbrowser.util.ProxyConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JxBrowserUtils {

    /**
     * Built during class initialization, before any other static field, so every method below can
     * index into it; entries are addressed by position, not by name.
     */
    private static final String[] STRINGS = loadStrings();

    private static final Logger log = LoggerFactory.getLogger(JxBrowserUtils.class);

    /**
     * Guarded by its own monitor, separately from contexts, so registering or disposing browsers
     * does not wait on context creation or initialization.
     */
    private static final Set<JxBrowser> browsers = new HashSet<>();
    /**
     * Caches one context per browser id; this map's monitor also guards proxyConfig, initialized
     * and all creation, so browser creation, initialization and proxy updates never interleave.
     */
    private static final Map<JxBrowserId, BrowserContext> contexts = new HashMap<>();
    /**
     * Read when each new context is built and replaced by updateProxyConfiguration; contexts built
     * earlier only change when that method pushes the new value into them.
     */
    private static ProxyConfig proxyConfig;
    private static boolean initialized = false;

    public static int count;

    // The string table is stored as two packed, masked blobs; each segment is preceded by its length.
    private static String[] loadStrings() {
        // The table has 30 slots; the second unpack starts at the slot index returned by the
        // first, so the two blobs fill one contiguous array.
        String[] strings = new String[30];
        int next = unpack("", 22, strings, 0);
        unpack("", 30, strings, next);
        return strings;
    }

    private static int unpack(String packed, int firstLength, String[] target, int index) {
        // An empty blob fills the whole array, not just this blob's part, and returns the array
        // length, so a following call would start past the end.
        if (packed.isEmpty()) {
            Arrays.fill(target, "");
            return target.length;
        }
        int segmentLength = firstLength;
        // Starts one before the segment because the loop's first increment is also what skips each
        // later length character.
        int pos = -1;
        while (true) {
            pos++;
            // Example: firstLength 3 and packed "abc" + (char) 2 + "de" yields "abc", then reads
            // length 2 at position 3 and takes "de" from positions 4 to 5.
            target[index++] = unmask(packed.substring(pos, pos + segmentLength));
            pos += segmentLength;
            if (pos >= packed.length()) {
                return index;
            }
            // The length of the next segment is stored as the numeric value of a single character,
            // so a segment can be at most 65535 characters long.
            segmentLength = packed.charAt(pos);
        }
    }

    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The key repeats every seven characters; because XOR is its own inverse, the same key
            // both masks and unmasks.
            switch (i % 7) {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 53;
                    break;
                case 4:
                    mask = 52;
                    break;
                case 5:
                    mask = 102;
                    break;
                default:
                    mask = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal table entries share one String instance.
        return new String(chars).intern();
    }

    /**
     * Asynchronous: the callback is invoked later on a new thread, not before this method returns.
     */
    public static void createBrowser(JxBrowserCreationCallback callback) {
        createBrowser(STRINGS[20], JxBrowserConfiguration.createDefault(), callback);
    }

    public static void createBrowser(String profileDir, JxBrowserConfiguration browserConfiguration,
                                     JxBrowserCreationCallback callback) {
        new BrowserCreationThread(profileDir, browserConfiguration, callback).start();
    }

    /**
     * Uses a different table entry as the profile than the other default overloads.
     */
    public static JxBrowser createBrowser() {
        return createBrowser(STRINGS[26], JxBrowserConfiguration.createDefault());
    }

    public static JxBrowser createBrowser(JxBrowserConfiguration browserConfiguration) {
        return createBrowser(STRINGS[20], browserConfiguration);
    }

    /**
     * Blocks the caller while holding the contexts lock; any failure, including a call before
     * initialize, comes back wrapped in a RuntimeException.
     */
    public static JxBrowser createBrowser(String profileDir, JxBrowserConfiguration browserConfiguration) {
        try {
            return BrowserCreationThread.createBrowserNow(profileDir, browserConfiguration);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    static void registerBrowser(JxBrowser browser) {
        synchronized (browsers) {
            boolean added = browsers.add(browser);

            // A duplicate registration only fails here when assertions are enabled; otherwise the
            // set silently ignores it.
            assert added : STRINGS[10];
        }
    }

    static void unregisterBrowser(JxBrowser browser) {
        synchronized (browsers) {
            boolean removed = browsers.remove(browser);

            assert removed : STRINGS[9];
        }
    }

    public static void shutDown() {
        synchronized (browsers) {
            // Iterates over a copy made under the lock, so removals from the live set during
            // disposal do not disturb the loop; the lock is reentrant, so the same thread can
            // re-enter it from within dispose.
            new HashSet<>(browsers).stream().filter(Objects::nonNull).forEach(JxBrowser::dispose);
        }
    }

    public static void initialize(File baseDir, ProxyConfig proxyConfig, boolean autoPlayAudio) {
        synchronized (contexts) {
            // A second call only logs a warning and a stack trace; its arguments, including the
            // new proxy settings, are ignored.
            if (initialized) {
                log.warn(STRINGS[17]);
                Thread.dumpStack();
                return;
            }
            JxBrowserUtils.proxyConfig = proxyConfig;

            String[] switches = new String[]{
                    STRINGS[21],
                    STRINGS[22],
                    STRINGS[13],
                    STRINGS[1],
                    STRINGS[11],
                    STRINGS[28],
                    STRINGS[18],
                    STRINGS[14],
                    STRINGS[16],
                    STRINGS[5],
                    STRINGS[12],
                    STRINGS[29],
            };

            if (autoPlayAudio) {
                // Grows the array by one slot so the extra switch is added only when audio
                // autoplay is requested, giving 13 switches instead of 12.
                String[] allSwitches = Arrays.copyOf(switches, switches.length + 1);
                allSwitches[allSwitches.length - 1] = STRINGS[27];
                switches = allSwitches;
            }

            BrowserPreferences.setChromiumSwitches(switches);

            // Appending ChromiumBuild.version() gives each Chromium build its own directory under
            // baseDir.
            String chromeDir = baseDir.getAbsolutePath() + File.separator + STRINGS[4] + ChromiumBuild
                    .version();

            System.setProperty(STRINGS[2], chromeDir);
            System.setProperty(STRINGS[6], "");

            if (Environment.isMac()) {
                System.setProperty(STRINGS[0], STRINGS[15]);
            }

            // Switches, system properties and the cleanup of old data directories are all applied
            // before BrowserCore.initialize, so they are in place when the core starts.
            BrowserContextFileSystemController.deleteOldDataDirs();
            BrowserCore.initialize();
            // Set only after the core has started, so a failed start leaves the flag false and
            // initialize can be called again.
            initialized = true;
            log.info(STRINGS[25], chromeDir);
        }
    }

    public static void updateProxyConfiguration(ProxyConfig newProxyConfig) {
        synchronized (contexts) {
            // Also applies when nothing was stored yet; an equal configuration is skipped, so
            // contexts are not reconfigured needlessly.
            if (JxBrowserUtils.proxyConfig == null || !JxBrowserUtils.proxyConfig.equals(newProxyConfig)) {
                JxBrowserUtils.proxyConfig = newProxyConfig;
                // Only reaches contexts already in the map; contexts created later pick up the new
                // value from the static field in createContext.
                contexts.forEach((id, context) -> applyProxy(context, newProxyConfig));
            }
        }
    }

    /**
     * Changes a live context through its proxy service, whereas applyProxyParams sets the same
     * choice on parameters before a context exists.
     */
    private static void applyProxy(BrowserContext context, ProxyConfig proxyConfig) {
        if (proxyConfig.isUseProxy()) {
            context.getProxyService().setProxyConfig(toCustomProxyConfig(proxyConfig));
        } else {
            context.getProxyService().setProxyConfig(new DirectProxyConfig());
        }
    }

    /**
     * Only called from computeIfAbsent inside createBrowserNow, so it runs under the contexts lock
     * and relies on initialize having stored a proxy configuration.
     */
    private static BrowserContext createContext(JxBrowserId id) {
        String dir = BrowserContextFileSystemController.resolveDataDir(id);
        log.info(STRINGS[19], dir);
        BrowserContextParams params = new BrowserContextParams(dir);

        applyAcceptLanguage(params, id.getBrowserConfiguration());
        // Accept-language and proxy must be set on the params before the context is constructed;
        // the network delegate can only be installed on the finished context.
        applyProxyParams(params, proxyConfig);

        BrowserContext browserContext = new BrowserContext(params);
        applyNetworkDelegate(browserContext, id.getBrowserConfiguration(), proxyConfig);

        return browserContext;
    }

    private static void applyAcceptLanguage(BrowserContextParams params, JxBrowserConfiguration jxBrowserConfiguration) {
        String acceptedLanguage = jxBrowserConfiguration.getAcceptedLanguage();
        // Null, empty or whitespace-only values leave the library's default accept-language in
        // place.
        if (acceptedLanguage != null && acceptedLanguage.trim().length() > 0) {
            params.setAcceptLanguage(acceptedLanguage);
        }
    }

    private static void applyProxyParams(BrowserContextParams params, ProxyConfig proxyConfig) {
        if (proxyConfig.isUseProxy()) {
            params.setProxyConfig(toCustomProxyConfig(proxyConfig));
        } else {
            params.setProxyConfig(new DirectProxyConfig());
        }
    }

    private static CustomProxyConfig toCustomProxyConfig(ProxyConfig proxyConfig) {
        return new CustomProxyConfig(buildProxyRules(proxyConfig.getProxyHost(), proxyConfig.getProxyPort()),
                STRINGS[7]);
    }

    /**
     * Repeats the same address after each of four table entries to build one rule string.
     */
    private static String buildProxyRules(String host, int port) {
        String address = host + "" + port;
        return new StringBuilder()
                .append(STRINGS[23]).append(address)
                .append(STRINGS[3]).append(address)
                .append(STRINGS[8]).append(address)
                .append(STRINGS[24]).append(address)
                .toString();
    }

    private static void applyNetworkDelegate(BrowserContext browserContext, JxBrowserConfiguration
            browserConfiguration, ProxyConfig proxyConfig) {

        // The delegate captures this proxyConfig and configuration object, so later proxy updates
        // change routing but not the proxy credentials these contexts supply.
        if (proxyConfig.isUseProxyAuth() || browserConfiguration.isUseAuth()) {
            browserContext.getNetworkService().setNetworkDelegate(new SilentNetworkDelegate() {
                @Override
                public boolean onAuthRequired(AuthRequiredParams params) {
                    // Proxy and server challenges are answered from separate credential sources,
                    // and each only if its own flag is set.
                    if (params.isProxy()) {
                        if (proxyConfig.isUseProxyAuth()) {
                            params.setUsername(proxyConfig.getUserName());
                            params.setPassword(proxyConfig.getPassword());

                            // Returns false once credentials are filled in; true is returned only
                            // when no matching credentials exist, for example a proxy challenge
                            // while only site login is configured.
                            return false;
                        }
                    } else {
                        if (browserConfiguration.isUseAuth()) {
                            params.setUsername(browserConfiguration.getLogin());
                            params.setPassword(browserConfiguration.getPassword());

                            return false;
                        }
                    }
                    return true;
                }
            });
        } else {
            // Installed even without credentials so every context has a delegate with uniform
            // behavior.
            browserContext.getNetworkService().setNetworkDelegate(new SilentNetworkDelegate());
        }
    }

    /**
     * Lets every request proceed unchanged: each event callback is a no-op, cookies are always
     * allowed to be read and written, and authentication returns false without setting
     * credentials.
     */
    public static class SilentNetworkDelegate implements NetworkDelegate {

        @Override
        public void onBeforeURLRequest(BeforeURLRequestParams params) {}

        @Override
        public void onBeforeRedirect(BeforeRedirectParams params) {}

        @Override
        public void onBeforeSendHeaders(BeforeSendHeadersParams params) {}

        @Override
        public void onSendHeaders(SendHeadersParams params) {}

        @Override
        public void onHeadersReceived(HeadersReceivedParams params) {}

        @Override
        public void onResponseStarted(ResponseStartedParams params) {}

        @Override
        public void onDataReceived(DataReceivedParams params) {}

        @Override
        public void onCompleted(RequestCompletedParams params) {}

        @Override
        public void onDestroyed(RequestParams params) {}

        @Override
        public boolean onAuthRequired(AuthRequiredParams params) {
            return false;
        }

        @Override
        public boolean onCanSetCookies(String url, List<Cookie> cookies) {
            return true;
        }

        @Override
        public boolean onCanGetCookies(String url, List<Cookie> cookies) {
            return true;
        }

        @Override
        public void onBeforeSendProxyHeaders(BeforeSendProxyHeadersParams params) {}

        @Override
        public void onPACScriptError(PACScriptErrorParams params) {}
    }

    /**
     * Each asynchronous creation starts a fresh thread; the actual work is still serialized by the
     * contexts lock inside createBrowserNow.
     */
    private static class BrowserCreationThread extends Thread {
        /**
         * Uses its own unmask with a different seven-value key than the outer class's table.
         */
        private static final String IPC_START_MESSAGE = unmask("");

        private final String name;
        private final JxBrowserConfiguration configuration;
        private final JxBrowserCreationCallback callback;

        BrowserCreationThread(String profileName, JxBrowserConfiguration browserConfiguration,
                              JxBrowserCreationCallback browserCallback) {
            this.name = profileName;
            this.configuration = browserConfiguration;
            this.callback = browserCallback;
        }

        // Reverses the XOR masking of this class's own string constant.
        private static String unmask(String masked) {
            char[] chars = masked.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 15;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            return new String(chars).intern();
        }

        @Override
        public void run() {
            try {
                // An exception thrown by browserCreated itself also lands in the catch block, so
                // browserCreationFailed can run after browserCreated was called.
                callback.browserCreated(createBrowserNow(name, configuration));
            } catch (Throwable e) {
                log.error("", e);
                // Failures in the failure callback are only logged so they cannot escape the
                // thread.
                try {
                    callback.browserCreationFailed(e);
                } catch (Exception ex) {
                    log.error("", ex);
                }
            }
        }

        private static JxBrowser createBrowserNow(String name, JxBrowserConfiguration configuration) throws Throwable {
            synchronized (contexts) {
                if (!initialized) {
                    // Checked under the same lock initialize uses, so creation cannot race with a
                    // start that is only half finished.
                    throw new JxBrowserNotInitializedException();
                }

                // Starts the shared IPC process lazily on the first creation after it is found
                // stopped.
                if (!IPC.getDefault().getProcess().isStarted()) {
                    log.info(IPC_START_MESSAGE);
                    IPC.getDefault().start();
                }

                // Browsers with equal ids, meaning the same profile and configuration, share one
                // context and its proxy and authentication settings; a new id builds a new
                // context.
                BrowserContext context = contexts.computeIfAbsent(new JxBrowserId(name, configuration),
                        id -> JxBrowserUtils.createContext(id));
                // Every browser gets its own fresh preferences object, so changing one browser's
                // preferences does not affect the others.
                Browser browser = new Browser(BrowserType.LIGHTWEIGHT, context);
                browser.setPreferences(createPreferences());

                return new JxBrowser(browser);
            }
        }

        private static BrowserPreferences createPreferences() {
            BrowserPreferences browserPreferences = new BrowserPreferences();

            // WebRTC IP handling is left at its default policy, while scripts, images, plugins,
            // local storage, databases and the application cache are all enabled.
            browserPreferences.setWebRTCIPHandlingPolicy(WebRTCIPHandlingPolicy.DEFAULT);
            browserPreferences.setJavaScriptEnabled(true);
            browserPreferences.setLoadsImagesAutomatically(true);
            browserPreferences.setImagesEnabled(true);
            browserPreferences.setPluginsEnabled(true);
            browserPreferences.setLocalStorageEnabled(true);
            browserPreferences.setDatabasesEnabled(true);
            browserPreferences.setApplicationCacheEnabled(true);
            return browserPreferences;
        }
    }

}
