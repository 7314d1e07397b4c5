// Stand-in for the Chromium engine library, which no registry serves here: copies what the engine process prints to its logger.
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

public class ChromiumProcessLogger {
    public void startLogging(Process process) {
        Thread thread = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                reader.lines().forEach(LoggerProvider.getChromiumProcessLogger()::info);
            } catch (IOException | UncheckedIOException e) {
                // the process has ended
            }
        }, "chromium process logger");
        thread.setDaemon(true);
        thread.start();
    }
}
