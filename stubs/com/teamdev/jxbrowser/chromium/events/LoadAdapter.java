// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium.events;

public abstract class LoadAdapter implements LoadListener {
    @Override
    public void onFinishLoadingFrame(FinishLoadingEvent event) {
    }

    @Override
    public void onFailLoadingFrame(FailLoadingEvent event) {
    }
}
