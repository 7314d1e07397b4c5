/*
 * Checks that starting the default IPC launches the Chromium process with the switches set in
 * BrowserPreferences. It does this by capturing every message published to the Chromium process
 * logger.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class ExternalChromiumProcessTest {

    @Test
    void startsTheProcessWithTheSwitches() throws InterruptedException {
        // A thread-safe list, because the handler may publish records from threads other than the
        // test's.
        List<String> log = new CopyOnWriteArrayList<>();
        Logger logger = LoggerProvider.getChromiumProcessLogger();
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Set before start(), because the launch line checked below must carry these switches.
        BrowserPreferences.setChromiumSwitches("--headless", "--mute-audio");
        IPC.getDefault().start();
        // Polls for up to 100 × 50 ms = 5 seconds and stops early once the expected message is
        // logged.
        for (int i = 0; i < 100 && !log.contains("chromium stand-in started: --headless --mute-audio"); i++) {
            Thread.sleep(50);
        }
        assertTrue(IPC.getDefault().getProcess().isStarted());
        // Accepts any logged line that ends with the command and its switches followed by a space;
        // on failure, log::toString shows everything captured.
        assertTrue(log.stream().anyMatch(line -> line.endsWith("chromium --headless --mute-audio ")), log::toString);
    }
}
