// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium;

public class BrowserContextParams {
    final String dataDir;
    String acceptLanguage;
    ProxyConfig proxyConfig = new DirectProxyConfig();

    public BrowserContextParams(String dataDir) {
        this.dataDir = dataDir;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }

    public void setProxyConfig(ProxyConfig proxyConfig) {
        this.proxyConfig = proxyConfig;
    }
}
