// Stand-in for the Chromium engine library, which no registry serves here: holds the engine process and starts it.
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class IPC {
    private static final IPC DEFAULT = new IPC();
    private final StandInChromiumProcess process;

    private IPC() {
        try {
            process = new StandInChromiumProcess(Files.createTempDirectory("chromium").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static IPC getDefault() {
        return DEFAULT;
    }

    public ChromiumProcess getProcess() {
        return process;
    }

    public void start() {
        process.unpack();
        Thread thread = new Thread(() -> process.doStart(BrowserPreferences.getChromiumSwitches()), "chromium process");
        thread.setDaemon(true);
        thread.start();
    }
}
