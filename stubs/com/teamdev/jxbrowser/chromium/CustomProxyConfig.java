// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium;

public class CustomProxyConfig extends ProxyConfig {
    private final String proxyRules;
    private final String exceptions;

    public CustomProxyConfig(String proxyRules, String exceptions) {
        this.proxyRules = proxyRules;
        this.exceptions = exceptions;
    }
}
