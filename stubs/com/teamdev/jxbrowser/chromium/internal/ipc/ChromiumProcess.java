// Stand-in for the Chromium engine library, which no registry serves here: the engine process and its working folder.
package com.teamdev.jxbrowser.chromium.internal.ipc;

public abstract class ChromiumProcess {
    private final String workingDir;

    protected ChromiumProcess(String workingDir) {
        this.workingDir = workingDir;
    }

    protected String getWorkingDir() {
        return workingDir;
    }

    public abstract boolean isStarted();
}
