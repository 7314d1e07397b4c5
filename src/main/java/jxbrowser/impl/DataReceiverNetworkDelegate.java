/*
 * Wraps another NetworkDelegate and forwards every network callback to it unchanged. Received data
 * is also copied to a Consumer. The boolean results for auth and cookie decisions come only from
 * the wrapped delegate. This lets a caller observe response bytes without replacing the delegate's
 * handling. The consumer can be swapped after construction while the wrapper stays installed.
 */
package jxbrowser.impl;

import com.teamdev.jxbrowser.chromium.AuthRequiredParams;
import com.teamdev.jxbrowser.chromium.BeforeRedirectParams;
import com.teamdev.jxbrowser.chromium.BeforeSendHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeSendProxyHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeURLRequestParams;
import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.DataReceivedParams;
import com.teamdev.jxbrowser.chromium.HeadersReceivedParams;
import com.teamdev.jxbrowser.chromium.NetworkDelegate;
import com.teamdev.jxbrowser.chromium.PACScriptErrorParams;
import com.teamdev.jxbrowser.chromium.RequestCompletedParams;
import com.teamdev.jxbrowser.chromium.RequestParams;
import com.teamdev.jxbrowser.chromium.ResponseStartedParams;
import com.teamdev.jxbrowser.chromium.SendHeadersParams;

import java.util.List;
import java.util.function.Consumer;

public class DataReceiverNetworkDelegate implements NetworkDelegate {

  /**
   * Receives every callback; the constructor does not check it for null, so a null delegate fails
   * on the first event.
   */
  private NetworkDelegate delegate;
  /**
   * Read afresh on each onDataReceived, so a replacement set through setDataReceiver applies from
   * the next data event.
   */
  private Consumer<DataReceivedParams> dataReceiver;

  public DataReceiverNetworkDelegate(NetworkDelegate delegate, Consumer<DataReceivedParams> dataReceiver) {
    this.delegate = delegate;
    this.dataReceiver = dataReceiver;
  }

  @Override
  public void onBeforeURLRequest(BeforeURLRequestParams beforeURLRequestParams) {
    delegate.onBeforeURLRequest(beforeURLRequestParams);
  }

  @Override
  public void onBeforeRedirect(BeforeRedirectParams beforeRedirectParams) {
    delegate.onBeforeRedirect(beforeRedirectParams);
  }

  @Override
  public void onBeforeSendHeaders(BeforeSendHeadersParams beforeSendHeadersParams) {
    delegate.onBeforeSendHeaders(beforeSendHeadersParams);
  }

  @Override
  public void onSendHeaders(SendHeadersParams sendHeadersParams) {
    delegate.onSendHeaders(sendHeadersParams);
  }

  @Override
  public void onHeadersReceived(HeadersReceivedParams headersReceivedParams) {
    delegate.onHeadersReceived(headersReceivedParams);
  }

  @Override
  public void onResponseStarted(ResponseStartedParams responseStartedParams) {
    delegate.onResponseStarted(responseStartedParams);
  }

  @Override
  public void onDataReceived(DataReceivedParams dataReceivedParams) {
    delegate.onDataReceived(dataReceivedParams);
    // Runs after the delegate, so if the delegate throws, the consumer does not see that chunk.
    dataReceiver.accept(dataReceivedParams);
  }

  @Override
  public void onCompleted(RequestCompletedParams requestCompletedParams) {
    delegate.onCompleted(requestCompletedParams);
  }

  @Override
  public void onDestroyed(RequestParams requestParams) {
    delegate.onDestroyed(requestParams);
  }

  @Override
  public boolean onAuthRequired(AuthRequiredParams authRequiredParams) {
    // The delegate's answer is returned as is; the wrapper adds no policy of its own.
    return delegate.onAuthRequired(authRequiredParams);
  }

  @Override
  public boolean onCanSetCookies(String url, List<Cookie> cookies) {
    return delegate.onCanSetCookies(url, cookies);
  }

  @Override
  public boolean onCanGetCookies(String url, List<Cookie> cookies) {
    return delegate.onCanGetCookies(url, cookies);
  }

  @Override
  public void onBeforeSendProxyHeaders(BeforeSendProxyHeadersParams beforeSendProxyHeadersParams) {
    delegate.onBeforeSendProxyHeaders(beforeSendProxyHeadersParams);
  }

  @Override
  public void onPACScriptError(PACScriptErrorParams pacScriptErrorParams) {
    delegate.onPACScriptError(pacScriptErrorParams);
  }

  public void setDataReceiver(Consumer<DataReceivedParams> dataReceiver) {
    this.dataReceiver = dataReceiver;
  }

}
