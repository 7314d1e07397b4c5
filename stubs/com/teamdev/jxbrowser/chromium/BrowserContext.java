// Stand-in for the Chromium engine library, which no registry serves here: the services and storage that the browsers of one profile share.
package com.teamdev.jxbrowser.chromium;

public class BrowserContext {
    private final NetworkService networkService = new NetworkService();
    private final ProxyService proxyService;
    final CookieStorage cookieStorage = new CookieStorage();
    final CacheStorage cacheStorage = new CacheStorage();

    public BrowserContext(BrowserContextParams params) {
        this.proxyService = new ProxyService(params.proxyConfig);
    }

    public NetworkService getNetworkService() {
        return networkService;
    }

    public ProxyService getProxyService() {
        return proxyService;
    }
}
