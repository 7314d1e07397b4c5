// Stand-in for the Chromium engine library, which no registry serves here: what a proxy config is; the stand-in fetches without a proxy.
package com.teamdev.jxbrowser.chromium;

public abstract class ProxyConfig {
}
