// Stand-in for the Chromium engine library, which no registry serves here: what a request that needs a login asks for.
package com.teamdev.jxbrowser.chromium;

public class AuthRequiredParams {
    private final boolean proxy;
    private String username;
    private String password;

    public AuthRequiredParams(boolean proxy) {
        this.proxy = proxy;
    }

    public boolean isProxy() {
        return proxy;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
