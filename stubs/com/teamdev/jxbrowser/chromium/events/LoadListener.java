// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium.events;

public interface LoadListener {
    void onFinishLoadingFrame(FinishLoadingEvent event);

    void onFailLoadingFrame(FailLoadingEvent event);
}
