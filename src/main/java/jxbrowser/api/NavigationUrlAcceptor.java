/*
 * A single check on a URL, answering true when navigation to it is accepted.
 */
package jxbrowser.api;

@FunctionalInterface
public interface NavigationUrlAcceptor {

    boolean acceptURL(String url);

}
