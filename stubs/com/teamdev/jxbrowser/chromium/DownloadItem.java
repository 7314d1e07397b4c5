// Stand-in for the Chromium engine library, which no registry serves here: a download the handler may take, and its progress.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.DownloadEvent;
import com.teamdev.jxbrowser.chromium.events.DownloadListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadItem {
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private File destinationFile;
    private int percentComplete;
    private boolean completed;

    DownloadItem(File destinationFile) {
        this.destinationFile = destinationFile;
    }

    public File getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(File destinationFile) {
        this.destinationFile = destinationFile;
    }

    public void addDownloadListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeDownloadListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    public boolean isCompleted() {
        return completed;
    }

    void update(int percentComplete, boolean completed) {
        this.percentComplete = percentComplete;
        this.completed = completed;
        listeners.forEach(listener -> listener.onDownloadUpdated(new DownloadEvent(this)));
    }
}
