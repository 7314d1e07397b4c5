/*
 * Callback contract receiving a request's URL, method, content type and raw body bytes.
 */
package jxbrowser.listener;

import java.util.EventListener;

@SuppressWarnings("PMD.ShortMethodName")
public interface RequestActionListener extends EventListener {

    void dataReceived(String url, String methodType, String contentType, byte[] data);

}
