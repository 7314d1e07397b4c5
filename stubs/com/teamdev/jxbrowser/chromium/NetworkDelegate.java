// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium;

import java.util.List;

public interface NetworkDelegate {
    void onBeforeURLRequest(BeforeURLRequestParams params);

    void onBeforeRedirect(BeforeRedirectParams params);

    void onBeforeSendHeaders(BeforeSendHeadersParams params);

    void onSendHeaders(SendHeadersParams params);

    void onHeadersReceived(HeadersReceivedParams params);

    void onResponseStarted(ResponseStartedParams params);

    void onDataReceived(DataReceivedParams params);

    void onCompleted(RequestCompletedParams params);

    void onDestroyed(RequestParams params);

    boolean onAuthRequired(AuthRequiredParams params);

    boolean onCanSetCookies(String url, List<Cookie> cookies);

    boolean onCanGetCookies(String url, List<Cookie> cookies);

    void onBeforeSendProxyHeaders(BeforeSendProxyHeadersParams params);

    void onPACScriptError(PACScriptErrorParams params);
}
