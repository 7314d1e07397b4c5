// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium;

public class NetworkService {
    private volatile NetworkDelegate networkDelegate;

    public NetworkDelegate getNetworkDelegate() {
        return networkDelegate;
    }

    public void setNetworkDelegate(NetworkDelegate networkDelegate) {
        this.networkDelegate = networkDelegate;
    }
}
