// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium.events;

public abstract class RenderAdapter {
    public void onRenderGone(RenderEvent event) {
    }
}
