/*
 * Callback receiving a clicked URL; single method, so lambdas fit.
 */
package jxbrowser.event;

@FunctionalInterface
public interface URLClickListener {

  void handleURL(String url);

}
